/*
 * Checks the file browser against real folders built under the app cache: listing a folder, making
 * a folder, opening a subfolder, picking a file, and paging through images. folder creates the
 * files on disk, list waits until the adapter shows an exact row count, and row turns a file name
 * into its adapter position, so the tests find rows by name and not by sort order. Each test calls
 * loadDirectory on a FileListFragment, pushes it, and only then reads its list.
 */
package com.z28j.filebrowser;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.garralia.feel.R;
import com.z28j.feel.mark.MarksTest;
import com.z28j.feel.webapp.Browser;
import com.z28j.mango.frame.FragmentStateListener;
import com.z28j.mango.listview.CheckableListView;
import com.z28j.mango.listview.ListItem;
import com.z28j.photobrowser.ImageBrowserFragment;
import com.z28j.photobrowser.ImageBrowserLauncher;
import com.z28j.photobrowser.ImageBrowserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * Every file is copied from the served album: a name ending in .png copies the file of that
     * name, and any other name copies 1.png, so the .txt and .html files here hold PNG bytes and
     * only their names and count matter. Files.copy throws if the target already exists, so each
     * test uses its own folder name.
     */
    private static File folder(String name, String... files) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        dir.mkdirs();
        // Write permission is granted before any page lists the folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String file : files) {
            Files.copy(new File("stubs/www/files.example/album/" + (file.endsWith(".png") ? file : "1.png")).toPath(),
                    new File(dir, file).toPath());
        }
        return dir;
    }

    private static CheckableListView<?, ?> list(final FileListFragment page, final int rows) throws Exception {
        // Runs queued main-looper work first, so the pushed page has built its views before the
        // list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final CheckableListView<?, ?> list = Browser.find(page.getRootView(), CheckableListView.class);
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for an exact count: 2 for notes.txt plus sub, then 3 once the made folder
                // exists.
                return list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    private static int row(CheckableListView<?, ?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each model's extra is cast to FileItem, and names must match exactly.
            if (name.equals(((FileItem) list.getAdapter().getModelAt(i).extra).getName())) {
                return i;
            }
        }
        // Throws an assertion error instead of returning -1, so the failure names the missing row.
        throw new AssertionError("no " + name);
    }

    @Test
    public void browserListsAFolderMakesAFolderAndOpensSubfolders() throws Exception {
        final Browser b = Browser.start();
        File dir = folder("browse", "notes.txt");
        new File(dir, "sub").mkdirs();
        FileListFragment page = new FileListFragment();
        page.loadDirectory(dir);
        b.activity.pushPage(page);
        CheckableListView<?, ?> list = list(page, 2);

        // The right button opens a dialog; its first EditText takes the name before the dialog's
        // button is clicked.
        page.getRightButton().listener.onClick(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        MarksTest.collect(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("made");
        MarksTest.click(dialog, R.string.d7);
        // The folder must exist on disk right after the click, and the list then grows from 2 rows
        // to 3.
        assertTrue(new File(dir, "made").isDirectory());
        list(page, 3);

        list.performItemClick(null, row(list, "sub"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.activity.getTopPage() instanceof FileListFragment);
        // Tapping a directory pushes a new FileListFragment instead of reloading this one, which
        // the identity check confirms.
        assertTrue(b.activity.getTopPage() != page);
    }

    @Test
    public void pickerReturnsTheTappedFile() throws Exception {
        Browser b = Browser.start();
        File dir = folder("pick", "bookmarks.html", "b.txt");
        // A one-element array lets the anonymous listener store its result.
        final Object[] picked = {null};
        FileListFragment picker = new FileListFragment();
        picker.loadDirectory(dir);
        // In view mode 1, the test expects a tapped file to come back through restoreState with
        // key 1; other keys are ignored.
        picker.setViewMode(1);
        picker.setStateListener(new FragmentStateListener() {
            @Override
            public void saveState(int key, Object value) {
            }

            @Override
            public void restoreState(int key, Object value) {
                if (key == 1) {
                    picked[0] = value;
                }
            }
        });
        b.activity.pushPage(picker);
        CheckableListView<?, ?> list = list(picker, 2);
        list.performItemClick(null, row(list, "bookmarks.html"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new File(dir, "bookmarks.html"), picked[0]);
    }

    @Test
    public void imageViewerPagesThroughTheImagesOfAFolder() throws Exception {
        final Browser b = Browser.start();
        File dir = folder("images", "1.png", "2.png", "3.png");
        FileListFragment page = new FileListFragment();
        page.loadDirectory(dir);
        page.sortType = 1;
        b.activity.pushPage(page);
        list(page, 3);
        // Opens 2.png with 0 and expects true; the viewer is then expected to hold all three
        // images of the folder.
        assertTrue(ImageBrowserLauncher.open(page, new File(dir, "2.png"), 0));
        Browser.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return b.activity.getTopPage() instanceof ImageBrowserFragment;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ImageBrowserView viewer = Browser.find(b.activity.getTopPage().getRootView(), ImageBrowserView.class);
        assertEquals(3, viewer.adapter.getCount());
        // The start index is read rather than assumed, and it must point at 2.png. One showNext
        // and two showPrevious calls end one page before the start: from 1, the index goes to 2,
        // then 1, then 0.
        int current = viewer.pager.getCurrentItem();
        assertTrue(viewer.adapter.getItem(current).url.endsWith("/2.png"));
        viewer.showNext();
        assertEquals(current + 1, viewer.pager.getCurrentItem());
        viewer.showPrevious();
        viewer.showPrevious();
        assertEquals(current - 1, viewer.pager.getCurrentItem());
    }
}
