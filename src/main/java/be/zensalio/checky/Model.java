/*
 * Singleton that keeps the ordered list names in memory and mirrors them into an index file. Each
 * list's items live in their own file, named by IOUtils.toFileName, and all files sit in a Checky
 * folder in external storage. initialize must run first to fill the names from the index; it
 * creates a default list when the index is missing or empty. Renames also raise the main-list flag
 * that MainActivity reads on restart. One optional UpdateListener is told of list changes through
 * fireUpdateEvent.
 */
package be.zensalio.checky;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Model {

    private static final String APP_FOLDER = "Checky";
    private static final String FILE_OF_FILES = "_list_of_lists_";
    private static final Model INSTANCE = new Model();
    /**
     * Kept in the order of the index file's lines; addList, renameList and removeList each rewrite
     * the whole index after changing it.
     */
    private final List<String> listNames = new ArrayList<String>();
    private boolean mainListChanged = false;
    private UpdateListener updateListener;

    private Model() {
    }

    public static Model get() {
        return INSTANCE;
    }

    public boolean isList(String name) {
        return listNames.contains(name);
    }

    public void addList(String name) throws IOException {
        listNames.add(name);
        IOUtils.writeFile(getFile(FILE_OF_FILES), listNames);
    }

    public void renameList(String oldName, String newName) throws IOException {
        int idx = listNames.indexOf(oldName);
        if (idx < 0) {
            throw new IOException("List not found! (" + oldName + ")");
        }

        // The file is renamed before the names change, so a failed rename leaves both unchanged.
        // A list that was never saved has no file to rename.
        File f = getFile(IOUtils.toFileName(oldName));
        File newFile = new File(f.getParent(), IOUtils.toFileName(newName));
        if (f.isFile() && !f.renameTo(newFile)) {
            throw new IOException("Failed renaming file to " + newFile.getAbsolutePath());
        }
        listNames.set(idx, newName);
        IOUtils.writeFile(getFile(FILE_OF_FILES), listNames);
        mainListChanged = true;
    }

    public void removeList(String name) throws IOException {
        // An unknown name changes nothing; the index is rewritten before the item file is deleted,
        // so a failed delete still leaves the name removed.
        if (listNames.remove(name)) {
            IOUtils.writeFile(getFile(FILE_OF_FILES), listNames);
            File f = getFile(IOUtils.toFileName(name));
            if (f.isFile() && !f.delete()) {
                throw new IOException("Failed deleting file!");
            }
        }
    }

    public List<String> loadList(String name) throws IOException {
        List<String> items;
        // A null name, as getListNameByIdx gives for a missing index, or an empty name yields an
        // empty list without touching storage.
        if (name == null || "".equals(name)) {
            items = new ArrayList<String>();
        } else {
            File f = getFile(IOUtils.toFileName(name));
            items = IOUtils.readFile(f);
            // A missing or blank file gets one checked placeholder item, written back so the list
            // is never empty on disk.
            if (items.isEmpty()) {
                items.add(Global.CHECKED + "Create empty list");
                IOUtils.writeFile(f, items);
            }
        }
        return items;
    }

    public String getListNameByIdx(int listIndex) {
        String listName;

        // With two names, index 1 gives the second name and index 2 gives null.
        if (listNames.size() > listIndex) {
            listName = listNames.get(listIndex);
        } else {
            Log.w("Model", "Index out of bounds, no list with idx: " + listIndex);
            listName = null;
        }

        return listName;
    }

    public List<String> loadList(int listIndex, boolean includeUnchecked) {
        List<String> result;

        try {
            // With includeUnchecked false, only CHECKED lines pass: ["+Milk", "-Eggs", "Bread"]
            // becomes ["+Milk"]. Read errors are logged and give an empty list.
            if (includeUnchecked) {
                result = loadList(getListNameByIdx(listIndex));
            } else {
                List<String> items = loadList(getListNameByIdx(listIndex));
                result = new ArrayList<String>();
                for (String option : items) {
                    if (option.startsWith(Global.CHECKED)) {
                        result.add(option);
                    }
                }
            }
        } catch (IOException e) {
            Log.w("Model", "Failed loading list: " + e.getMessage());
            result = new ArrayList<String>();
        }

        return result;
    }

    /**
     * Flips the item at idx between CHECKED and UNCHECKED and saves the list. A line with neither
     * prefix counts as unchecked.
     */
    public void toggleItem(String name, List<String> items, int idx) throws IOException {
        String item = items.get(idx);
        // "+Milk" becomes "-Milk", and both "-Milk" and "Milk" become "+Milk".
        items.set(idx, (item.startsWith(Global.CHECKED) ? Global.UNCHECKED : Global.CHECKED) + itemText(item));
        saveList(name, items);
    }

    /**
     * The item without its CHECKED or UNCHECKED prefix.
     */
    public static String itemText(String item) {
        boolean prefixed = item.startsWith(Global.CHECKED) || item.startsWith(Global.UNCHECKED);
        return prefixed ? item.substring(1) : item;
    }

    public String loadListRaw(String name) throws IOException {
        File f = getFile(IOUtils.toFileName(name));
        return IOUtils.readFileRaw(f);
    }

    public void saveList(String name, List<String> items) throws IOException {
        File f = getFile(IOUtils.toFileName(name));
        IOUtils.writeFile(f, items);
    }

    public void saveListRaw(String name, String data) throws IOException {
        File f = getFile(IOUtils.toFileName(name));
        IOUtils.writeFileRaw(f, data);
    }

    public List<String> getListNames() {
        // Returns the model's own list, not a copy, so callers see later changes and any change
        // they make reaches the model.
        return listNames;
    }

    public void initialize() throws IOException {
        if (!isExternalStorageWritable()) {
            throw new IOException("Cannot read/write external storage!");
        }

        File root = getFile(FILE_OF_FILES);
        List<String> items = IOUtils.readFile(root);
        // A missing index reads as empty, so the first run writes the default list name.
        if (items.isEmpty()) {
            items.add("My shopping list");
            IOUtils.writeFile(root, items);
        }
        listNames.clear();
        listNames.addAll(items);
    }

    public UpdateListener getUpdateListener() {
        return updateListener;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void fireUpdateEvent(String listName) {
        if (updateListener != null) {
            updateListener.onListChange(listName);
        }
    }

    public boolean isMainListChanged() {
        return mainListChanged;
    }

    public void setMainListChanged(boolean mainListChanged) {
        this.mainListChanged = mainListChanged;
    }

    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a read-write mount passes; a read-only mount counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private File getFile(String fileName) throws IOException {
        return new File(getDataFolder(), fileName);
    }

    private File getDataFolder() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
        // The folder is checked, and created if absent, on every file lookup.
        if (!file.isDirectory() && !file.mkdirs()) {
            throw new IOException("Could not create folder to hold data: " + file.getAbsolutePath());
        }

        return file;
    }

    public interface UpdateListener {
        void onListChange(String listName);
    }
}
