/*
 * Copies voice-note and status media into the app's own folders as files are moved in, by watching
 * a whole directory tree. startWatching walks the tree from the root path and gives each directory
 * its own SubdirectoryObserver, stored in the observers map under its path. Those observers start
 * watching new subdirectories and drop deleted ones as events arrive. Each child event goes
 * through dispatchEvent to the listener, and a MOVED_TO event then reaches handleMovedFile, which
 * picks a destination from preference flags and copies on a background AsyncTask.
 */
package mibevan.whatsdelete.bussiness.BackgroundService;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.FileObserver;
import android.util.Log;

import app.files.ui.NotificationAccessFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import app.storage.StoragePaths;

public class MediaFileObserver extends FileObserver {

    /**
     * dispatchEvent does nothing when this is null, so a moved file is copied only if some
     * listener, even an empty one, is set.
     */
    private OnFileEventListener listener;
    private String path;
    /**
     * Guarded by its own lock because startWatching fills it on the caller's thread, while
     * SubdirectoryObserver events change it on the FileObserver event thread.
     */
    private final Map<String, FileObserver> observers = new HashMap<>();
    private int eventMask;
    /**
     * Set only by the Context constructor, and handleMovedFile reads preferences and sends
     * broadcasts through it.
     */
    private Context context;
    private SharedPreferences voicePrefs;
    private SharedPreferences statusPrefs;
    private SharedPreferences duplicationPrefs;
    private SharedPreferences hiddenDataPrefs;

    public interface OnFileEventListener {
        void onFileEvent(int event, File file);
    }

    public MediaFileObserver(Context context, String path, OnFileEventListener listener) {

        this(path, ALL_EVENTS, listener);
        this.context = context;
    }

    public MediaFileObserver(String path, int mask, OnFileEventListener listener) {

        super(path, mask);
        this.path = path;
        // CREATE and DELETE_SELF are always added to the mask used for child observers, so they
        // can follow new subdirectories and drop deleted ones whatever mask the caller passed.
        this.eventMask = mask | CREATE | DELETE_SELF;
        this.listener = listener;
    }

    private void handleMovedFile(File file) {
        String filePath = file.getAbsolutePath();
        Log.e("MovedFile007", filePath);


        NotificationAccessFragment.createDataDirectories();
        // When nothing has been saved, voice-note and status copying default to on and hiding
        // defaults to off, so both kinds are copied into the visible folders.
        voicePrefs = context.getSharedPreferences("btnvoice", Context.MODE_PRIVATE);
        final boolean copyVoiceNotes = voicePrefs.getBoolean("checked5", true);
        statusPrefs = context.getSharedPreferences("btnstatus", Context.MODE_PRIVATE);
        final boolean copyStatuses = statusPrefs.getBoolean("checked6", true);
        duplicationPrefs = context.getSharedPreferences("btncheckbox", Context.MODE_PRIVATE);
        final boolean moveFiles = duplicationPrefs.getBoolean("checked7", false);
        hiddenDataPrefs = context.getSharedPreferences("btnhidedata", Context.MODE_PRIVATE);
        final boolean hideData = hiddenDataPrefs.getBoolean("checked8", false);
        // Files are routed by substring: either voice-note folder name anywhere in the path, or
        // .Statuses anywhere in it, and any other file is ignored. The name is the text after the
        // last slash, so /x/.Statuses/abc.jpg is written as abc.jpg in the destination, replacing
        // any file there with that name.
        if ((filePath.contains("WhatsApp Business Voice Notes") || (filePath.contains("WhatsApp Voice Notes"))) && copyVoiceNotes) {
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            // Visible copies are announced to the media scanner, while hidden copies are written
            // without a scan.
            if (!hideData) {// show
                copyAndScanFile(context, filePath, fileName, StoragePaths.voiceNotesDir.getPath());
            } else {//hide
                copyFile(context, filePath, fileName, StoragePaths.hiddenVoiceNotesDir.getPath());
            }
        } else if (filePath.contains(".Statuses")) {
            if (copyStatuses) {
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                if (!hideData) {// show
                    copyAndScanFile(context, filePath, fileName, StoragePaths.statusesDir.getPath());
                } else {//hide
                    copyFile(context, filePath, fileName, StoragePaths.hiddenStatusesDir.getPath());
                }
            }
        }

    }

