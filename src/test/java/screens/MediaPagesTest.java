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
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.OperationCallback;
import app.files.ui.AudioFilesFragment;
import app.files.ui.DocumentFilesFragment;
import app.files.ui.ImageFilesFragment;
import app.files.ui.VoiceNotesFragment;
import app.storage.StoragePaths;
import mibevan.whatsdelete.bussiness.AppActivities.ImageViewerActivity;
import mibevan.whatsdelete.bussiness.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import xcoders.whatsdelete.bussiness.R;

@RunWith(RobolectricTestRunner.class)
public class MediaPagesTest {

    @Test
    public void imagePageListsBothFoldersAndDeletesTheChosenFile() throws Exception {
        clear(StoragePaths.imagesDir, StoragePaths.hiddenImagesDir);
        File older = put(StoragePaths.imagesDir, "a.jpg", 1_000_000L);
        File newer = put(StoragePaths.hiddenImagesDir, "b.jpg", 2_000_000L);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = page(main, ImageFilesFragment.class).findViewById(R.id.grid_view);
        assertTrue(waitFor(() -> grid.getCount() == 2));

        // Long-press selection of the newest file, then the mode's delete and the dialog's yes.
        grid.setItemChecked(0, true);
        ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> grid.getCount() == 1));
        assertFalse(newer.exists());
        assertTrue(older.exists());
    }

    @Test
    public void viewerDeletesTheShownFile() throws Exception {
        clear(StoragePaths.imagesDir);
        File first = put(StoragePaths.imagesDir, "c.jpg", 1_000_000L);
        File second = put(StoragePaths.imagesDir, "d.jpg", 2_000_000L);
        OperationCallback ignored = (failed, message) -> { };
        ImageViewerActivity.open(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(first, second)), 0, ignored);

        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class).setup().get();
        viewer.findViewById(R.id.img_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(first.exists());
        assertTrue(second.exists());
    }

    @Test
    public void voiceNoteAudioAndDocumentPagesListTheirFiles() throws Exception {
        clear(StoragePaths.voiceNotesDir, StoragePaths.hiddenVoiceNotesDir, StoragePaths.audioDir,
                StoragePaths.hiddenAudioDir, StoragePaths.documentsDir, StoragePaths.hiddenDocumentsDir);
        put(StoragePaths.voiceNotesDir, "v1.opus", 1_000_000L);
        put(StoragePaths.hiddenVoiceNotesDir, "v2.opus", 2_000_000L);
        put(StoragePaths.audioDir, "a1.mp3", 1_000_000L);
        put(StoragePaths.documentsDir, "d1.pdf", 1_000_000L);
        put(StoragePaths.hiddenDocumentsDir, "d2.zip", 2_000_000L);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        MainActivity.viewPager.setCurrentItem(4);
        RecyclerView voiceNotes = page(main, VoiceNotesFragment.class).findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> itemCount(voiceNotes) == 2));

        MainActivity.viewPager.setCurrentItem(5);
        RecyclerView audio = page(main, AudioFilesFragment.class).findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> itemCount(audio) == 1));

        MainActivity.viewPager.setCurrentItem(6);
        AbsListView documents = page(main, DocumentFilesFragment.class).findViewById(R.id.list_view);
        assertTrue(waitFor(() -> documents.getCount() == 2));
        assertEquals(View.GONE, page(main, DocumentFilesFragment.class)
                .findViewById(R.id.tv_nofile_details).getVisibility());
    }

    private static int itemCount(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError(type.getSimpleName() + " not created");
    }
}
