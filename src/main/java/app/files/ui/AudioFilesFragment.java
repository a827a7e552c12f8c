package app.files.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.AudioListAdapter;
import app.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Audio files from the visible and hidden audio folders, each with its own player.
 */
public class AudioFilesFragment extends PlayerFilesPage {

    public AudioFilesFragment() {
        super(StoragePaths.audioDir, StoragePaths.hiddenAudioDir);
    }

    @Override
    protected Runnable attachAdapter(RecyclerView list, List<File> files) {
        AudioListAdapter adapter = new AudioListAdapter(hostContext, files, files, new ArrayList<File>());
        list.setAdapter(adapter);
        return adapter::stopPlaying;
    }
}
