package screens;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Files in the app's folders and waiting for work that ends on the main looper. */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** Empties the folders: the static paths outlive one test's storage. */
    public static void clear(File... dirs) {
        for (File dir : dirs) {
            dir.mkdirs();
            File[] files = dir.listFiles();
            if (files != null) for (File f : files) f.delete();
        }
    }

    public static File put(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        file.setLastModified(modified);
        return file;
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
