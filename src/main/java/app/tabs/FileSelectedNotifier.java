/*
 * Passes the chosen file to each FileSelectListener; the parent argument is ignored.
 */
package app.tabs;

import java.io.File;

public class FileSelectedNotifier implements CallbackList.Callback {
    public final File file;
    public FileSelectedNotifier(FileDialog parent, File file){
        this.file = file;
    }

    @Override
    public void accept(Object obj) {
        ((FileDialog.FileSelectListener)obj).onFileSelected(file);
    }
}
