package mibevan.whatsdelete.bussiness.NotiService;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import mibevan.whatsdelete.bussiness.AppActivities.OpenSingleChatActivity;
import mibevan.whatsdelete.bussiness.BackgroundService.NewfileReciever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import database.ChatDatabase;

import mibevan.whatsdelete.bussiness.BroadcastClasses.MoveDataReceiver;

import app.storage.StoragePaths;

import database.ChatModel;

import notification.NotificationParser;

import notification.NotificationEntry;

import utils.ChatMediaHelper;

import utils.AppConstants;

import org.apache.commons.io.FileUtils;

import xcoders.whatsdelete.bussiness.R;

@SuppressLint("SimpleDateFormat")
public class NotiService_Sticky extends NotificationListenerService {

    public static HashMap<String, NotificationEntry> notifications = new HashMap<String, NotificationEntry>();
    Context appContext;
    CharSequence text;
    Bundle extras;
    String title;
    String message = "";
    String ticker = "";
    SharedPreferences chatHistoryPrefs;
    public SharedPreferences lockedAppsPrefs;
    ChatDatabase database;
    List<ChatModel> chatList;
    Bitmap largeIcon;
    ChatModel currentChat;
    int unreadCount;
    int pendingCount = 0;
    boolean historyEnabled;
    long time;
    File cachedImageFile;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private NotificationManager notificationManager;
    private MoveDataReceiver moveReceiver;

    // Function to show a local notification when a deleted message is found
    private void showDeletedNotification(String title, Bitmap largeIcon, String message) {
        String CHANNEL_ID = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = "foreground_channel_id_whats_delete";

            NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (channel == null) {
                CharSequence name = getString(R.string.text_value_radio_notification);
                channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Create an intent for the activity you want to open when the notification is tapped.
        Intent notificationIntent = new Intent(this, OpenSingleChatActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("title", title.trim());
        notificationIntent.putExtra("user_icon", Environment.getExternalStorageDirectory() + "/WhatsDelete WB/.cache/" + title.trim() + ".png");
        notificationIntent.putExtra("Check_Back", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create the notification.
        NotificationCompat.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        if (Build.VERSION.SDK_INT > 19) {
            notificationBuilder.setContentTitle(title)
                    .setContentText("Click here to see deleted message")
                    .setSmallIcon(R.drawable.svg_logo)
                    .setLargeIcon(largeIcon)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);
        } else {
            notificationBuilder.setContentTitle(title)
                    .setContentText("Click here to see deleted message")
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.logo)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);
        }
        // Show the notification.
        if (notificationManager != null) {
            try {
                notificationManager.notify(84000997, notificationBuilder.build());
            } catch (Exception ignored) {

            }
        }
    }


