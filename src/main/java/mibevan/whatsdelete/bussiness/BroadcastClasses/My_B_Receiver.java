package mibevan.whatsdelete.bussiness.BroadcastClasses;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.files.ui.NotificationAccessFragment;

import mibevan.whatsdelete.bussiness.BackgroundService.NewfileReciever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.storage.StoragePaths;

public class My_B_Receiver extends BroadcastReceiver {

    SharedPreferences imagePrefs;
    SharedPreferences videoPrefs;
    SharedPreferences audioPrefs;
    SharedPreferences documentPrefs;
    SharedPreferences duplicationPrefs;
    SharedPreferences hiddenDataPrefs;

    // Function to move files
    @SuppressLint("StaticFieldLeak")
    private void moveFile(Context appContext, String inputPath, String inputFile, String outputPath) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try (InputStream inputStream = new FileInputStream(inputPath);
                     OutputStream outputStream = new FileOutputStream(outputPath + "/" + inputFile)) {

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }

                    outputStream.flush();

                    (new File(inputPath)).delete();

                    // Let the media scanner drop the removed source file
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(new File(inputPath)));
                    appContext.sendBroadcast(mediaScanIntent);

                    // Scan the file after saving
                    mediaScanIntent.setData(Uri.fromFile(new File(outputPath + "/" + inputFile)));
                    appContext.sendBroadcast(mediaScanIntent);

                    // Scan the file after saving
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(outputPath + "/" + inputFile)));
                    appContext.sendBroadcast(intent);
                } catch (FileNotFoundException e) {
                    Log.e("tag", e.getMessage());
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
                return null;
            }
        }.execute();
    }

    // Function to copy files
    @SuppressLint("StaticFieldLeak")
    private void copyFile(Context appContext, String inputPath, String inputFile, String outputPath) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try (InputStream inputStream = new FileInputStream(inputPath);
                     OutputStream outputStream = new FileOutputStream(outputPath + "/" + inputFile)) {

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }

                    outputStream.flush();

                    // Scan the file after saving
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(new File(outputPath + "/" + inputFile)));
                    appContext.sendBroadcast(mediaScanIntent);

                    // Scan the file after saving
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(outputPath + "/" + inputFile)));
                    appContext.sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("tag", "Copy failed", e);
                }
                return null;
            }
        }.execute();
    }

    // Function to copy files without notifying the media scanner
    @SuppressLint("StaticFieldLeak")
    private void copyFileSilently(Context appContext, String inputPath, String inputFile, String outputPath) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try (InputStream inputStream = new FileInputStream(inputPath);
                     OutputStream outputStream = new FileOutputStream(outputPath + "/" + inputFile)) {

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }

                    outputStream.flush();
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
                return null;
            }
        }.execute();
    }
    @Override
    public void onReceive(Context appContext, Intent intent) {
        try {
            // A refused service start still lets the scanned file be handled below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(new Intent(appContext, NewfileReciever.class));
            } else {
                appContext.startService(new Intent(appContext, NewfileReciever.class));
            }
        } catch (Exception e) {
            Log.e("tag", "Watcher service not started", e);
        }
        try {

            imagePrefs = appContext.getSharedPreferences("btnimage", Context.MODE_PRIVATE);
            boolean copyImages = imagePrefs.getBoolean("checked1", true);

            videoPrefs = appContext.getSharedPreferences("btnvideo", Context.MODE_PRIVATE);
            boolean copyVideos = videoPrefs.getBoolean("checked2", true);

            audioPrefs = appContext.getSharedPreferences("btnaudio", Context.MODE_PRIVATE);
            boolean copyAudio = audioPrefs.getBoolean("checked3", true);

            documentPrefs = appContext.getSharedPreferences("btndocument", Context.MODE_PRIVATE);
            boolean copyDocuments = documentPrefs.getBoolean("checked4", true);

            // When checked, files are moved instead of copied
            duplicationPrefs = appContext.getSharedPreferences("btncheckbox", Context.MODE_PRIVATE);
            boolean moveFiles = duplicationPrefs.getBoolean("checked7", false);

            hiddenDataPrefs = appContext.getSharedPreferences("btnhidedata", Context.MODE_PRIVATE);
            boolean hideData = hiddenDataPrefs.getBoolean("checked8", false);

            NotificationAccessFragment.createDataDirectories();

            if (!intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)) {
                return;
            }
            // Parent segments and links are resolved first, so the folder names below are matched
            // on the file's real path.
            intent.setData(Uri.fromFile(new File(intent.getData().getPath()).getCanonicalFile()));

            NotificationAccessFragment.createDataDirectories();
            if ((intent.getData().getPath().contains(
                    "WhatsApp Business Images")
                    || intent.getData().getPath().contains(
                    "WhatsApp Images"))
                    && copyImages) {
                String inputFile = intent.getData().getPath();
                inputFile = inputFile.substring(inputFile.lastIndexOf("/") + 1);
                if (moveFiles) {
                    moveFile(appContext, intent.getData().getPath(), inputFile, StoragePaths.imagesDir.getPath());
                } else if (hideData) {
                    copyFileSilently(appContext, intent.getData().getPath(), inputFile, StoragePaths.hiddenImagesDir.getPath());
                } else {
                    copyFile(appContext, intent.getData().getPath(), inputFile, StoragePaths.imagesDir.getPath());
                }
            } else if ((intent.getData().getPath().contains(
                    "WhatsApp Business Video")
                    || intent.getData().getPath().contains(
                    "WhatsApp Video")
                    || intent.getData().getPath().contains(
                    "WhatsApp Animated Gifs"))
                    && copyVideos) {
                String inputFile = intent.getData().getPath();
                inputFile = inputFile.substring(inputFile.lastIndexOf("/") + 1);
                if (moveFiles) {
                    moveFile(appContext, intent.getData().getPath(), inputFile, StoragePaths.videosDir.getPath());
                } else if (hideData) {
                    copyFileSilently(appContext, intent.getData().getPath(), inputFile, StoragePaths.hiddenVideosDir.getPath());
                } else {
                    copyFile(appContext, intent.getData().getPath(), inputFile, StoragePaths.videosDir.getPath());
                }
            } else if ((intent.getData().getPath().contains(
                    "WhatsApp Business Documents")
                    || intent.getData().getPath().contains(
                    "WhatsApp Documents"))
                    && copyDocuments) {
                String inputFile = intent.getData().getPath();
                inputFile = inputFile.substring(inputFile.lastIndexOf("/") + 1);
                if (moveFiles) {
                    moveFile(appContext, intent.getData().getPath(), inputFile, StoragePaths.documentsDir.getPath());
                } else if (hideData) {
                    copyFileSilently(appContext, intent.getData().getPath(), inputFile, StoragePaths.hiddenDocumentsDir.getPath());
                } else {
                    copyFile(appContext, intent.getData().getPath(), inputFile, StoragePaths.documentsDir.getPath());
                }
            } else if ((intent.getData().getPath().contains(
                    "WhatsApp Business Audio"))
                    || (intent.getData().getPath().contains(
                    "WhatsApp Audio"))
            ) {
                if (copyAudio) {
                    String inputFile = intent.getData().getPath();
                    inputFile = inputFile.substring(inputFile.lastIndexOf("/") + 1);
                    if (moveFiles) {
                        moveFile(appContext, intent.getData().getPath(), inputFile, StoragePaths.audioDir.getPath());
                    } else if (hideData) {
                        copyFileSilently(appContext, intent.getData().getPath(), inputFile, StoragePaths.hiddenAudioDir.getPath());
                    } else {
                        copyFile(appContext, intent.getData().getPath(), inputFile, StoragePaths.audioDir.getPath());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("tag", "Scanned file not handled", e);
        }

    }
}
