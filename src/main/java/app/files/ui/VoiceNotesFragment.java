package app.files.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.VoiceNoteAdapter;
import app.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice notes from the visible and hidden voice-note folders, each with its own player.
 */
public class VoiceNotesFragment extends PlayerFilesPage {

    public VoiceNotesFragment() {
        super(StoragePaths.voiceNotesDir, StoragePaths.hiddenVoiceNotesDir);
    }

    @Override
    protected Runnable attachAdapter(RecyclerView list, List<File> files) {
        VoiceNoteAdapter adapter = new VoiceNoteAdapter(hostContext, files, files, new ArrayList<File>());
        list.setAdapter(adapter);
        return adapter::stopPlaying;
    }
}
