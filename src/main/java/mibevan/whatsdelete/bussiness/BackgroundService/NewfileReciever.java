/*
 * Keeps four MediaFileObserver trees alive in a sticky service, one each for the WhatsApp and
 * WhatsApp Business voice-note and status folders, and those observers do the copying. onCreate
 * makes the service foreground on Android 8 and later. Each onStartCommand starts, on its own
 * thread, every watcher whose field is still null. A watcher that throws while starting clears its
 * field and calls onStartCommand again. onDestroy stops the watchers, and onTaskRemoved schedules
 * a restart five seconds after the task is removed.
 */
package mibevan.whatsdelete.bussiness.BackgroundService;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;

import mibevan.whatsdelete.bussiness.MainActivity;

import java.io.File;

import xcoders.whatsdelete.bussiness.R;

import androidx.core.app.NotificationCompat;

public class NewfileReciever extends Service {
    /**
     * Each field stays null until its thread has built the observer, and is set back to null after
     * a failed start; onStartCommand uses null to decide what to start.
     */
    private MediaFileObserver voiceNotesObserver;
    private MediaFileObserver statusObserver;
    private MediaFileObserver businessVoiceNotesObserver;

    private MediaFileObserver businessStatusObserver;

    private NotificationManager notificationManager;

    public NewfileReciever() {
    }


