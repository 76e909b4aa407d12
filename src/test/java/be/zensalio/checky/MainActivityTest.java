/*
 * Robolectric tests of the main screen. They check that the shown names follow the order of the
 * _list_of_lists_ file, that adding a list validates the name, saves it and opens the new list,
 * and that missing storage shows a dialog and no names. They also check that the about dialog
 * renders its HTML image, and that the names reload after a list screen returns RESULT_MUSTREFRESH
 * or after a restart.
 */
package be.zensalio.checky;

import static be.zensalio.checky.Phone.dialogMessage;
import static be.zensalio.checky.Phone.file;
import static be.zensalio.checky.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The names as the adapter holds them, in row order.
     */
    private static List<String> names(MainActivity main) {
        return shown((ListView) main.findViewById(R.id.listView));
    }

    /**
     * Name entry and both buttons share one entry row, so the same helper serves add and cancel.
     */
    private static void enter(MainActivity main, String name, int button) {
        ((EditText) main.findViewById(R.id.nameText)).setText(name);
        main.findViewById(button).performClick();
    }

    @Test
    public void startListsTheNamesFileInOrder() throws Exception {
        MainActivity main = Phone.startWithStorage().get();
        // The first start shows a single list and writes that same name to the names file.
        assertEquals(List.of("My shopping list"), names(main));
        assertEquals(List.of("My shopping list"), IOUtils.readFile(file("_list_of_lists_")));

        IOUtils.writeFile(file("_list_of_lists_"), List.of("Tools", "Food"));
        // A second start after rewriting the file shows Tools before Food, so the order comes from
        // the file and is not sorted.
        assertEquals(List.of("Tools", "Food"), names(Phone.startWithStorage().get()));
    }

    @Test
    public void startWithoutStorageShowsDialogAndNoNames() {
        // Storage is marked removed before setup, since the check runs while the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Cannot read/write external storage!", dialogMessage());
        assertTrue(names(main).isEmpty());
    }

    @Test
    public void addCreatesListAndOpensIt() throws Exception {
        MainActivity main = Phone.startWithStorage().get();
        View entry = main.findViewById(R.id.editContainer);
        // The entry row starts INVISIBLE here, while the list screen hides its own with GONE.
        assertEquals(View.INVISIBLE, entry.getVisibility());
        shadowOf(main).clickMenuItem(R.id.action_add);
        assertEquals(View.VISIBLE, entry.getVisibility());

        enter(main, "Hardware", R.id.addBtn);
        // The new list goes to the end, both on screen and in the file.
        assertEquals(List.of("My shopping list", "Hardware"), names(main));
        assertEquals(List.of("My shopping list", "Hardware"), IOUtils.readFile(file("_list_of_lists_")));
        assertEquals(View.INVISIBLE, entry.getVisibility());
        // After a successful add, the entry row is hidden again and its text cleared.
        assertEquals("", ((EditText) main.findViewById(R.id.nameText)).getText().toString());
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Adding opens the new list at once.
        assertEquals(ShowListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Hardware", opened.getStringExtra(Global.EXTRA_LISTNAME));
    }

    @Test
    public void addRefusesBlankAndTakenNamesAndCancelClears() throws Exception {
        MainActivity main = Phone.startWithStorage().get();
        shadowOf(main).clickMenuItem(R.id.action_add);
        // Two spaces count as blank; neither refused name changes the screen or the file.
        enter(main, "  ", R.id.addBtn);
        assertEquals("Name must not be empty!", dialogMessage());
        enter(main, "My shopping list", R.id.addBtn);
        assertEquals("Name must be unique!", dialogMessage());
        assertEquals(List.of("My shopping list"), names(main));
        assertEquals(List.of("My shopping list"), IOUtils.readFile(file("_list_of_lists_")));

        enter(main, "Half typed", R.id.cancelBtn);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.editContainer).getVisibility());
        assertEquals("", ((EditText) main.findViewById(R.id.nameText)).getText().toString());
        // Cancel hides and clears the entry row and starts no screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aboutShowsVersionAndHtmlWithItsImage() {
        MainActivity main = Phone.startWithStorage().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        // Idling lets the dialog actually show before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Checky v1.0", shadowOf(dialog).getTitle().toString());
        ViewGroup custom = (ViewGroup) dialog.findViewById(android.R.id.custom);
        Spanned body = (Spanned) ((TextView) custom.getChildAt(0)).getText();
        assertTrue(body.toString().contains("Checklists"));
        ImageSpan image = body.getSpans(0, body.length(), ImageSpan.class)[0];
        // A positive width shows the image was given bounds, as ResourceImageGetter does from the
        // drawable's own size.
        assertTrue(image.getDrawable().getBounds().width() > 0);
    }

    @Test
    public void namesReloadWhenListScreenAsksAndAfterRename() throws Exception {
        ActivityController<MainActivity> controller = Phone.startWithStorage();
        MainActivity main = controller.get();
        shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("My shopping list", opened.getStringExtra(Global.EXTRA_LISTNAME));

        // A list added through Model directly is not yet on screen.
        Model.get().addList("Garden");
        // Only the refresh result from the opened list screen makes the main screen reload.
        shadowOf(main).receiveResult(opened, Global.RESULT_MUSTREFRESH, null);
        assertEquals(List.of("My shopping list", "Garden"), names(main));

        Model.get().loadList("Garden");
        Model.get().renameList("Garden", "Yard");
        // The rename happens behind the screen's back and shows up after a restart, so the names
        // are read again on restart.
        controller.pause().stop().restart();
        assertEquals(List.of("My shopping list", "Yard"), names(main));
    }
}
