package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.callbacks.ListCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the files of a visible folder and its hidden twin, newest first, off the main thread.
 */
public class FileScanner {

    public static void scanFiles(Context context, String folder, String hiddenFolder, ListCallback callback) {
        new Thread(() -> {
            ArrayList<File> files = new ArrayList<>();
            boolean failed = !addFiles(new File(folder), files) & !addFiles(new File(hiddenFolder), files);
            Collections.sort(files, Comparator.comparingLong(File::lastModified).reversed());
            new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(failed, files));
        }).start();
    }

    private static boolean addFiles(File folder, ArrayList<File> files) {
        File[] listed = folder.listFiles();
        if (listed == null) return false;
        for (File file : listed) {
            if (file.isFile()) files.add(file);
        }
        return true;
    }
}
