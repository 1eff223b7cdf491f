/*
 * Checks under Robolectric that links and file shortcuts saved through LinkStore land as files
 * under the app's external files folder and load back with every field. The loads come back in
 * label order, and a true flag on the load methods keeps only the items saved with their last
 * argument true. It also checks that a save under a taken label replaces the old item and that
 * removal deletes it.
 */
package app.tabs;

import android.app.Application;
import com.dalrodor.onetouchlauncher.R;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void linksAndFileShortcutsRoundTripThroughTheAppFolders() throws Exception {
        // The expected root is a folder named after the app inside getExternalFilesDir, holding
        // the Links and Files subfolders with one file per label.
        File root = new File(app.getExternalFilesDir(null), app.getString(R.string.app_name));
        // A real temporary file, so the saved path points at something that exists.
        File notes = File.createTempFile("notes", ".txt", app.getCacheDir());
        LinkStore.saveLink(app, new LinkStore.LinkItem("Shop", "https://shop.example.org/", "org.example.browser", false));
        LinkStore.saveLink(app, new LinkStore.LinkItem("Home", "tel:0123", "", true));
        LinkStore.saveShortcut(app, new LinkStore.FileEntry("Notes", notes.getPath(), "org.example.editor", true));
        // The cache folder itself is saved as a directory shortcut.
        LinkStore.saveShortcut(app, new LinkStore.FileEntry("Cache", app.getCacheDir().getPath(), "", false));
        assertTrue(new File(root, "Links/Home").isFile());
        assertTrue(new File(root, "Files/Notes").isFile());

        ArrayList<LinkStore.LinkItem> links = LinkStore.loadLinks(app, false);
        assertEquals(2, links.size());
        // The assertions expect label order, with Home at 0 and Shop at 1.
        LinkStore.LinkItem shop = links.get(1);
        assertEquals("Shop", shop.label);
        assertEquals("https://shop.example.org/", shop.url);
        assertEquals("org.example.browser", shop.packageName);
        // active carries the fourth constructor argument, which is false for Shop.
        assertFalse(shop.active);
        assertEquals(1, LinkStore.loadLinks(app, true).size());
        assertEquals("Home", LinkStore.loadLinks(app, true).get(0).label);

        ArrayList<LinkStore.FileEntry> files = LinkStore.loadFileShortcuts(app, false);
        assertEquals(2, files.size());
        LinkStore.FileEntry note = files.get(1);
        assertEquals("Notes", note.title);
        assertEquals(notes.getPath(), note.path);
        assertEquals("org.example.editor", note.packageName);
        // The temporary file's entry counts as a file, and the cache folder's entry as a
        // directory.
        assertTrue(LinkStore.isFile(note));
        assertTrue(LinkStore.isDirectory(files.get(0)));
        assertEquals(1, LinkStore.loadFileShortcuts(app, true).size());
        assertEquals("Notes", LinkStore.loadFileShortcuts(app, true).get(0).title);

        // A save under a taken label replaces that link; a removed item is gone.
        LinkStore.saveLink(app, new LinkStore.LinkItem("Home", "tel:0456", "", true));
        // There are still two links, because the second save under Home overwrote the first.
        assertEquals(2, LinkStore.loadLinks(app, false).size());
        assertEquals("tel:0456", LinkStore.loadLinks(app, false).get(0).url);
        LinkStore.removeLink(app, "Shop");
        LinkStore.removeShortcut(app, "Notes");
        assertEquals(1, LinkStore.loadLinks(app, false).size());
        assertEquals("Cache", LinkStore.loadFileShortcuts(app, false).get(0).title);
        assertEquals(1, LinkStore.loadFileShortcuts(app, false).size());
    }
}