    /**
     * Called only from onCreate on Android 8 and later, after notificationManager has been set.
     */
    private Notification buildForegroundNotification() {

        final int sdk = Build.VERSION.SDK_INT;
        // The channel is created only when missing, with importance NONE and secret lockscreen
        // visibility, so the notice neither alerts nor shows on a locked screen.
        if (sdk >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("foreground_channel_id") == null) {
            String channelName = getString(R.string.text_value_radio_notification);
            NotificationChannel notificationChannel = new NotificationChannel("foreground_channel_id", channelName, NotificationManager.IMPORTANCE_NONE);
            notificationChannel.enableVibration(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the notice opens MainActivity in a fresh task; FLAG_IMMUTABLE is required when
        // targeting Android 12 or later, and FLAG_ONE_SHOT lets the intent be sent once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder notificationBuilder;

        // Below Android 8 there are no channels, so the builder without a channel id is used.
        if (sdk >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, "foreground_channel_id");
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        notificationBuilder
                .setContentTitle("WhatsDelete")
                .setContentText("WhatsDelete service is running")
                .setSmallIcon(R.drawable.svg_logo)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MIN)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (sdk >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return notificationBuilder.build();
    }


    private void startStatusWatcher(final String path, final Intent intent, final int flags, final int startID) {
        // Building the observer walks the whole folder tree, so it runs on a new thread rather
        // than on the main thread that calls onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener does nothing, but it must be non-null, because
                    // MediaFileObserver runs its MOVED_TO copy only when a listener is set.
                    statusObserver = new MediaFileObserver(NewfileReciever.this, Environment.getExternalStorageDirectory() + path, new MediaFileObserver.OnFileEventListener() {
                        @Override
                        public void onFileEvent(int event, File file) {
                        }


                    });
                    statusObserver.startWatching();
                } catch (Exception e) {
                    statusObserver = null;
                    onStartCommand(intent, flags, startID);
                }
            }
        }).start();
    }

    private void startVoiceNotesWatcher(final String path, final Intent intent, final int flags, final int startID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same start-and-retry pattern as startStatusWatcher, for the voice notes
                    // folder.
                    voiceNotesObserver = new MediaFileObserver(NewfileReciever.this, Environment.getExternalStorageDirectory() + path, new MediaFileObserver.OnFileEventListener() {
                        @Override
                        public void onFileEvent(int event, File file) {
                        }
                    });
                    voiceNotesObserver.startWatching();
                } catch (Exception e) {
                    voiceNotesObserver = null;
                    onStartCommand(intent, flags, startID);
                }
            }
        }).start();
    }

    private void startBusinessStatusWatcher(final String path, final Intent intent, final int flags, final int startID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same start-and-retry pattern, for the Business statuses folder.
                    businessStatusObserver = new MediaFileObserver(NewfileReciever.this, Environment.getExternalStorageDirectory() + path, new MediaFileObserver.OnFileEventListener() {
                        @Override
                        public void onFileEvent(int event, File file) {
                        }

                    });
                    businessStatusObserver.startWatching();
                } catch (Exception e) {
                    businessStatusObserver = null;
                    onStartCommand(intent, flags, startID);
                }
            }
        }).start();
    }

    private void startBusinessVoiceNotesWatcher(final String path, final Intent intent, final int flags, final int startID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same start-and-retry pattern, for the Business voice notes folder.
                    businessVoiceNotesObserver = new MediaFileObserver(NewfileReciever.this, Environment.getExternalStorageDirectory() + path, new MediaFileObserver.OnFileEventListener() {
                        @Override
                        public void onFileEvent(int event, File file) {
                        }

                    });
                    businessVoiceNotesObserver.startWatching();
                } catch (Exception e) {
                    businessVoiceNotesObserver = null;
                    onStartCommand(intent, flags, startID);
                }
            }
        }).start();
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Below Android 8 the service is not made foreground and notificationManager stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            startForeground(99988303, buildForegroundNotification());
        }

    }

    @Override
    public void onDestroy() {
        // Only observers that finished building are non-null, and stopping one stops its whole
        // tree of child observers.
        for (MediaFileObserver observer : new MediaFileObserver[]{voiceNotesObserver, statusObserver,
                businessVoiceNotesObserver, businessStatusObserver}) {
            if (observer != null) observer.stopWatching();
        }
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startID) {

        super.onStartCommand(intent, flags, startID);
        // Below Android 10 both roots stay empty, so the statuses folder resolves to external
        // storage plus /WhatsApp/Media/.Statuses, and the Business folders get the
        // com.whatsapp.w4b prefix only from Android 10 on.
        String whatsappRoot1 = "";
        String whatsappRoot2 = "";
        // From Android 10 on, WhatsApp keeps its media under Android/media
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            whatsappRoot1 = "/Android/media/com.whatsapp";
            whatsappRoot2 = "/Android/media/com.whatsapp.w4b";
        }

        // The null checks let repeated start commands, including retries from a failed watcher,
        // skip the watchers already built.
        if (voiceNotesObserver == null)
            startVoiceNotesWatcher(whatsappRoot1 + "/WhatsApp/Media/WhatsApp Voice Notes", intent, flags, startID);
        if (statusObserver == null) {
            startStatusWatcher(whatsappRoot1 + "/WhatsApp/Media/.Statuses", intent, flags, startID);
        }
        if (businessVoiceNotesObserver == null)
            startBusinessVoiceNotesWatcher(whatsappRoot2 + "/WhatsApp Business/Media/WhatsApp Business Voice Notes", intent, flags, startID);
        if (businessStatusObserver == null) {
            startBusinessStatusWatcher(whatsappRoot2 + "/WhatsApp Business/Media/.Statuses", intent, flags, startID);
        }

        // START_STICKY asks the system to recreate the service after killing it, and
        // onStartCommand may then receive a null intent.
        return Service.START_STICKY;
    }


    @Override

    public void onTaskRemoved(Intent rootIntent) {

        //app swiped out of list

        Intent restartService = new Intent(getApplicationContext(), NewfileReciever.class);
        // Request code 1 and FLAG_ONE_SHOT give a single-use PendingIntent that starts this
        // service again.
        PendingIntent restartServicePI = PendingIntent.getService(this, 1, restartService, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        //Restart the service once it has been killed


        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP fires 5000 ms from now even if the device is asleep.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, restartServicePI);

        super.onTaskRemoved(rootIntent);

    }

    /**
     * Returning null makes the service start-only, so no client can bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }


}
