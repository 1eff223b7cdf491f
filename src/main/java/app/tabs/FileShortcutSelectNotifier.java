package app.tabs;

import java.io.File;

/**
 * Passes the chosen directory to each DismissListener, and the parent argument is unused. Every
 * item in the list must be that listener type, or the cast throws.
 */
public class FileShortcutSelectNotifier implements CallbackList.Callback {
    public final File file;

    public FileShortcutSelectNotifier(FileDialog parent, File file){
        this.file = file;
    }

    @Override
    public void accept(Object obj) {
        ((FileDialog.DismissListener)obj).onFileSelected(file);
    }
}
