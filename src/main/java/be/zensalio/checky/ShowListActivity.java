/*
 * Displays the items of the list named in the launching intent and writes each change back through
 * Model. onCreate reads that name, wires the rename input and the item taps, then loads the items.
 * loadItems is the single place that fills the rows and their check marks from storage. It runs
 * after every tap, after an edit returns with RESULT_MUSTREFRESH, and when Model reports a change
 * to this list. The screen is Model's update listener only between onResume and onPause, so it
 * hears of changes only while in the foreground.
 */
package be.zensalio.checky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one list with a check mark per item. Tapping an item checks or unchecks it; the menu edits
 * the list as text, renames it or deletes it. While shown, it reloads when the watch changes it.
 */
public class ShowListActivity extends Activity implements Model.UpdateListener {

    /**
     * Replaced on a successful rename, so later loads, toggles, deletes and the change check in
     * onListChange use the new name.
     */
    private String listName;
    /**
     * The stored lines with their CHECKED or UNCHECKED prefix, in the same order as the adapter
     * rows. toggleItem is given this list and a row position, so both must come from the same
     * loadItems pass.
     */
    private List<String> items = new ArrayList<String>();
    private TextView title;
    private ListView itemList;
    /**
     * Holds only the display text from Model.itemText; in the tests' data, "+Milk" shows as Milk.
     */
    private ArrayAdapter<String> itemAdapter;
    private FrameLayout editContainer;
    private InlineInputView inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_list);
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        listName = getIntent().getStringExtra(Global.EXTRA_LISTNAME);
        title = (TextView) findViewById(R.id.listName);
        title.setText(listName);

        // Inflated without a parent because it is attached to editContainer by addView below.
        inputView = (InlineInputView) getLayoutInflater().inflate(R.layout.inline_input_view, null);
        inputView.setCallback(new Callback() {
            @Override
            public void onSuccess() {
                // rename does the checks and shows the error dialogs; a rejected name leaves the
                // input open for another try.
                rename(inputView.getValue());
            }

            @Override
            public void onCancel() {
                editContainer.setVisibility(View.GONE);
            }
        });
        editContainer = (FrameLayout) findViewById(R.id.editContainer);
        editContainer.addView(inputView);

        itemList = (ListView) findViewById(R.id.itemList);
        itemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked);
        itemList.setAdapter(itemAdapter);
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row position indexes items directly, which holds because loadItems adds
                    // rows and items in the same order.
                    Model.get().toggleItem(listName, items, position);
                } catch (IOException e) {
                    showError("Failed saving list! ", e);
                }
                // Also puts the check marks back as stored when the save failed.
                loadItems();
            }
        });
        loadItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Model keeps the listener set here until onPause clears it, so list changes from the
        // watch reach this screen only while it is shown.
        Model.get().setUpdateListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Model.get().setUpdateListener(null);
    }

    @Override
    public void onListChange(String changedList) {
        // Events for other lists are ignored, so a change to another list does not reload this
        // one.
        if (listName.equals(changedList)) {
            loadItems();
        }
    }

    private void loadItems() {
        try {
            items = Model.get().loadList(listName);
            // Cleared first so a reload replaces the rows instead of appending to them.
            itemAdapter.clear();
            for (int i = 0; i < items.size(); i++) {
                itemAdapter.add(Model.itemText(items.get(i)));
                // Check marks are set by row index from the stored prefix, so the screen always
                // mirrors the file rather than earlier taps.
                itemList.setItemChecked(i, items.get(i).startsWith(Global.CHECKED));
            }
        } catch (IOException e) {
            // loadList throws before anything is replaced, so the old rows and items stay as they
            // were.
            showError("Failed loading list! ", e);
        }
    }

    private void rename(String newName) {
        // Whitespace-only input such as " " counts as empty.
        if (newName == null || "".equals(newName.trim())) {
            new InfoDialog().show(getFragmentManager(), "Name must not be empty!", null);
        } else if (Model.get().isList(newName)) {
            new InfoDialog().show(getFragmentManager(), "Name must be unique!", null);
        } else {
            try {
                Model.get().renameList(listName, newName);
                // Updated only after renameList returns, so on failure the title and listName keep
                // the old name.
                listName = newName;
                // A recreated screen reads the name from its intent.
                getIntent().putExtra(Global.EXTRA_LISTNAME, newName);
                title.setText(newName);
                editContainer.setVisibility(View.GONE);
                Toaster.show("List renamed", this);
            } catch (IOException e) {
                showError("Failed renaming list! ", e);
            }
        }
    }

    /**
     * The dialog text is the prefix followed by the exception message, e.g. "Failed renaming list!
     * " plus the reason.
     */
    private void showError(String what, IOException e) {
        InfoDialog d = new InfoDialog();
        d.show(getFragmentManager(), what + e.getMessage(), null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            Intent intent = new Intent(this, EditListActivity.class);
            intent.putExtra(Global.EXTRA_LISTNAME, listName);
            // The list is reloaded in onActivityResult, not here, because the edit is finished
            // only when the editor returns.
            startActivityForResult(intent, EditListActivity.REQUESTID);
        } else if (id == R.id.action_rename) {
            // Prefills the current name so the user edits it instead of typing it again.
            inputView.setValue(listName);
            editContainer.setVisibility(View.VISIBLE);
            inputView.requestFocus();
        } else if (id == R.id.action_delete) {
            try {
                Model.get().removeList(listName);
                // Tells the main screen to reload its names once this screen finishes.
                setResult(Global.RESULT_MUSTREFRESH);
                finish();
            } catch (IOException e) {
                showError("Failed deleting list! ", e);
            }
        } else if (id == android.R.id.home) {
            // The Up button behaves like Back and returns to the screen that opened this one.
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EditListActivity returns RESULT_MUSTREFRESH unless the edit was cancelled.
        if (EditListActivity.REQUESTID == requestCode && Global.RESULT_MUSTREFRESH == resultCode) {
            loadItems();
        }
    }
}
