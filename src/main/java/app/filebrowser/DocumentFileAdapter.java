/*
 * Supplies rows for a list of document files. Each row gets an icon chosen from the file
 * extension, the file name, and a check mark when selected. Selection is kept as a list of row
 * positions: toggleSelection and selectAll change it and return it, and setFiles swaps in new data
 * and clears it. The list view sees the cached count rather than files itself.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xcoders.whatsdelete.bussiness.R;

public class DocumentFileAdapter extends BaseAdapter
{
    private List<Integer> selectedPositions=new ArrayList<>();
    private ArrayList<File> files ;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Copied from files.size() only at construction and in refresh, so the caller must use
     * setFiles for list changes to show.
     */
    private int count;

    public DocumentFileAdapter(Context context, ArrayList<File> files)
    {
        this.context = context;
        this.files = files;
        inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
    @Override
    @SuppressLint("InflateParams")
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // Recycled row views are reused; the layout is inflated only when none is supplied.
        if(view == null)
        {
            view = inflater.inflate(R.layout.rowfordocumentactivity, null);
        }
        ImageView imageView = view.findViewById(R.id.imageviewforsc);
        RelativeLayout iv_hidden = view.findViewById(R.id.rl_hidden_eye);
        TextView textView=view.findViewById(R.id.txt_file_name);
        ImageView iv_selection=view.findViewById(R.id.iv_selection);

        // Visibility is set in both branches because a recycled view may still carry the previous
        // row's check mark.
        if (selectedPositions.contains(i))
        {
            iv_selection.setVisibility(View.VISIBLE);
        }
        else
        {
            iv_selection.setVisibility(View.GONE);
        }
        try
        {
            String fileName =files.get(i).getName();
            // With no dot, lastIndexOf returns -1 and the whole name becomes the extension, so
            // "README" matches no case and gets the generic icon. Checks use contains and run in
            // order, first match wins; a plain .doc name does not contain "docx" and also falls to
            // the generic icon.
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (extension.contains("pdf")) {
                imageView.setImageResource(R.drawable.bali_pdf);
                textView.setText("PDF");
            } else if (extension.contains("docx")) {
                imageView.setImageResource(R.drawable.bali_doc);
                textView.setText("DOC");
            } else if (extension.contains("zip")) {
                imageView.setImageResource(R.drawable.bali_zip);
                textView.setText("ZIP");
            }
            else if (extension.contains("rar")) {
                imageView.setImageResource(R.drawable.bali_rar);
                textView.setText("RAR");
            }
            else if (extension.contains("apk")) {
                imageView.setImageResource(R.drawable.bali_apk);
                textView.setText("APK");
            }
            else
            {
                imageView.setImageResource(R.drawable.bali_file);
                textView.setText("OTHER");
            }


            // Replaces the type label set above, so the row ends up showing the full file name.
            textView.setText(files.get(i).getName());


        }
        catch (Exception ex){
            Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    public List<Integer> toggleSelection(int pos)
    {
        if (selectedPositions.contains(pos))
        {
            // indexOf then remove(int) removes the value; remove(pos) alone would bind to
            // remove(int) and drop whatever sits at index pos.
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
        // Old positions would point into the previous list, so selection is cleared along with the
        // new data.
        selectedPositions=new ArrayList<>();
        refresh();
    }

    public List<Integer> selectAll()
    {
        // Builds a fresh list of 0 to count-1, so lists returned earlier no longer follow later
        // toggles.
        selectedPositions=new ArrayList<>();

        for(int selectAllPosition=0;selectAllPosition<getCount();selectAllPosition++)
        {
            selectedPositions.add(selectAllPosition);
        }
        notifyDataSetChanged();

        return selectedPositions;
    }
}
