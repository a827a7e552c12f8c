/*
 * Drives MainActivity's file pages against real files that ScreenTestSupport writes into the
 * StoragePaths folders. The image grid merges the normal and hidden folders, shares a content URI,
 * and deletes through its action mode and a confirm dialog. A viewer opened from the grid shares
 * and deletes, and the grid rescans when the viewer goes back. The voice note, audio and document
 * pages list their own folders. Listing finishes on the main looper, so waitFor idles it until the
 * counts match. page() finds a created fragment by type and returns its view.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static screens.ScreenTestSupport.clear;
import static screens.ScreenTestSupport.put;
import static screens.ScreenTestSupport.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.files.ui.AudioFilesFragment;
import app.files.ui.DocumentFilesFragment;
import app.files.ui.ImageFilesFragment;
import app.files.ui.StatusFilesFragment;
import app.files.ui.VideoFilesFragment;
import app.files.ui.VoiceNotesFragment;
import app.storage.StoragePaths;
import mibevan.whatsdelete.bussiness.AppActivities.ImageViewerActivity;
import mibevan.whatsdelete.bussiness.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import xcoders.whatsdelete.bussiness.R;

@RunWith(RobolectricTestRunner.class)
public class MediaPagesTest {

    @Before
    public void keepTheExternalStorageOfTheAppsFolders() {
        // StoragePaths is fixed when it loads, as on a device; Robolectric gives each test a fresh
        // external storage, so the provider's root is pointed back at the one the folders lie in.
        ShadowEnvironment.setExternalStorageDirectory(StoragePaths.rootDir.getParentFile().toPath());
    }

    /**
     * Nothing is asserted: the test passes as long as none of these calls throws.
     */
    @Test
    public void pagesMarkedVisibleBeforeTheirViewAndAViewerWithoutItsListStart() {
        // The pager may mark a page visible before it has a view.
        new StatusFilesFragment().setUserVisibleHint(true);
        new VideoFilesFragment().setUserVisibleHint(true);
        // A viewer recreated after its process was killed has no list.
        ImageViewerActivity.files = null;
        // setup() running to the end with a null static list is the whole check.
        Robolectric.buildActivity(ImageViewerActivity.class).setup();
    }

    @Test
    public void imagePageListsBothFoldersAndDeletesTheChosenFile() throws Exception {
        // Clearing first removes files earlier tests left in these static folders.
        clear(StoragePaths.imagesDir, StoragePaths.hiddenImagesDir);
        File older = put(StoragePaths.imagesDir, "a.jpg", 1_000_000L);
        // b.jpg gets the later modification time, so in newest-first order it is expected at
        // position 0 even though it sits in the hidden folder.
        File newer = put(StoragePaths.hiddenImagesDir, "b.jpg", 2_000_000L);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = page(main, ImageFilesFragment.class).findViewById(R.id.grid_view);
        // The grid count only reaches 2 after the scan of both folders has come back through the
        // main looper.
        assertTrue(waitFor(() -> grid.getCount() == 2));
        // The cells have a picture height for Glide to load into.
        assertTrue(waitFor(() -> grid.getChildCount() > 0
                && grid.getChildAt(0).findViewById(R.id.iv_grid).getHeight() > 0));

        // Long-press selection of the newest file, then the mode's share.
        grid.setItemChecked(0, true);
        // AbsListView keeps the modal choice action mode in a private field, which exists only
        // after setItemChecked has started that mode.
        ActionMode shareMode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        shareMode.getMenu().performIdentifierAction(R.id.share, 0);
        // The started activity is a chooser; the send intent it wraps sits in EXTRA_INTENT and
        // carries a list of stream URIs.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertProviderUri(shared.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));

        // Selected again, then the mode's delete and the dialog's yes.
        grid.setItemChecked(0, true);
        // The mode is read again after re-selecting rather than reusing shareMode from the share
        // step.
        ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        // Pressing the positive button of the newest dialog confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Once the rescan settles, the count drops from 2 to 1; only position 0, b.jpg, is gone
        // and a.jpg remains.
        assertTrue(waitFor(() -> grid.getCount() == 1));
        assertFalse(newer.exists());
        assertTrue(older.exists());
    }

    @Test
    public void viewerOpenedFromTheGridSharesAndDeletesAndTheGridRescans() throws Exception {
        clear(StoragePaths.imagesDir, StoragePaths.hiddenImagesDir);
        // Times 3, 2 and 1 million make c.jpg newest, so the item clicked at position 0 is this
        // file.
        File first = put(StoragePaths.imagesDir, "c.jpg", 3_000_000L);
        File second = put(StoragePaths.imagesDir, "d.jpg", 2_000_000L);
        put(StoragePaths.imagesDir, "e.jpg", 1_000_000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = page(main, ImageFilesFragment.class).findViewById(R.id.grid_view);
        assertTrue(waitFor(() -> grid.getCount() == 3));

        // A null view at position 0 is enough for the item click listener, which starts the
        // viewer; the viewer is then built from that intent.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();

        viewer.findViewById(R.id.img_farword).performClick();
        // A one-element array lets the lambda store the chooser it polls for, since a lambda
        // cannot assign a local.
        Intent[] chooser = new Intent[1];
        assertTrue(waitFor(() -> (chooser[0] = shadowOf(viewer).getNextStartedActivity()) != null));
        Intent shared = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // Unlike the grid's list, the viewer shares a single URI in EXTRA_STREAM.
        assertProviderUri(shared.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.img_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work the confirm button posted before the files are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertTrue(second.exists());

        viewer.onBackPressed();
        // Going back makes the grid rescan, so it shows 2 of the 3 files.
        assertTrue(waitFor(() -> grid.getCount() == 2));
    }

    @Test
    public void voiceNoteAudioAndDocumentPagesListTheirFiles() throws Exception {
        // All six folders are emptied, because the static paths keep files across tests.
        clear(StoragePaths.voiceNotesDir, StoragePaths.hiddenVoiceNotesDir, StoragePaths.audioDir,
                StoragePaths.hiddenAudioDir, StoragePaths.documentsDir, StoragePaths.hiddenDocumentsDir);
        put(StoragePaths.voiceNotesDir, "v1.opus", 1_000_000L);
        put(StoragePaths.hiddenVoiceNotesDir, "v2.opus", 2_000_000L);
        put(StoragePaths.audioDir, "a1.mp3", 1_000_000L);
        put(StoragePaths.documentsDir, "d1.pdf", 1_000_000L);
        put(StoragePaths.hiddenDocumentsDir, "d2.zip", 2_000_000L);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Moving the static pager to pages 4, 5 and 6 in turn has each fragment created before
        // page() looks it up.
        MainActivity.viewPager.setCurrentItem(4);
        RecyclerView voiceNotes = page(main, VoiceNotesFragment.class).findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> itemCount(voiceNotes) == 2));

        MainActivity.viewPager.setCurrentItem(5);
        RecyclerView audio = page(main, AudioFilesFragment.class).findViewById(R.id.recycler_view);
        // Only a1.mp3 is expected, since the hidden audio folder was left empty.
        assertTrue(waitFor(() -> itemCount(audio) == 1));

        MainActivity.viewPager.setCurrentItem(6);
        AbsListView documents = page(main, DocumentFilesFragment.class).findViewById(R.id.list_view);
        assertTrue(waitFor(() -> documents.getCount() == 2));
        // With two documents listed, the no-file message must be hidden.
        assertEquals(View.GONE, page(main, DocumentFilesFragment.class)
                .findViewById(R.id.tv_nofile_details).getVisibility());

        // Clicking the first document starts an ACTION_VIEW intent whose data is a provider
        // content URI rather than a file path.
        documents.performItemClick(null, 0, 0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertProviderUri(view.getData());
    }

    /**
     * Expects a content URI whose authority is the app's package name with
     * ".my.package.name.provider" appended.
     */
    private static void assertProviderUri(Uri uri) {
        assertEquals("content", uri.getScheme());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".my.package.name.provider",
                uri.getAuthority());
    }

    private static int itemCount(RecyclerView list) {
        // A RecyclerView has no adapter until its scan result arrives, so this counts that as zero
        // and waitFor keeps polling.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // requireView throws when the fragment has no view yet; the AssertionError below
            // covers a fragment that was never created.
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError(type.getSimpleName() + " not created");
    }
}
