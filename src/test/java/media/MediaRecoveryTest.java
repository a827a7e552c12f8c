/*
 * Tests of media recovery. A WhatsApp-path file is written and announced with a media scan
 * broadcast handed straight to the manifest's receiver. Each test then waits for the copy under
 * StoragePaths. Preference switches choose copying, hiding, moving or skipping. Further cases
 * cover a context that refuses foreground service starts, the voice-note watcher inside
 * NewfileReciever, MediaFileObserver picking up a new subfolder, and moving old data out of
 * rootDir.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ForegroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;

import app.storage.StoragePaths;

import mibevan.whatsdelete.bussiness.BackgroundService.MediaFileObserver;
import mibevan.whatsdelete.bussiness.BackgroundService.NewfileReciever;
import mibevan.whatsdelete.bussiness.NotiService.NotiService_Sticky;

import org.junit.Test;
import screens.ScreenTestSupport;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MediaRecoveryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The polling is left to ScreenTestSupport.waitFor, and its false result becomes a test
        // failure.
        assertTrue("condition not met in time", ScreenTestSupport.waitFor(condition));
    }

    static File write(File file) throws IOException {
        // The file is written through ScreenTestSupport.put into its parent folder with the
        // current time.
        return ScreenTestSupport.put(file.getParentFile(), file.getName(), System.currentTimeMillis());
    }

    private void setSwitch(String prefs, String key, boolean value) {
        app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    private File scanWhatsAppImage(String name) throws Exception {
        return scanWhatsAppFile(app, "WhatsApp Images/" + name);
    }

    /**
     * The context is passed on to the receiver, so a test can supply one whose foreground service
     * start fails.
     */
    private File scanWhatsAppFile(Context context, String path) throws Exception {
        File source = write(new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/" + path));
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(source));
        // Robolectric registers the manifest's receivers by action alone, so a broadcast with a file
        // uri matches none of them; the scan goes to the receiver the manifest registered.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(scan.getAction())) {
                // onReceive runs directly on the test thread with the given context.
                wrapper.getBroadcastReceiver().onReceive(context, scan);
            }
        }
        return source;
    }

    @Test
    public void scannedWhatsAppImageIsCopiedMovedOrHiddenPerTheSwitches() throws Exception {
        File copied = scanWhatsAppImage("copy.jpg");
        waitFor(() -> new File(StoragePaths.imagesDir, "copy.jpg").exists());
        // With no switches set, the image is copied and the source stays.
        assertTrue(copied.exists());

        // The hide switch sends the copy to the hidden images folder and not to the visible one.
        setSwitch("btnhidedata", "checked8", true);
        scanWhatsAppImage("hidden.jpg");
        waitFor(() -> new File(StoragePaths.hiddenImagesDir, "hidden.jpg").exists());
        assertFalse(new File(StoragePaths.imagesDir, "hidden.jpg").exists());

        // With checked7 set, the file is expected in imagesDir and the source removed, so it is
        // moved.
        setSwitch("btncheckbox", "checked7", true);
        File moved = scanWhatsAppImage("moved.jpg");
        waitFor(() -> new File(StoragePaths.imagesDir, "moved.jpg").exists() && !moved.exists());
    }

    @Test
    public void scanIsHandledWhenTheWatcherServiceMayNotStart() throws Exception {
        // From Android 12 on, a foreground service may not be started from the background.
        Context refusing = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new ForegroundServiceStartNotAllowedException("started from the background");
            }
        };
        scanWhatsAppFile(refusing, "WhatsApp Images/late.jpg");
        waitFor(() -> new File(StoragePaths.imagesDir, "late.jpg").exists());
    }

    @Test
    public void imageSwitchOffRecoversNothing() throws Exception {
        setSwitch("btnimage", "checked1", false);
        scanWhatsAppImage("off.jpg");
        // The document is scanned after the image, so once its copy exists the earlier image would
        // have been handled too; only then is its absence checked.
        scanWhatsAppFile(app, "WhatsApp Documents/after.pdf");
        waitFor(() -> new File(StoragePaths.documentsDir, "after.pdf").exists());
        assertFalse(new File(StoragePaths.imagesDir, "off.jpg").exists());
    }

    @Test
    public void voiceNoteMovedIntoWatchedFolderIsCopiedByTheServiceWatcher() throws Exception {
        File media = new File(Environment.getExternalStorageDirectory(), "Android/media");
        File watched = new File(media, "com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes");
        // The service watches four folders; as on a device, they exist before it starts.
        for (String path : new String[]{"com.whatsapp/WhatsApp/Media/.Statuses",
                "com.whatsapp.w4b/WhatsApp Business/Media/WhatsApp Business Voice Notes",
                "com.whatsapp.w4b/WhatsApp Business/Media/.Statuses"}) {
            // The other three watched folders are created before the service starts, as on a
            // device.
            new File(media, path).mkdirs();
        }
        watched.mkdirs();
        NewfileReciever service = Robolectric.buildService(NewfileReciever.class).create().startCommand(0, 1).get();
        // The observer field is set after the start command returns, so it is awaited and then
        // read through reflection.
        waitFor(() -> ReflectionHelpers.getField(service, "voiceNotesObserver") != null);
        MediaFileObserver observer = ReflectionHelpers.getField(service, "voiceNotesObserver");

        write(new File(watched, "PTT-1.opus"));
        // Robolectric's folder watching reports no moves, so the move is delivered as the system would.
        observer.onEvent(FileObserver.MOVED_TO, "PTT-1.opus");
        waitFor(() -> new File(StoragePaths.voiceNotesDir, "PTT-1.opus").exists());

        // With the hide switch set, the next voice note goes to the hidden voice notes folder.
        setSwitch("btnhidedata", "checked8", true);
        write(new File(watched, "PTT-2.opus"));
        observer.onEvent(FileObserver.MOVED_TO, "PTT-2.opus");
        waitFor(() -> new File(StoragePaths.hiddenVoiceNotesDir, "PTT-2.opus").exists());
    }

    @Test
    public void observerWatchesASubfolderCreatedAfterItStarted() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "watched");
        root.mkdirs();
        // A thread-safe list, since the callback can run on the observer's thread while the test
        // reads it.
        List<File> seen = new CopyOnWriteArrayList<>();
        MediaFileObserver observer = new MediaFileObserver(app, root.getPath(), (event, file) -> seen.add(file));
        observer.startWatching();
        try {
            File sub = new File(root, "sub");
            sub.mkdirs();
            // The new subfolder is reported first, and then a file inside it, which shows that a
            // watch was added on it.
            waitFor(() -> seen.contains(sub));
            File inSub = write(new File(sub, "a.opus"));
            waitFor(() -> seen.contains(inSub));
        } finally {
            // Stopping in finally ends the watching even when a wait fails.
            observer.stopWatching();
        }
    }

    @Test
    public void oldDataUnderRootIsMovedIntoTheBaseFolder() throws Exception {
        File oldImage = write(new File(StoragePaths.rootDir, "WhatsDelete WB Images/old.jpg"));
        File oldIcon = write(new File(StoragePaths.rootDir, ".cache/Alice.png"));
        Robolectric.buildService(NotiService_Sticky.class).create();
        // Creating the listener service moves the old icon cache into iconCacheDir and removes the
        // old folder.
        waitFor(() -> !oldIcon.getParentFile().exists());
        assertTrue(new File(StoragePaths.iconCacheDir, "Alice.png").exists());

        // The broadcast moves the remaining old folders, and rootDir is then removed.
        app.sendBroadcast(new Intent("xcoders.whatsdelete.bussiness.MOVE_DATA_NOW"));
        waitFor(() -> !StoragePaths.rootDir.exists());
        // The moved image keeps the content that write() gave it, three bytes long.
        assertEquals(3, new File(StoragePaths.imagesDir, "old.jpg").length());
        assertFalse(oldImage.exists());
    }
}
