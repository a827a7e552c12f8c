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

/**
 * Recursive FileObserver: one SubdirectoryObserver per directory under path, kept in observers and
 * keyed by absolute path. Events from every level pass through dispatchEvent, and files moved into
 * a watched directory are copied out according to the saved preferences.
 */
public class MediaFileObserver extends FileObserver {

    private OnFileEventListener listener;
    private String path;
    private final Map<String, FileObserver> observers = new HashMap<>();
    private int eventMask;
    private Context context;
    private SharedPreferences shrdpref_v;
    private SharedPreferences shrdpref_s;
    private SharedPreferences shrdpref_;
    private SharedPreferences shrdpref_h;

    public interface OnFileEventListener {
        void onFileEvent(int event, File file);
    }

    public MediaFileObserver(Context context, String path, OnFileEventListener l) {

        // Watches all events; context is needed later to read preferences and send media-scan
        // broadcasts.
        this(path, ALL_EVENTS, l);
        this.context = context;
    }

    public MediaFileObserver(String path, int mask, OnFileEventListener l) {

        super(path, mask);
        this.path = path;
        // CREATE and DELETE_SELF are always added so subdirectories can be picked up and dropped
        // even when the caller's mask leaves them out.
        this.eventMask = mask | CREATE | DELETE_SELF;
        this.listener = l;
    }

    /**
     * Defaults are voice-note and status copying on and hiding off. With hiding off the copy is
     * media-scanned so it shows in the gallery; with hiding on it goes to the hidden directory and
     * no scan is sent.
     */
    private void handleMovedFile(File file) {
        String f = (file.getAbsolutePath());
        Log.e("MovedFile007", f);


        NotificationAccessFragment.createDataDirectories();
        shrdpref_v = context.getSharedPreferences("btnvoice", Context.MODE_PRIVATE);
        final boolean check5 = shrdpref_v.getBoolean("checked5", true);
        shrdpref_s = context.getSharedPreferences("btnstatus", Context.MODE_PRIVATE);
        final boolean check6 = shrdpref_s.getBoolean("checked6", true);
        shrdpref_ = context.getSharedPreferences("btncheckbox", Context.MODE_PRIVATE);
        final boolean check7 = shrdpref_.getBoolean("checked7", false);
        shrdpref_h = context.getSharedPreferences("btnhidedata", Context.MODE_PRIVATE);
        final boolean check8 = shrdpref_h.getBoolean("checked8", false);
        // Matches both personal and Business voice-note paths; any other path containing
        // ".Statuses" falls through to the status branch.
        if ((f.contains("WhatsApp Business Voice Notes") || (f.contains("WhatsApp Voice Notes"))) && check5) {
            // Keeps only the file name, e.g. "/a/WhatsApp Voice Notes/x.opus" gives "x.opus".
            String f6 = f.substring(f.lastIndexOf("/") + 1);
            if (!check8) {// show
                copyAndScanFile(context, f, f6, StoragePaths.voiceNotesDir.getPath());
            } else {//hide
                copyFile(context, f, f6, StoragePaths.hiddenVoiceNotesDir.getPath());
            }
        } else if (f.contains(".Statuses")) {
            if (check6) {
                String f8 = f.substring(f.lastIndexOf("/") + 1);
                if (!check8) {// show
                    copyAndScanFile(context, f, f8, StoragePaths.statusesDir.getPath());
                } else {//hide
                    copyFile(context, f, f8, StoragePaths.hiddenStatusesDir.getPath());
                }
            }
        }

    }

    private void dispatchEvent(int event, File file) {

        // With no listener, events are dropped and nothing is copied.
        if (listener != null) {
            // Strips extra flag bits such as the directory flag, so the equality test against
            // MOVED_TO sees the plain event code.
            event &= FileObserver.ALL_EVENTS;
            listener.onFileEvent(event, file);
            // Only MOVED_TO triggers a copy; every other event reaches just the listener.
            if (event == FileObserver.MOVED_TO) {
                handleMovedFile(file);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void copyAndScanFile(Context context, String f, String z, String destpath) {
        final Context context1 = context;
        final String file = f;
        final String filename = z;
        final String destPath = destpath;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {

                // Opening the destination truncates it, so an earlier copy with the same name is
                // overwritten.
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = new FileOutputStream(destPath + "/" + filename)) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(destPath + "/" + filename);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    context1.sendBroadcast(mediaScanIntent);

                    context1.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(destPath + "/" + filename))));
                } catch (FileNotFoundException ex) {
                    Log.e("tag", (ex.getMessage()));
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
                return null;

            }

        }.execute();


    }

    @SuppressLint("StaticFieldLeak")
    private void copyFile(Context context, String f, String z, String destpath) {
        final Context context1 = context;
        final String file = f;
        final String filename = z;
        final String destPath = destpath;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = new FileOutputStream(destPath + "/" + filename)) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } catch (FileNotFoundException ex) {
                    Log.e("tag", (ex.getMessage()));
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
                return null;
            }

        }.execute();


    }

    /**
     * Any existing observer for the path is stopped first, so watching a recreated directory again
     * leaves one observer, not two. Synchronized because it runs from startWatching and from
     * observer event threads.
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
     * Excludes "." and ".." so the walk in startWatching cannot loop back on itself.
     */
    private boolean isWatchableDirectory(File file) {
        return file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..");
    }

    @Override
    public void onEvent(int event, String path) {
        File file = (path == null) ? new File(this.path) : new File(this.path, path);
        dispatchEvent(event, file);
    }

    @Override
    public void startWatching() {
        // Iterative depth-first walk: each directory is watched before its children are listed,
        // and one whose listFiles returns null is watched but not descended into.
        // super.startWatching is never called, so the root path is also served by a
        // SubdirectoryObserver.
        Stack<String> stack = new Stack<>();
        stack.push(path);
        while (!stack.empty()) {
            String parent = stack.pop();
            watchDirectory(parent);
            File path1 = new File(parent);
            File[] files = path1.listFiles();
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
        // Stops every per-directory observer and empties the map, so startWatching can build it
        // again from scratch.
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
            // Masking with ALL_EVENTS removes the directory flag, so a newly created subdirectory
            // still matches CREATE. The event is dispatched after this bookkeeping in every case.
            switch (event & ALL_EVENTS) {
                case CREATE:
                    if (isWatchableDirectory(file))
                        watchDirectory(file.getAbsolutePath());
                    break;
                case DELETE_SELF:
                    unwatchDirectory(this.path);
                    break;
            }
            dispatchEvent(event, file);
        }

    }
}
