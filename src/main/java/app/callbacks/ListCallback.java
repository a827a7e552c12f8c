/*
 * Callback that receives a file list when a job ends, with a failure flag.
 */
package app.callbacks;

import java.io.File;
import java.util.ArrayList;

public interface ListCallback {
    void onComplete(boolean failed, ArrayList<File> files);
}
