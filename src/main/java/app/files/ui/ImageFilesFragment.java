/*
 * A FilesPage over the image folders, shown in a GridView through a GridFileAdapter. A tap hands
 * the whole list and the tapped position to ImageViewerActivity.open. When that call completes,
 * its message is toasted and the folders are scanned again. Long presses use bindSelection with
 * the adapter's selection methods.
 */
package app.files.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import app.callbacks.OperationCallback;
import app.filebrowser.GridFileAdapter;
import app.storage.StoragePaths;

import mibevan.whatsdelete.bussiness.AppActivities.ImageViewerActivity;

import java.io.File;
import java.util.ArrayList;

import xcoders.whatsdelete.bussiness.R;

/**
 * Grid of the recovered images, visible and hidden; a tap opens the viewer, a long press starts
 * select / share / delete.
 */
public class ImageFilesFragment extends FilesPage {

    private GridFileAdapter fileAdapter;

    public ImageFilesFragment() {
        super(StoragePaths.imagesDir, StoragePaths.hiddenImagesDir);
    }

    @Override
    protected int layoutId() {
        return R.layout.screen_grid_page;
    }

    @Override
    protected void bindList(View view) {
        GridView gridView = view.findViewById(R.id.grid_view);
        // Built on the empty list before the first scan; showFiles replaces the adapter's files
        // later.
        gridView.setAdapter(fileAdapter = new GridFileAdapter(hostContext, files, 2));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Captured at tap time so the callback toasts with this context.
                final Context context = hostContext;
                // The viewer's message is toasted and the folders rescanned afterwards.
                ImageViewerActivity.open(context, files, position, new OperationCallback() {
                    @Override
                    public void onComplete(boolean failed, String msg) {
                        // Runs on every completion, failed or not, so changes made in the viewer
                        // show up here after the rescan.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        loadFiles();
                    }
                });
            }
        });
        bindSelection(gridView, fileAdapter::toggleSelection, fileAdapter::selectAll);
    }

    @Override
    protected void showFiles(ArrayList<File> files) {
        fileAdapter.setFiles(files);
    }
}
