package app.files.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xcoders.whatsdelete.bussiness.R;

/**
 * Base of the voice-note and audio pages: a RecyclerView of players that reloads on the broadcast
 * the adapters send after a delete, and stops playback when the page is hidden or gone.
 */
public abstract class PlayerFilesPage extends FilesPage {

    static final String RELOAD_ACTION = "mibevan.whatsdelete.bussiness_reload_data";

    private RecyclerView recyclerView;
    /** Stops the current adapter's player; null before the first scan. */
    private Runnable stopPlaying;

    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFiles();
        }
    };

    protected PlayerFilesPage(File folder, File hiddenFolder) {
        super(folder, hiddenFolder);
    }

    /**
     * Sets a new adapter over the files on the list (files and allFiles the same list, nothing
     * selected) and returns the call that stops its player.
     */
    protected abstract Runnable attachAdapter(RecyclerView list, List<File> files);

    @Override
    protected int layoutId() {
        return R.layout.screen_player_page;
    }

    @Override
    protected void bindList(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostContext));
        IntentFilter filter = new IntentFilter(RELOAD_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hostContext.registerReceiver(reloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            hostContext.registerReceiver(reloadReceiver, filter);
        }
    }

    @Override
    protected void showFiles(ArrayList<File> files) {
        // Each scan gets a new adapter, so the old one's player is released first.
        stopPlaying();
        stopPlaying = attachAdapter(recyclerView, files);
    }

    private void stopPlaying() {
        if (stopPlaying != null) stopPlaying.run();
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        stopPlaying();
    }

    @Override
    public void onDestroyView() {
        stopPlaying();
        hostContext.unregisterReceiver(reloadReceiver);
        super.onDestroyView();
    }
}
