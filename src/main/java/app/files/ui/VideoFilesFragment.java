/*
 * Shows the video folders in a grid whose adapter, list and selection all go through one field,
 * files. onCreateView stores the context and builds the grid. loadFiles has FileScanner scan both
 * video folders, and its callback replaces files, updates the adapter, the empty-state text and
 * the progress bar. A tap normally opens ImageViewerActivity, but every third tap is diverted by a
 * counter in preferences. That counter shares its file and key with StatusFilesFragment, so taps
 * in either grid count toward it. A long press begins a modal selection whose positions are mapped
 * back to files for sharing or deleting.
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
 * Grid of video files scanned from the visible and hidden video folders, with long-press
 * multi-select for sharing and deleting.
 */
public class VideoFilesFragment extends Fragment {

    ProgressBar progressBar;
    private GridFileAdapter fileAdapter;
    /**
     * Each scan swaps this list for a new one, and the viewer and the selection positions both
     * index into it.
     */
    private ArrayList<File> files = new ArrayList<>();
    /**
     * Set during action mode from the list of positions the adapter returns, and null before the
     * first check.
     */
    private List<Integer> selectedPositions;
    /**
     * The mode the grid created last, kept so it can be closed after share, delete or hiding.
     */
    private ActionMode actionMode;
    Context hostContext;
    private TextView emptyText;

    /**
     * These hold the position of a tap that the counter kept from opening the viewer.
     */
    private boolean itemClicked = false;
    private int clickedPosition = -1;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A reload happens both when shown and when hidden. When hidden, an open selection is also
        // closed, since its positions refer to the old list. A null hostContext means no view yet,
        // and nothing is loaded.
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
        // Stored before setupGrid because the grid, the scan and the counter all need it, and a
        // non-null value tells setUserVisibleHint that a view exists.
        hostContext = getContext();
        View v = inflater.inflate(R.layout.fragment_video,container,false);
        setupGrid(v,hostContext);
        return v;
    }

    private void setupGrid(View v,final Context context){
        progressBar = v.findViewById(R.id.progressbar);
        emptyText = v.findViewById(R.id.tv_nofile_details);
        GridView gridView = v.findViewById(R.id.grid_view);
        // The adapter starts on the current, possibly empty, list and is kept so later scans can
        // pass it their results.
        gridView.setAdapter(fileAdapter = new GridFileAdapter(context,files, 1));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A trace: at a stored 0, this tap writes 1 and opens the viewer, and so does the
                // next one at 2. The third writes 3, matches, records the position and resets the
                // count to 0 without opening anything. The read sees the write at once because
                // apply() updates memory before disk.
                incrementClickCount();
                if(getClickCount()==3) {
                    itemClicked = true;
                    clickedPosition = position;
                    resetClickCount();
                } else{
                    // The whole list and the tapped index go to the viewer. Its reply is toasted
                    // and the folders are rescanned.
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
        // A long press checks the item and starts the action mode handled by the listener below.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            int selectedCount = 0;

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The adapter tracks the checked items and returns every selected position, and
                // the title shows their count.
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
                // False means the menu needs no update.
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
                // Each item counts as handled. Select all keeps the mode open, and share and
                // delete end it themselves.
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

        // The callback uses fileAdapter directly, relying on loadFiles running only after
        // setupGrid has built the adapter.
        FileScanner.scanFiles(hostContext, StoragePaths.videosDir.getAbsolutePath(), StoragePaths.hiddenVideosDir.getAbsolutePath(), new ListCallback() {
            @Override
            public void onComplete(boolean failed, ArrayList<File> filesList) {
                // The new list is stored before the adapter sees it, so the next tap or selection
                // indexes what the grid displays.
                files = filesList;
                fileAdapter.setFiles(files);
                // The empty-state text follows the adapter's count, so a scan that finds nothing
                // shows it.
                ChatMediaHelper.updateEmptyView(fileAdapter.getCount(), emptyText);
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    private void shareSelectedFiles(Context context){
        // The selected files are captured from the current list before the chooser opens and the
        // mode closes.
        ArrayList<File> files = getSelectedFiles();
        ArrayList<Uri> uris = new ArrayList<>();
        for(File f: files) {
            Context applicationContext = context.getApplicationContext();

            // The content URIs use the package name plus a fixed suffix as authority, which must
            // name a FileProvider declared for the app.
            Uri uri = FileProvider.getUriForFile(
                    context, applicationContext.getPackageName() + ".my.package.name.provider", f);
            uris.add( uri );
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
        shareIntent.putExtra(Intent.EXTRA_TEXT, ChatMediaHelper.getShareText());
        shareIntent.setType("*/*");
        context.startActivity(Intent.createChooser(shareIntent,"Share files to.."));
        // The selection ends as soon as the chooser is shown.
        finishActionMode();
    }

    private void confirmDelete(final Context context){
        ChatMediaHelper.showConfirmDialog(context,"Confirm!", "Are you sure to delete selected files?",
                "DELETE", "CANCEL",true, true, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only the positive button deletes. The selected files are
                                // gathered before the mode closes, and a rescan follows when
                                // deletion reports back.
                                if(i==DialogInterface.BUTTON_POSITIVE)
                                    ChatMediaHelper.deleteFiles(context, getSelectedFiles(), new OperationCallback() {
                                        @Override
                                        public void onComplete(boolean failed, String errMsg) {
                                            loadFiles();
                                        }
                                    });
                                // This runs for whichever button reaches the listener, so
                                // cancelling also clears the selection.
                                finishActionMode();
                            }
                        });
    }

    private ArrayList<File> getSelectedFiles(){
        ArrayList<File> selectedFiles = new ArrayList<>();
        // Each position is looked up in files, so the list must still be the one the selection was
        // made against.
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
        // Adds one to the stored count, which starts at 0 when the key has never been written.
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