    private void dispatchEvent(int event, File file) {

        if (listener != null) {
            // Masking with ALL_EVENTS clears high flag bits such as the directory marker, so the
            // equality test below matches a plain MOVED_TO.
            event &= FileObserver.ALL_EVENTS;
            listener.onFileEvent(event, file);
            // Only a move into a watched folder triggers a copy; a file created and written in
            // place is only reported to the listener.
            if (event == FileObserver.MOVED_TO) {
                handleMovedFile(file);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void copyAndScanFile(Context context, String sourcePath, String fileName, String destPath) {
        // The copy runs on an AsyncTask, off the FileObserver event thread, and any exception is
        // only logged.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {

                // try-with-resources closes both streams even when a read or write throws, and the
                // loop copies 1024 bytes at a time until read returns -1.
                try (InputStream in = new FileInputStream(sourcePath);
                     OutputStream out = new FileOutputStream(destPath + "/" + fileName)) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    // The scan is requested after the flush, so the media scanner indexes the
                    // finished file.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(destPath + "/" + fileName);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    context.sendBroadcast(mediaScanIntent);

                    context.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(destPath + "/" + fileName))));
                } catch (FileNotFoundException ex) {
                    Log.e("tag", ex.getMessage());
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
                return null;

            }

        }.execute();


    }

    /**
     * Same byte copy as copyAndScanFile, but with no scan broadcast, so the hidden copies stay out
     * of the media index.
     */
    @SuppressLint("StaticFieldLeak")
    private void copyFile(Context context, String sourcePath, String fileName, String destPath) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                try (InputStream in = new FileInputStream(sourcePath);
                     OutputStream out = new FileOutputStream(destPath + "/" + fileName)) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } catch (FileNotFoundException ex) {
                    Log.e("tag", ex.getMessage());
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
                return null;
            }

        }.execute();


    }

    /**
     * Any observer already registered for the path is stopped first, so watching a directory twice
     * leaves only one observer for it.
     */
    private void watchDirectory(String path) {

        synchronized (observers) {

            FileObserver observer = observers.remove(path);
            if (observer != null) {
                observer.stopWatching();
            }
            observer = new SubdirectoryObserver(path, eventMask);
            observer.startWatching();
            observers.put(path, observer);
        }
    }

    private void unwatchDirectory(String path) {
        synchronized (observers) {
            FileObserver observer = observers.remove(path);
            if (observer != null) {

                observer.stopWatching();
            }
        }
    }

    /**
     * Skips the . and .. entries so the tree walk cannot climb back onto a parent.
     */
    private boolean isWatchableDirectory(File file) {
        return file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..");
    }

    @Override
    public void onEvent(int event, String path) {
        // A null path means the event concerns the watched directory itself.
        File file = (path == null) ? new File(this.path) : new File(this.path, path);
        dispatchEvent(event, file);
    }

    @Override
    public void startWatching() {
        // Depth-first walk with an explicit stack: each popped directory is watched before its
        // children are listed, and a directory whose listFiles returns null is watched but not
        // descended into.
        Stack<String> stack = new Stack<>();
        stack.push(path);
        while (!stack.empty()) {
            String parent = stack.pop();
            watchDirectory(parent);
            File directory = new File(parent);
            File[] files = directory.listFiles();
            if (files == null) continue;
            for (File f : files) {
                if (isWatchableDirectory(f)) {

                    stack.push(f.getAbsolutePath());

                }
            }
        }
    }

    @Override
    public void stopWatching() {
        synchronized (observers) {
            for (FileObserver observer : observers.values()) {
                observer.stopWatching();
            }
            observers.clear();
        }
    }

    private class SubdirectoryObserver extends FileObserver {

        private String path;

        public SubdirectoryObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String path) {
            File file = (path == null) ? new File(this.path) : new File(this.path, path);
            // A new subdirectory is watched at once so files moved into it are seen, and
            // DELETE_SELF removes this observer from the map.
            switch (event & ALL_EVENTS) {
                case CREATE:
                    if (isWatchableDirectory(file))
                        watchDirectory(file.getAbsolutePath());
                    break;
                case DELETE_SELF:
                    unwatchDirectory(this.path);
                    break;
            }
            // Every event, including the two handled above, still reaches dispatchEvent.
            dispatchEvent(event, file);
        }

    }
}
