package app.files.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.callbacks.ListCallback;
import app.callbacks.OperationCallback;
import app.util.FileScanner;
import utils.ChatMediaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import xcoders.whatsdelete.bussiness.R;

/**
 * Base of the image, voice-note, audio and document pages: scans a folder and its hidden twin
 * when the page is shown, shows the empty-state text, and gives list and grid pages the
 * select / share / delete action mode of the video page. The pager may call setUserVisibleHint
 * before the view exists; the load then waits for onViewCreated.
 */
public abstract class FilesPage extends Fragment {

    protected ArrayList<File> files = new ArrayList<>();
    protected Context hostContext;
    private ProgressBar progressBar;
    private TextView emptyText;
    private List<Integer> selectedPositions = new ArrayList<>();
    private ActionMode actionMode;
    private final File folder;
    private final File hiddenFolder;

    protected FilesPage(File folder, File hiddenFolder) {
        this.folder = folder;
        this.hiddenFolder = hiddenFolder;
    }

    protected abstract int layoutId();

    /** Finds the list view in the page's layout and sets its adapter. */
    protected abstract void bindList(View view);

    /** Hands a fresh scan to the adapter. */
    protected abstract void showFiles(ArrayList<File> files);

    /** Called when the page is hidden. */
    protected void onHidden() {
        finishActionMode();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() == null) return;
        if (isVisibleToUser) loadFiles();
        else onHidden();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostContext = getContext();
        View v = inflater.inflate(layoutId(), container, false);
        progressBar = v.findViewById(R.id.progressbar);
        emptyText = v.findViewById(R.id.tv_nofile_details);
        bindList(v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A visible hint that came before the view is honoured here.
        if (getUserVisibleHint()) loadFiles();
    }

    protected void loadFiles() {
        if (hostContext == null) return;
        progressBar.setVisibility(View.VISIBLE);
        FileScanner.scanFiles(hostContext, folder.getAbsolutePath(), hiddenFolder.getAbsolutePath(), new ListCallback() {
            @Override
            public void onComplete(boolean failed, ArrayList<File> filesList) {
                // The view may be gone by the time the scan ends.
                if (getView() == null) return;
                files = filesList;
                showFiles(files);
                ChatMediaHelper.updateEmptyView(files.size(), emptyText);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Long press starts a multi-select over the list, as on the video page; the adapter keeps the
     * checked positions and hands them back.
     */
    protected void bindSelection(AbsListView list, final IntFunction<List<Integer>> toggleSelection,
                                 final Supplier<List<Integer>> selectAll) {
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                selectedPositions = toggleSelection.apply(position);
                mode.setTitle("" + selectedPositions.size());
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.select_all) {
                    selectedPositions = selectAll.get();
                    mode.setTitle("" + selectedPositions.size());
                } else if (id == R.id.share) {
                    shareSelectedFiles();
                } else if (id == R.id.delete) {
                    confirmDelete();
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
                // Redraws the list without marks; the adapter's selection restarts empty.
                showFiles(files);
            }
        });
    }

    private void shareSelectedFiles() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File f : getSelectedFiles()) {
            uris.add(providerUri(hostContext, f));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.putExtra(Intent.EXTRA_TEXT, ChatMediaHelper.getShareText());
        shareIntent.setType("*/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        hostContext.startActivity(Intent.createChooser(shareIntent, "Share files to.."));
        finishActionMode();
    }

    private void confirmDelete() {
        // The files are gathered before the selection closes; only the positive button deletes.
        final ArrayList<File> selected = getSelectedFiles();
        ChatMediaHelper.showConfirmDialog(hostContext, "Confirm!", "Are you sure to delete selected files?",
                "DELETE", "CANCEL", true, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE)
                            ChatMediaHelper.deleteFiles(hostContext, selected, new OperationCallback() {
                                @Override
                                public void onComplete(boolean failed, String message) {
                                    loadFiles();
                                }
                            });
                        finishActionMode();
                    }
                });
    }

    private ArrayList<File> getSelectedFiles() {
        ArrayList<File> selected = new ArrayList<>();
        for (int pos : selectedPositions) {
            if (pos < files.size()) selected.add(files.get(pos));
        }
        return selected;
    }

    private void finishActionMode() {
        if (actionMode != null) actionMode.finish();
    }

    /** The content uri of the app's file provider for a file. */
    public static Uri providerUri(Context context, File file) {
        return FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".my.package.name.provider", file);
    }
}
