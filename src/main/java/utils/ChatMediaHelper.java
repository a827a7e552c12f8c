package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.callbacks.OperationCallback;

import java.io.File;
import java.util.List;

/**
 * Helpers shared by the service, the receivers and the file pages.
 */
public class ChatMediaHelper {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Creates both folders when missing and has the media store index the visible folder's files;
     * the hidden folder's files stay out of it.
     */
    public static void syncFolder(File folder, File hiddenFolder) {
        if (!folder.exists()) folder.mkdirs();
        if (!hiddenFolder.exists()) hiddenFolder.mkdirs();
        File[] files = folder.listFiles();
        if (files == null || appContext == null) return;
        for (File file : files) {
            if (file.isFile()) {
                appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        }
    }

    /**
     * The purchase state kept in the app's preferences; "NotPurchased" when none was stored.
     */
    public static String getPurchaseState(Context context) {
        return context.getSharedPreferences("purchase", Context.MODE_PRIVATE).getString("state", "NotPurchased");
    }

    public static void updateEmptyView(int count, TextView emptyView) {
        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    public static String getShareText() {
        return "Shared from my recovered WhatsApp media";
    }

    public static void showConfirmDialog(Context context, String title, String message, String positive, String negative,
                                         boolean cancelable, boolean cancelOnTouchOutside, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, listener)
                .create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    /**
     * Deletes each file off the main thread, tells the media scanner, and reports on the main
     * thread; failed is true when any file could not be deleted.
     */
    public static void deleteFiles(Context context, List<File> files, OperationCallback callback) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            int failures = 0;
            for (File file : files) {
                if (!file.delete()) {
                    failures++;
                }
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
            final boolean failed = failures > 0;
            final String message = failed ? failures + " file(s) could not be deleted" : files.size() + " file(s) deleted";
            new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(failed, message));
        }).start();
    }
}
