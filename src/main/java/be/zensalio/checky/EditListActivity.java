/*
 * Reads the named list's file through Model into a text field and writes the field back whenever
 * the activity pauses, so the Save menu item only has to finish. The list name arrives as an
 * intent extra. Two flags decide whether a pause writes: loaded is set only after a successful
 * read, and cancelled is set by the cancel menu item just before finishing.
 */
package be.zensalio.checky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

/**
 * Edits a list file as raw text. The text is saved on every pause unless the user chose cancel or
 * the list failed to load.
 */
public class EditListActivity extends Activity {

    public static final int REQUESTID = 11;
    private EditText textField;
    /**
     * Set by cancel and cleared again by the next onPause, so it suppresses only one save.
     */
    private boolean cancelled = false;
    /**
     * Stays false when reading fails, so onPause never replaces the file with the empty field.
     */
    private boolean loaded = false;
    private String listName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_list);
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Toaster.show("Loading list...", this);
        Intent intent = getIntent();
        listName = intent.getStringExtra(Global.EXTRA_LISTNAME);
        TextView title = (TextView) findViewById(R.id.listName);
        title.setText(listName);
        textField = (EditText) findViewById(R.id.editList);
        textField.requestFocus();

        try {
            String rawList = Model.get().loadListRaw(listName);
            textField.setText(rawList);
            loaded = true;
        } catch (IOException e) {
            InfoDialog d = new InfoDialog();
            d.show(getFragmentManager(), "Failed loading list! " + e.getMessage(), null);
        }

        // Default result, reported by save, back and Up; only cancel replaces it with
        // RESULT_CANCELED.
        setResult(Global.RESULT_MUSTREFRESH);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_save) {
            finish();
        } else if (id == R.id.action_cancel) {
            cancelled = true;
            // The caller skips its refresh.
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == android.R.id.home) {
            // Up goes through the back path, so it finishes with the default result and the text
            // is saved in onPause.
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cancelled || !loaded) {
            cancelled = false;
        } else {
            try {
                Model.get().saveListRaw(listName, textField.getText().toString());
                Toaster.show("List saved", this);
            } catch (IOException e) {
                InfoDialog d = new InfoDialog();
                d.show(getFragmentManager(), "Failed saving list! " + e.getMessage(), null);
            }
        }
    }
}