    @Override
    public void onDestroy() {
        if (moveReceiver != null) unregisterReceiver(moveReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    private File createImageFile(String name) {
        File cacheDir = StoragePaths.iconCacheDir;
        if (cacheDir.exists() || cacheDir.mkdirs()) {
            File candidate = new File(cacheDir.getPath() + File.separator + name.trim() + ".png");
            try {
                String basePath = cacheDir.getCanonicalPath();
                if (!candidate.getCanonicalPath().startsWith(basePath + File.separator)) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
            cachedImageFile = candidate;
            return cachedImageFile;
        } else {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        database = new ChatDatabase(this);
        lockedAppsPrefs = getSharedPreferences("lockedApps", MODE_PRIVATE);
        chatList = new ArrayList<>();
        currentChat = new ChatModel();
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ChatMediaHelper.init(appContext);
        syncFolders();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (StoragePaths.rootDir.exists()) {
                registerMoveReceiver();
                moveCacheFiles();
            }
        }

    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(new Intent(appContext, NewfileReciever.class));
        } else {
            appContext.startService(new Intent(appContext, NewfileReciever.class));
        }

        pendingCount++;
        String packageName = sbn.getPackageName();
        extras = sbn.getNotification().extras;
        // A notification without a large icon or a text keeps none from the one before it.
        largeIcon = null;
        message = null;
        try {
            text = extras.getCharSequence(Notification.EXTRA_TEXT);
            title = extras.getString(Notification.EXTRA_TITLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                largeIcon = ChatMediaHelper.drawableToBitmap(sbn.getNotification().getLargeIcon().loadDrawable(appContext));
            } else {
                largeIcon = sbn.getNotification().largeIcon;
            }
            time = sbn.getNotification().when;
        } catch (Exception ignored) {

        }

        if (text != null) {
            message = text.toString();
            String messageCountStr = message.split(" ")[0];
            try {
                pendingCount = Integer.parseInt(messageCountStr);
            } catch (NumberFormatException ignored) {

            }
        }


        if (packageName.contains("com.whatsapp")&& lockedAppsPrefs.getString("pkgName", "").contains("com.whatsapp")) {

            handleWhatsAppNotification(sbn);
            return;
        }
        if (!packageName.contains("com.whatsapp")) {
            try {
                if (lockedAppsPrefs.getString("pkgName", "").contains(packageName)) {
                    if (title != null && !title.equals("") && !title.contains("Missed video call")) {
                        if (largeIcon != null) {
                            saveBitmap(largeIcon, title.trim());
                        }

                    }
                    if (title != null && !title.equals("") && !database.hasOtherAppChat(title.trim())) {
                        if (!title.trim().contains("WhatsApp") && !title.trim().contains("Usb debugging connected") && !title.trim().contains("Connected as a media device") && !title.trim().contains("using battery") && !title.trim().contains("chat heads") && !title.trim().contains("Messenger is displaying over other apps")) {
                            database.insertOtherAppChat(title.trim(), dateFormat.format(new Date()));
                        }
                    } else if (title != null && !title.equals("")) {

                        database.updateOtherAppChatTime(dateFormat.format(new Date()), title.trim());
                    }

                }

            } catch (Exception ignored) {

            }


            try {

                if (!packageName.contains("com.whatsapp") && lockedAppsPrefs.getString("pkgName", "").contains(packageName)) {
                    if (title != null && !title.equals("") && !title.trim().contains("WhatsApp") && message != null && !message.equals(database.getLastOtherAppMessage(title.trim()))) {
                        // Insert message into database
                        database.insertOtherAppMessage(title.trim(), message.trim());


                    }
                }
            } catch (Exception ignored) {

            }
            sendUserActionOtherBroadcast();

        }
    }

    private void handleWhatsAppNotification(StatusBarNotification sbn) {
        pendingCount = 0;
        if (sbn.getNotification().tickerText != null) {
            ticker = sbn.getNotification().tickerText.toString();
        }

        try {
            Log.e("WHATSDELETE_Package", sbn.getPackageName());
            Log.e("WHATSDELETE_Ticker", ticker);
            Log.e("WHATSDELETE_Title", title);
            Log.e("WHATSDELETE_Text", message);

        } catch (Exception e) {

            return;

        }

        chatHistoryPrefs = appContext.getSharedPreferences("chat_history", MODE_PRIVATE);
        historyEnabled = chatHistoryPrefs.getBoolean("checked_1", true);

        if (title.endsWith(": \u200B")) {
            title = title.substring(0, title.length() - 3);
        }
        if (title.contains(": ")) {
            String[] strings = title.split(": ");
            if (strings.length > 0) {
                try {
                    String last = strings[strings.length - 1].trim();
                    title = title.replace(last, "").trim();
                    title = title.substring(0, title.length() - 1);
                    message = last + ":\u200b " + message.trim();
                } catch (Exception ignored) {

                }
            }
        }

        if (title.contains("(")) {
            String[] strings = title.split("\\(");
            if (strings.length > 0) {
                try {
                    String last = strings[strings.length - 1];
                    if (last.contains("messages")) {
                        last = "(" + last;
                        title = title.replace(last, "");
                    }
                } catch (Exception ignored) {

                }
            }
        }


        if (title.contains("@")) {
            String[] strings = title.split("@");

            if (strings.length > 0) {
                try {
                    String last = strings[strings.length - 1].trim();
                    String temp = title.replace(last, "");
                    temp = temp.substring(0, temp.length() - 3);
                    message = temp + ": " + message.trim();
                    title = last;
                } catch (Exception ignored) {

                }
            }
        }


        try {

            if (!title.trim().equals("") && largeIcon != null) {
                if (message.equals("This message was deleted")) {
                    showDeletedNotification(title.trim(), largeIcon, message);
                }
            }

        } catch (Exception ignored) {

        }

        try {
            if (!title.trim().equals("You") && !title.trim().contains("missed calls") && !title.trim().contains("missed voice call")) {

                if (largeIcon != null) {
                    saveBitmap(largeIcon, title.trim());
                }
            }
            if (!database.hasChat(title.trim())) {
                if (!title.trim().contains("Deleting messages...") && !title.trim().equals("You") && !title.trim().contains("WhatsApp") && !title.trim().contains("calling") && !title.trim().contains("ringing") && !title.trim().contains("Missed voice call") && !title.trim().contains("missed voice calls")) {
                    database.insertChat(title.trim(), dateFormat.format(new Date()));
                }
            } else {

                database.updateChatTime(dateFormat.format(new Date()), title.trim());
            }

        } catch (Exception ignored) {

        }


        try {
            if (!title.trim().equals("")) {
                if (!message.contains("Checking for new messages")) {
                    if (!message.contains("new messages")) {
                        if (!message.contains("Missed voice call")) {
                            if (!message.contains("messages from")) {
                                if (!title.trim().contains("missed voice call")) {
                                    if (!title.trim().contains("missed calls")) {
                                        if (!message.equals(database.getLastMessage(title.trim()))) {

                                            if (!message.startsWith("You:\u200B ")) {
                                                database.insertMessage(title.trim(), message, "0");
                                                unreadCount = database.getUnreadCount(title.trim()) + 1;
                                                if (!database.hasUnreadCount(title.trim())) {
                                                    database.insertUnreadCount(title.trim(), unreadCount);
                                                } else {

                                                    database.updateUnreadCount(title.trim(), unreadCount);
                                                }


                                                notifications.put(title.trim(), NotificationParser.parse(sbn.getNotification(), sbn.getPackageName()));
                                            }


                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ignored) {

        }

        sendUserActionBroadcast();

    }

    private void moveCacheFiles() {

        new Thread() {
            @Override
            public void run() {
                try {
                    File file = new File(StoragePaths.rootDir, "/.cache");
                    Log.e("MyTestLogs11", "Moving...");

                    FileUtils.copyDirectory(file, StoragePaths.iconCacheDir, true);
                    FileUtils.deleteDirectory(file);


                } catch (IOException e) {
                    Log.e("MyTestLogs11", e.getMessage());
                }

                Log.e("MyTestLogs11", "Moving Stopped...");

            }
        }.start();

    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerMoveReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction("xcoders.whatsdelete.bussiness.MOVE_DATA_NOW");
            registerReceiver(moveReceiver = new MoveDataReceiver(), intentFilter);
        } catch (Exception ignored) {

        }

    }


    private void sendUserActionBroadcast() {
        Log.e("BC_", "SENT");

        final Intent intent = new Intent("mibevan.whatsdelete.bussiness.USER_ACTION");
        sendBroadcast(intent);
    }

    private void sendUserActionOtherBroadcast() {
        Log.e("BC_", "SENT");

        final Intent intent = new Intent("mibevan.whatsdelete.bussiness.USER_ACTION_OTHER");
        sendBroadcast(intent);
    }


    public static void syncFolders() {

        new Thread() {
            @Override
            public void run() {
                ChatMediaHelper.syncFolder(StoragePaths.imagesDir, StoragePaths.hiddenImagesDir);
                ChatMediaHelper.syncFolder(StoragePaths.videosDir, StoragePaths.hiddenVideosDir);

                ChatMediaHelper.syncFolder(StoragePaths.voiceNotesDir, StoragePaths.hiddenVoiceNotesDir);
                ChatMediaHelper.syncFolder(StoragePaths.statusesDir, StoragePaths.hiddenStatusesDir);

                ChatMediaHelper.syncFolder(StoragePaths.audioDir, StoragePaths.hiddenAudioDir);
                ChatMediaHelper.syncFolder(StoragePaths.documentsDir, StoragePaths.hiddenDocumentsDir);
            }
        }.start();
    }

    private void saveBitmap(Bitmap bitmap, String name) {
        File file = createImageFile(name.trim());
        if (file == null) {
            Log.d(AppConstants.LOG_TAG, "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(AppConstants.LOG_TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(AppConstants.LOG_TAG, "Error accessing file: " + e.getMessage());
        }
    }

}
