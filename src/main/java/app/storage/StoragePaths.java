package app.storage;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * The app's data folders. Below Android 10 they lie in rootDir at the root of external storage;
 * from Android 10 on in a base folder of the same name under Documents, into which
 * MoveDataReceiver moves the old data. Each visible folder has a hidden twin whose name starts
 * with a dot.
 */
public class StoragePaths {

    private static final String NAME = "WhatsDelete WB";

    public static final File rootDir = new File(Environment.getExternalStorageDirectory(), NAME);

    public static final File baseDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS), NAME)
            : rootDir;

    public static final File imagesDir = visible("Images");
    public static final File hiddenImagesDir = hidden("Images");

    public static final File videosDir = visible("Videos");
    public static final File hiddenVideosDir = hidden("Videos");

    public static final File audioDir = visible("Audio");
    public static final File hiddenAudioDir = hidden("Audio");

    public static final File voiceNotesDir = visible("Voice Notes");
    public static final File hiddenVoiceNotesDir = hidden("Voice Notes");

    public static final File documentsDir = visible("Documents");
    public static final File hiddenDocumentsDir = hidden("Documents");

    public static final File statusesDir = visible("Statuses");
    public static final File hiddenStatusesDir = hidden("Statuses");

    public static final File gifsDir = visible("Gifs");
    public static final File hiddenGifsDir = hidden("Gifs");

    public static final File iconCacheDir = new File(baseDir, ".cache");

    private static File visible(String kind) {
        return new File(baseDir, NAME + " " + kind);
    }

    private static File hidden(String kind) {
        return new File(baseDir, "." + NAME + " " + kind);
    }
}
