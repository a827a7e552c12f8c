package mibevan.whatsdelete.bussiness.BroadcastClasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.storage.StoragePaths;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import utils.AppConstants;

/**
 * On Android 10 and later, moves what the old root folder holds into the base folder and removes
 * the old folder, so later ticks find nothing to do.
 */
public class MoveDataReceiver extends BroadcastReceiver {

    private static boolean moving = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (moving || !StoragePaths.rootDir.exists()) return;
        moving = true;
        final PendingResult result = goAsync();
        new Thread(() -> {
            try {
                File[] children = StoragePaths.rootDir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        FileUtils.copyToDirectory(child, StoragePaths.baseDir);
                    }
                }
                FileUtils.deleteDirectory(StoragePaths.rootDir);
            } catch (IOException e) {
                Log.e(AppConstants.LOG_TAG, "Moving data failed: " + e.getMessage());
            } finally {
                moving = false;
                result.finish();
            }
        }).start();
    }
}
