/*
 * Home screen that lists the list names held by Model, offers an inline input for creating a list,
 * and opens a tapped list in ShowListActivity. The adapter keeps its own copy of the names. It is
 * refilled from Model when a child activity reports RESULT_MUSTREFRESH for request 10, and on
 * restart when Model's main-list flag is set. On creation it broadcasts the stop-service action
 * and initializes a Pebble object; on destruction it shuts that object down and starts
 * PebbleService.
 */
package be.zensalio.checky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.io.IOException;

public class MainActivity extends Activity {

    private FrameLayout editContainer;
    private InlineInputView inputView;
    private ArrayAdapter listAdapter;
    private Pebble pebble;

    @Override
    protected void onRestart() {
        super.onRestart();

        // Model.renameList raises this flag, and clearing it here makes the refill happen once per
        // change.
        if (Model.get().isMainListChanged()) {
            listAdapter.clear();
            listAdapter.addAll(Model.get().getListNames());
            Model.get().setMainListChanged(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached to editContainer below; the callback can use
        // editContainer because it only runs on a button tap, after onCreate has assigned it.
        inputView = (InlineInputView) inflater.inflate(R.layout.inline_input_view, null);
        inputView.setValue("");
        final Context context = this;
        inputView.setCallback(new Callback() {
            @Override
            public void onSuccess() {
                String name = inputView.getValue();
                // Blank or whitespace-only names are rejected; the uniqueness check that follows
                // compares exact strings, so "Milk" and "milk" can both exist.
                if (name == null || "".equals(name.trim())) {
                    InfoDialog d = new InfoDialog();
                    d.show(getFragmentManager(), "Name must not be empty!", null);
                } else {
                    if (Model.get().isList(name)) {
                        InfoDialog d = new InfoDialog();
                        d.show(getFragmentManager(), "Name must be unique!", null);
                    } else {
                        try {
                            Model.get().addList(name);
                            // Model.addList updated Model's own list, but the adapter holds
                            // separate items and needs its own add.
                            listAdapter.add(name);
                            editContainer.setVisibility(View.INVISIBLE);
                            // Clears the field so the next add starts empty, as onCancel also
                            // does.
                            inputView.setValue("");
                            Toaster.show("Created new list", context);
                            showList(name);
                        } catch (IOException e) {
                            InfoDialog d = new InfoDialog();
                            d.show(getFragmentManager(), "Something went wrong saving list! " + e.getMessage(), null);
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                editContainer.setVisibility(View.INVISIBLE);
                inputView.setValue("");
            }
        });

        editContainer = (FrameLayout) findViewById(R.id.editContainer);
        editContainer.addView(inputView);

        final ListView listOfLists = (ListView) findViewById(R.id.listView);
        listAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1);
        listOfLists.setAdapter(listAdapter);
        listOfLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The adapter holds the names themselves, so the clicked item is the list name.
                String itemValue = (String) listOfLists.getItemAtPosition(position);
                showList(itemValue);
            }
        });

        try {
            // Loads the names from storage before the adapter is filled; a failure, such as
            // storage not being mounted, is only shown in a dialog and leaves the list empty.
            Model.get().initialize();
            listAdapter.clear();
            listAdapter.addAll(Model.get().getListNames());
        } catch (Exception e) {
            InfoDialog d = new InfoDialog();
            d.show(getFragmentManager(), e.getMessage(), null);
        }

        getApplicationContext().sendBroadcast(new Intent(Global.ACTION_STOP_SERVICE));
        pebble = new Pebble();
        pebble.initialize(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        pebble.shutdown();
        Intent startServiceIntent = new Intent(getApplicationContext(), PebbleService.class);
        getApplicationContext().startService(startServiceIntent);
        super.onDestroy();
    }

    private void showList(String listName) {
        Intent intent = new Intent(this, ShowListActivity.class);
        intent.putExtra(Global.EXTRA_LISTNAME, listName);
        // Request code 10 is the one onActivityResult checks before refreshing.
        startActivityForResult(intent, 10);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_add) {
            editContainer.setVisibility(View.VISIBLE);
            inputView.requestFocus();
        } else if (id == R.id.action_about) {
            // The about text is HTML from resources; passing a title makes InfoDialog use its
            // link-enabled TextView.
            Spanned body = Html.fromHtml(getString(R.string.about),
                    new ResourceImageGetter(this.getApplicationContext()),
                    null
            );
            InfoDialog d = new InfoDialog();
            d.show(getFragmentManager(), body, getString(R.string.app_name) + " v" + getString(R.string.app_version));
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including RESULT_CANCELED, leaves the shown names as they are.
        if (10 == requestCode && Global.RESULT_MUSTREFRESH == resultCode) {
            listAdapter.clear();
            try {
                listAdapter.addAll(Model.get().getListNames());
            } catch (Exception e) {
                InfoDialog d = new InfoDialog();
                d.show(getFragmentManager(), e.getMessage(), null);
            }
        }
    }
}
