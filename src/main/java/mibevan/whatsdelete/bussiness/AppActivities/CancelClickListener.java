/*
 * Listener for the "No" button of the image viewer's delete prompt; it does nothing, so the dialog
 * just closes with no file change.
 */
package mibevan.whatsdelete.bussiness.AppActivities;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    final ImageViewerActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Nothing to do when "No" is clicked
    }
}
