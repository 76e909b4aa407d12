/*
 * Tests of the list screen against two lists: Food, with checked Milk and unchecked Bread, and
 * Tools, with no items file written here. Each test opens a list by tapping it on the main screen
 * and builds ShowListActivity from the intent that tap started, so the screen gets its name as it
 * does in the app. Results travel back only when a test hands them over with receiveResult, using
 * the screen's own result code.
 */
package be.zensalio.checky;

import static be.zensalio.checky.Phone.dialogMessage;
import static be.zensalio.checky.Phone.file;
import static be.zensalio.checky.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowListActivityTest {

    /**
     * Kept so a test can pause, stop and restart the main screen and see its names reload.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * The intent of the last opened list, needed to hand that screen's result back to main.
     */
    private Intent opened;

    @Before
    public void startWithTwoLists() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IOUtils.writeFile(file("_list_of_lists_"), List.of("Food", "Tools"));
        IOUtils.writeFile(file("Food.lst"), List.of("+Milk", "-Bread"));
        mainController = Phone.startWithStorage();
        main = mainController.get();
    }

    /** Taps the list at that position on the main screen and shows the screen it opens. */
    private ActivityController<ShowListActivity> open(int position) {
        shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(position);
        opened = shadowOf(main).getNextStartedActivity();
        // setup runs the whole start sequence through onResume, so the screen is also Model's
        // update listener.
        return Robolectric.buildActivity(ShowListActivity.class, opened).setup();
    }

    private static ListView items(ShowListActivity screen) {
        return (ListView) screen.findViewById(R.id.itemList);
    }

    private static String title(ShowListActivity screen) {
        return ((TextView) screen.findViewById(R.id.listName)).getText().toString();
    }

    @Test
    public void showsNameItemsAndCheckMarks() {
        ShowListActivity screen = open(0).get();
        assertEquals("Food", title(screen));
        assertEquals(List.of("Milk", "Bread"), shown(items(screen)));
        assertTrue(items(screen).isItemChecked(0));
        assertFalse(items(screen).isItemChecked(1));

        ShowListActivity fresh = open(1).get();
        // Tools has no file, so it shows a single default item, checked.
        assertEquals(List.of("Create empty list"), shown(items(fresh)));
        assertTrue(items(fresh).isItemChecked(0));
    }

    @Test
    public void tappingAnItemFlipsItAndSaves() throws Exception {
        ShowListActivity screen = open(0).get();
        shadowOf(items(screen)).performItemClick(1);
        shadowOf(items(screen)).performItemClick(0);
        // Tapping Bread and then Milk turns "+Milk", "-Bread" on disk into "-Milk", "+Bread".
        assertEquals(List.of("-Milk", "+Bread"), IOUtils.readFile(file("Food.lst")));

        ShowListActivity again = open(0).get();
        // A new screen reads the file, so these check marks come from storage and not from the
        // earlier screen.
        assertFalse(items(again).isItemChecked(0));
        assertTrue(items(again).isItemChecked(1));
    }

    @Test
    public void editAsTextSavesAndReloadsUnlessCancelled() throws Exception {
        ShowListActivity screen = open(0).get();
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals("Food", edit.getStringExtra(Global.EXTRA_LISTNAME));

        ActivityController<EditListActivity> editor = Robolectric.buildActivity(EditListActivity.class, edit).setup();
        EditText text = (EditText) editor.get().findViewById(R.id.editList);
        // The editor shows the stored lines with their prefixes, each ending with a newline.
        assertEquals("+Milk\n-Bread\n", text.getText().toString());
        text.setText("+Eggs\n-Flour\n");
        shadowOf(editor.get()).clickMenuItem(R.id.action_save);
        // Pausing the editor stands in for leaving it; its result code is read only after that.
        editor.pause();
        shadowOf(screen).receiveResult(edit, shadowOf(editor.get()).getResultCode(), null);
        // The saved lines show without their prefixes.
        assertEquals(List.of("Eggs", "Flour"), shown(items(screen)));

        ActivityController<EditListActivity> cancelled = Robolectric.buildActivity(EditListActivity.class, edit).setup();
        ((EditText) cancelled.get().findViewById(R.id.editList)).setText("+Junk\n");
        shadowOf(cancelled.get()).clickMenuItem(R.id.action_cancel);
        cancelled.pause();
        // Cancel returns result 0, so the list screen would not reload, and the "+Junk" text is
        // never saved.
        assertEquals(0, shadowOf(cancelled.get()).getResultCode());
        assertEquals(List.of("+Eggs", "-Flour"), IOUtils.readFile(file("Food.lst")));

        // The file can't be read while the editor loads it: leaving must not save the empty text.
        Path food = file("Food.lst").toPath();
        Files.move(food, file("Food.bak").toPath());
        // Food.lst becomes a link to a file that fails when read from its start, so the editor's
        // load throws.
        Files.createSymbolicLink(food, Paths.get("/proc/self/mem"));
        ActivityController<EditListActivity> failed = Robolectric.buildActivity(EditListActivity.class, edit).setup();
        assertTrue(dialogMessage().startsWith("Failed loading list! "));
        Files.delete(food);
        // The real file is put back before the editor leaves, so the check below shows that
        // leaving wrote nothing over it.
        Files.move(file("Food.bak").toPath(), food);
        failed.pause();
        assertEquals(List.of("+Eggs", "-Flour"), IOUtils.readFile(file("Food.lst")));
    }

    @Test
    public void renameKeepsTheNameRules() throws Exception {
        ShowListActivity screen = open(0).get();
        shadowOf(screen).clickMenuItem(R.id.action_rename);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.editContainer).getVisibility());
        EditText name = (EditText) screen.findViewById(R.id.nameText);
        assertEquals("Food", name.getText().toString());
        name.setText(" ");
        screen.findViewById(R.id.addBtn).performClick();
        // A single space counts as empty.
        assertEquals("Name must not be empty!", dialogMessage());
        name.setText("Tools");
        screen.findViewById(R.id.addBtn).performClick();
        // The name of the other list is refused.
        assertEquals("Name must be unique!", dialogMessage());

        // A folder where the new file would go makes Model's rename fail.
        assertTrue(file("Blocked.lst").mkdirs());
        name.setText("Blocked");
        screen.findViewById(R.id.addBtn).performClick();
        assertTrue(dialogMessage().startsWith("Failed renaming list! Failed renaming file to "));
        // After the failed rename, the title still shows the old name.
        assertEquals("Food", title(screen));

        name.setText("Groceries");
        screen.findViewById(R.id.addBtn).performClick();
        assertEquals("Groceries", title(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.editContainer).getVisibility());
        assertFalse(file("Food.lst").exists());
        // The items move to the new file unchanged and the old file is gone.
        assertEquals(List.of("+Milk", "-Bread"), IOUtils.readFile(file("Groceries.lst")));

        mainController.pause().stop().restart();
        // After a restart, the main screen shows the new name in the old position.
        assertEquals(List.of("Groceries", "Tools"), shown((ListView) main.findViewById(R.id.listView)));

        // Tools was never opened, so it has no file yet.
        Model.get().renameList("Tools", "Hardware");
        // renameList works on a list without a file and still updates the names file in place.
        assertEquals(List.of("Groceries", "Hardware"), IOUtils.readFile(file("_list_of_lists_")));
    }

    @Test
    public void deleteRemovesTheListAndTellsMainToRefresh() throws Exception {
        ShowListActivity screen = open(0).get();
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        // Deleting finishes the screen and removes the list's file at once.
        assertTrue(screen.isFinishing());
        assertFalse(file("Food.lst").exists());
        shadowOf(main).receiveResult(opened, shadowOf(screen).getResultCode(), null);
        // The main screen drops the name once it gets the refresh result.
        assertEquals(List.of("Tools"), shown((ListView) main.findViewById(R.id.listView)));
        assertEquals(List.of("Tools"), IOUtils.readFile(file("_list_of_lists_")));
    }

    @Test
    public void listensForChangesToItsListWhileShown() throws Exception {
        ActivityController<ShowListActivity> controller = open(0);
        assertSame(controller.get(), Model.get().getUpdateListener());
        IOUtils.writeFile(file("Food.lst"), List.of("+Milk", "+Bread"));
        Model.get().fireUpdateEvent("Tools");
        // An event for another list leaves the screen as it was, even though Food.lst changed on
        // disk.
        assertFalse(items(controller.get()).isItemChecked(1));
        Model.get().fireUpdateEvent("Food");
        // An event for Food reloads the list and picks up the checked Bread.
        assertTrue(items(controller.get()).isItemChecked(1));

        controller.pause();
        // Pausing the screen leaves Model with no listener.
        assertNull(Model.get().getUpdateListener());
    }
}
