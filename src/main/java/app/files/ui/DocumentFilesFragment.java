/*
 * A FilesPage over the document folders, shown in a ListView. FilesPage scans the folders and
 * passes each result to showFiles, which hands it to the DocumentFileAdapter. A tap opens the file
 * with a view intent whose type comes from the file's extension. Long presses go through
 * bindSelection, using the adapter's selection methods.
 */
package app.files.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.filebrowser.DocumentFileAdapter;
import app.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import xcoders.whatsdelete.bussiness.R;

/**
 * List of the recovered documents, visible and hidden; a tap opens one in another app, a long
 * press starts select / share / delete.
 */
public class DocumentFilesFragment extends FilesPage {

    private DocumentFileAdapter fileAdapter;

    public DocumentFilesFragment() {
        super(StoragePaths.documentsDir, StoragePaths.hiddenDocumentsDir);
    }

    @Override
    protected int layoutId() {
        return R.layout.screen_document_page;
    }

    @Override
    protected void bindList(View view) {
        ListView listView = view.findViewById(R.id.list_view);
        // Built over the list that is still empty before the first scan; later scans arrive
        // through showFiles.
        listView.setAdapter(fileAdapter = new DocumentFileAdapter(hostContext, files));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // files is read when the tap happens, so the position refers to the latest scan.
                openDocument(files.get(position));
            }
        });
        bindSelection(listView, fileAdapter::toggleSelection, fileAdapter::selectAll);
    }

    @Override
    protected void showFiles(ArrayList<File> files) {
        fileAdapter.setFiles(files);
    }

    private void openDocument(File file) {
        String name = file.getName();
        // lastIndexOf returns -1 for a name without a dot, so the whole name is then looked up as
        // the extension.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(providerUri(hostContext, file), type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(hostContext, "No app found to open this file", Toast.LENGTH_SHORT).show();
        }
    }
}
