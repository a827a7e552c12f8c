/*
 * Each grid tap or scan result passes through one shared list, files, which the adapter shows and
 * which selections index. onCreateView captures the context and builds the grid. loadFiles has
 * FileScanner scan both status folders and, in its callback, replaces files and passes the new
 * list to the adapter. A tap normally opens ImageViewerActivity, but a counter kept in preferences
 * diverts every third tap. That counter uses the same preferences file and key as
 * VideoFilesFragment, so taps in either grid advance it. Share and delete turn the adapter's
 * selected positions back into files through the current list.
 */
package app.files.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.callbacks.ListCallback;
import app.callbacks.OperationCallback;
import app.filebrowser.GridFileAdapter;
import app.storage.StoragePaths;
import utils.ChatMediaHelper;
import app.util.FileScanner;

import mibevan.whatsdelete.bussiness.AppActivities.ImageViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xcoders.whatsdelete.bussiness.R;

/**
 * Grid of status files scanned from the visible and hidden status folders, with long-press
 * multi-select for sharing and deleting.
 */
public class StatusFilesFragment extends Fragment {

    ProgressBar progressBar;
    private GridFileAdapter fileAdapter;
    /**
     * Each scan replaces this list as a whole instead of editing it, and selection positions and
     * the viewer both index whichever list is current.
     */
    private ArrayList<File> files = new ArrayList<>();
    /**
     * Filled from the adapter's replies during action mode, and null until the first item is
     * checked.
     */
    private List<Integer> selectedPositions;
    /**
     * The latest mode the grid has created, kept so that share, delete and hiding can close it.
     */
    private ActionMode actionMode;
    Context hostContext;
    private TextView emptyText;

    /**
     * These record the position of a tap that the counter diverted away from the viewer.
     */
    private boolean itemClicked = false;
    private int clickedPosition = -1;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A reload happens both when shown and when hidden. When hidden, any open selection is
        // also closed, because its positions refer to the list being replaced. A null hostContext
        // means the view has not been created yet, and nothing is loaded.
        if(hostContext==null)return;
        if(isVisibleToUser){
            loadFiles();
        }
        else{
            loadFiles();
            finishActionMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is captured first because setupGrid, the scan and the counter helpers all use it,
        // and setUserVisibleHint takes it as the sign that a view exists.
        hostContext = getContext();
        View v = inflater.inflate(R.layout.fragment_status,container,false);
        setupGrid(v,hostContext);
        return v;
    }


