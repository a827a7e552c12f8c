/*
 * Checks two rules without any activity. The audio, voice note and grid adapters show
 * iv_hidden_eye only for files whose folder is a hidden one. FileScanner.scanFiles merges a normal
 * and a hidden folder into one list, newest first. The adapters are built on an AppTheme-wrapped
 * context and bound into a plain FrameLayout parent. eyes() binds each position of a RecyclerView
 * adapter and collects the eye mark's visibility.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static screens.ScreenTestSupport.clear;
import static screens.ScreenTestSupport.put;
import static screens.ScreenTestSupport.waitFor;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.AudioListAdapter;
import app.filebrowser.GridFileAdapter;
import app.filebrowser.VoiceNoteAdapter;
import app.storage.StoragePaths;
import app.util.FileScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xcoders.whatsdelete.bussiness.R;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The theme wrapper lets item layouts that use AppTheme attributes inflate outside an
     * activity.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void onlyFilesInHiddenFoldersGetTheEyeMark() throws Exception {
        FrameLayout parent = new FrameLayout(context);

        // These files are never written, so the mark can depend only on which folder each path
        // lies in.
        List<File> audio = files(new File(StoragePaths.hiddenAudioDir, "a.mp3"), new File(StoragePaths.audioDir, "b.mp3"));
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE),
                eyes(new AudioListAdapter(context, audio, audio, new ArrayList<>()), parent));

        List<File> notes = files(new File(StoragePaths.hiddenVoiceNotesDir, "a.opus"), new File(StoragePaths.voiceNotesDir, "b.opus"));
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE),
                eyes(new VoiceNoteAdapter(context, notes, notes, new ArrayList<>()), parent));

        GridFileAdapter grid = new GridFileAdapter(context,
                files(new File(StoragePaths.hiddenImagesDir, "a.jpg"), new File(StoragePaths.imagesDir, "b.jpg")), 2);
        // GridFileAdapter is a list-style adapter, so its views come from getView rather than view
        // holders.
        assertEquals(View.VISIBLE, grid.getView(0, null, parent).findViewById(R.id.iv_hidden_eye).getVisibility());
        assertEquals(View.GONE, grid.getView(1, null, parent).findViewById(R.id.iv_hidden_eye).getVisibility());
    }

    @Test
    public void scannerListsBothFoldersNewestFirst() throws Exception {
        clear(StoragePaths.imagesDir, StoragePaths.hiddenImagesDir);
        // The files are written out of time order and split across folders, so only a sort by
        // modification time across both folders yields 3, 2, 1.
        File oldest = put(StoragePaths.hiddenImagesDir, "1.jpg", 1_000_000L);
        File newest = put(StoragePaths.hiddenImagesDir, "3.jpg", 3_000_000L);
        File middle = put(StoragePaths.imagesDir, "2.jpg", 2_000_000L);

        List<List<File>> result = new ArrayList<>();
        // The callback keeps only the found list; waitFor below idles the main looper until the
        // callback has added it.
        FileScanner.scanFiles(context, StoragePaths.imagesDir.getAbsolutePath(),
                StoragePaths.hiddenImagesDir.getAbsolutePath(), (failed, found) -> result.add(found));

        assertTrue(waitFor(() -> !result.isEmpty()));
        // The expected order, 3.jpg then 2.jpg then 1.jpg, follows modification time and not
        // folder or creation order.
        assertEquals(Arrays.asList(newest, middle, oldest), result.get(0));
    }

    private static ArrayList<File> files(File... files) {
        return new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Raw types let one helper drive adapters with different holder classes; each position gets a
     * new holder of view type 0, is bound, and yields its iv_hidden_eye visibility.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<Integer> eyes(RecyclerView.Adapter adapter, FrameLayout parent) {
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            marks.add(holder.itemView.findViewById(R.id.iv_hidden_eye).getVisibility());
        }
        return marks;
    }
}
