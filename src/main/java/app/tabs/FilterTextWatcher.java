/*
 * Watches the FileDialog filter field and, after every edit, stores the lower-cased text as the
 * dialog's name filter, then lists the current folder again.
 */
package app.tabs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filter field of the FileDialog. Each change lists the current folder again, keeping only the
 * names that contain the typed text.
 */
public class FilterTextWatcher implements TextWatcher {
    /**
     * The dialog whose fields are read and changed on each edit.
     */
    public final FileDialog owner;

    public FilterTextWatcher(FileDialog owner) {
        this.owner = owner;
    }

    /**
     * Only the finished text matters, so the two earlier hooks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Same as opening a folder in FileDialog: set the filter, reload, reset the adapter.
        owner.nameFilter = s.toString().toLowerCase();
        // The filter is set before the reload, so the new listing already uses it.
        owner.loadDirectory(owner.currentDir);
        owner.gridView.setAdapter(owner.adapter);
    }
}