    private void setupGrid(View v,final Context context){
        progressBar = v.findViewById(R.id.progressbar);
        emptyText = v.findViewById(R.id.tv_nofile_details);
        GridView gridView = v.findViewById(R.id.grid_view);
        // From here on fileAdapter is non-null, and later scans pass their new lists to it through
        // setFiles.
        gridView.setAdapter(fileAdapter = new GridFileAdapter(context,files, 3));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A trace from a stored count of 2: the increment writes 3 and the read returns 3,
                // so the position is recorded, the count goes back to 0 and the viewer stays
                // closed. Counts of 0 and 1 open the viewer instead. apply() updates the in-memory
                // value at once, so the read here sees the new count.
                incrementClickCount();

                if(getClickCount()==3) {
                    itemClicked = true;
                    clickedPosition = position;
                    resetClickCount();
                } else{
                    // The viewer gets the whole list and the tapped index. When it reports back,
                    // its message is toasted and the folders are scanned again.
                    ImageViewerActivity.open(context, files, position, new OperationCallback() {
                        @Override
                        public void onComplete(boolean failed, String msg) {
                            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                            loadFiles();
                        }
                    });

                }
            }
        });
        // In modal mode a long press checks an item and starts the contextual action bar through
        // the listener below.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            int selectedCount = 0;

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The adapter owns the selection and returns every selected position. The title
                // shows their count, for example "2" after two checks.
                selectedPositions = fileAdapter.toggleSelection(position);
                mode.setTitle(""+selectedPositions.size());
                Log.e("Position",""+position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_delete_chat,menu);
                selectedCount = 0;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the framework that the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                Log.e("Position",""+menuItem.getTitle());
                int id = menuItem.getItemId();
                if(id==R.id.select_all){
                    selectedPositions = fileAdapter.selectAll();
                    actionMode.setTitle(""+selectedPositions.size());
                }
                else if(id==R.id.share){
                    shareSelectedFiles(context);
                }
                else if(id==R.id.delete){
                    confirmDelete(context);
                }
                // Every item is reported as handled. Select all leaves the mode open, while share
                // and delete close it themselves.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                if(fileAdapter!=null)
                    fileAdapter.setFiles(files);
            }
        });
    }

    private void loadFiles(){
        if(fileAdapter==null)
            progressBar.setVisibility(View.VISIBLE);
        // The visible and hidden status folders are scanned together, and whatever list arrives in
        // the callback replaces the current one.
        FileScanner.scanFiles(hostContext, StoragePaths.statusesDir.getAbsolutePath() , StoragePaths.hiddenStatusesDir.getAbsolutePath(), new ListCallback() {
            @Override
            public void onComplete(boolean failed, ArrayList<File> filesList) {
                // files is replaced before the adapter is updated, so taps and selections that
                // follow index the same list the grid shows.
                files = filesList;
                showFiles(files);
            }
        });
    }

    private void showFiles(ArrayList<File> files){
        // Before onCreateView there is no adapter or view, so the result is dropped.
        if(fileAdapter==null)return;
        fileAdapter.setFiles(files);
        ChatMediaHelper.updateEmptyView(fileAdapter.getCount(), emptyText);
        progressBar.setVisibility(View.GONE);
    }


    private void shareSelectedFiles(Context context){
        // Positions are resolved through the current list, so this must run before a rescan
        // replaces it.
        ArrayList<File> files = getSelectedFiles();
        ArrayList<Uri> uris = new ArrayList<>();
        for(File f: files) {
            Context applicationContext = context.getApplicationContext();

            // The authority is the package name plus a fixed suffix. It must match a FileProvider
            // declared for the app, or getUriForFile fails.
            Uri uri = FileProvider.getUriForFile(
                    context, applicationContext.getPackageName() + ".my.package.name.provider", f);
            uris.add( uri );
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
        shareIntent.putExtra(Intent.EXTRA_TEXT, ChatMediaHelper.getShareText());
        // A wildcard MIME type lets the chooser accept a batch of files of mixed types.
        shareIntent.setType("*/*");
        context.startActivity(Intent.createChooser(shareIntent,"Share files to.."));
        // The mode closes once the chooser is launched, not when sharing has finished.
        finishActionMode();
    }

    private void confirmDelete(final Context context){
        ChatMediaHelper.showConfirmDialog(context,"Confirm!", "Are you sure to delete selected files?",
                "DELETE", "CANCEL",true, true, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Files are deleted only for the positive button. The selection is
                                // read now, before the mode closes, and the grid is rescanned when
                                // the deletion reports back.
                                if(i == DialogInterface.BUTTON_POSITIVE)
                                    ChatMediaHelper.deleteFiles(context, getSelectedFiles(), new OperationCallback() {
                                        @Override
                                        public void onComplete(boolean failed, String errMsg) {
                                            loadFiles();
                                        }
                                    });
                                // This runs for any button that reaches the listener, so
                                // cancelling also ends the selection.
                                finishActionMode();
                            }
                        });
    }

    private ArrayList<File> getSelectedFiles(){
        ArrayList<File> selectedFiles = new ArrayList<>();
        for(int pos:selectedPositions){
            selectedFiles.add(files.get(pos));
        }
        return selectedFiles;
    }

    private void finishActionMode(){
        if(actionMode!=null)
            actionMode.finish();
    }

    private int getClickCount() {
        SharedPreferences sharedPreferences = hostContext.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("Value", 0);
    }


    private void incrementClickCount() {
        // Reads the counter, adds one and writes it back, with a default of 0 when the key has
        // never been written.
        int count = getClickCount();
        SharedPreferences sharedPreferences = hostContext.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Value", count + 1);
        editor.apply();
    }

    private void resetClickCount() {
        SharedPreferences sharedPreferences = hostContext.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Value", 0);
        editor.apply();
    }

}
