/*
 * Supplies grid cells showing thumbnails that Glide loads from the files, with an optional play
 * badge, a selection check mark and an eye icon for files in the hidden app folder. Selection is
 * kept as row positions; toggleSelection and selectAll return that list, and setFiles replaces the
 * data, clears selection and refreshes the cached count.
 */
package app.filebrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xcoders.whatsdelete.bussiness.R;

public class GridFileAdapter extends BaseAdapter
{
    private List<Integer> selectedPositions=new ArrayList<>();
    private ArrayList<File> files ;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Picks the play badge: 1 shows it on every cell, 3 only on names containing ".mp4"; any other
     * value never touches the badge, so it keeps whatever the layout or a recycled cell last set.
     */
    private int mode;
    private int count;

    public GridFileAdapter(Context context, ArrayList<File> files,int mode)
    {
        this.context = context;
        this.files = files;
        this.mode=mode;
        inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Cached size the grid reads through getCount; it changes only here and in refresh.
         count = files.size();
        Log.e("FilesListSize",""+count);
    }

    private void refresh()
    {
         count = files.size();
        notifyDataSetChanged();
    }
    @Override
    public int getCount()
    {
        return this.count;
    }
    @Override
    public File getItem(int i)
    {
        return files.get(i);
    }
    @Override
    public long getItemId(int i)
    {
        return 0;
    }
    @Override
    @SuppressLint("InflateParams")
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        if(view == null)
        {
            view = inflater.inflate(R.layout.grid_view_item, null);
        }
        ImageView imageView = view.findViewById(R.id.iv_grid);
        ImageView playButton = view.findViewById(R.id.iv_grid_play);
        ImageView iv_selection=view.findViewById(R.id.iv_selection);
        ImageView iv_hidden_eye = view.findViewById(R.id.iv_hidden_eye);

        // Set in both branches because a recycled cell may still show the previous cell's check
        // mark.
        if (selectedPositions.contains(i))
        {
            iv_selection.setVisibility(View.VISIBLE);
        }
        else
        {
            iv_selection.setVisibility(View.GONE);
        }

        if(mode==1)
        {
            playButton.setVisibility(View.VISIBLE);
        }
        else if(mode==3)
        {
            if(files.get(i).getName().contains(".mp4"))
            {
                playButton.setVisibility(View.VISIBLE);
            }
            else
            {
                playButton.setVisibility(View.GONE);
            }
        }

        // Substring match on the full path marks files inside the hidden folder.
        if (files.get(i).getPath().contains("/WhatsDelete WB/.WhatsDelete WB"))
        {
            iv_hidden_eye.setVisibility(View.VISIBLE);
        }
        else
        {
            iv_hidden_eye.setVisibility(View.GONE);
        }

        // Glide decodes off the main thread and replaces any earlier request on this view, so a
        // recycled cell does not keep the old thumbnail.
        Glide.with(context).load(files.get(i)).into(imageView);
        return view;
    }

    public List<Integer> toggleSelection(int pos)
    {
        if (selectedPositions.contains(pos))
        {
            // indexOf then remove(int) removes the value; remove(pos) alone would bind to
            // remove(int) and drop the element at index pos.
            selectedPositions.remove(selectedPositions.indexOf(pos));
        }
        else
        {
            selectedPositions.add(pos);
        }
        notifyDataSetChanged();
        return selectedPositions;
    }

    public void setFiles(ArrayList<File> files)
    {
        this.files = files;
        // Positions refer to the previous list, so selection resets with the new data.
        selectedPositions=new ArrayList<>();
        refresh();
    }

    public List<Integer> selectAll()
    {
        // A fresh list of 0 to count-1, so lists returned earlier no longer change.
        selectedPositions=new ArrayList<>();

        for(int selectAllPosition=0;selectAllPosition<getCount();selectAllPosition++)
        {
            selectedPositions.add(selectAllPosition);
        }
        notifyDataSetChanged();

        return selectedPositions;
    }
}
