/*
 * Builds one pager page per file of the given list, in list order. Each page loads the file with
 * Glide into its image view. A file whose lowercased name ends in a known video ending also shows
 * the play mark, and a tap on it sends an ACTION_VIEW intent. The page view itself is the pager's
 * key object, so isViewFromObject compares by identity and destroyItem removes that view directly.
 * The list is stored as passed in, and a change followed by notifyDataSetChanged rebuilds every
 * page.
 */
package adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import app.files.ui.FilesPage;

import java.io.File;
import java.util.List;
import java.util.Locale;

import xcoders.whatsdelete.bussiness.R;

/**
 * The viewer's pages, one a file. An image is shown as it is; a video shows its frame and a play
 * mark, and a tap opens it in a player app.
 */
public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Compared against the lowercased file name, so "CLIP.MP4" matches ".mp4"; any other ending,
     * such as ".avi", is shown as a plain image with no play mark.
     */
    private static final String[] VIDEO_ENDINGS = {".mp4", ".3gp", ".mkv", ".webm"};

    private final Context context;
    private final List<File> files;

    public ImagePagerAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false because addView below attaches it; adding a view that
        // already has a parent would throw.
        View page = LayoutInflater.from(context).inflate(R.layout.screen_image_page, container, false);
        ImageView imageView = page.findViewById(R.id.iv_page_image);
        ImageView playMark = page.findViewById(R.id.iv_page_play);
        // Final so the click listener can capture it; position runs from 0 to getCount() - 1.
        final File file = files.get(position);
        // Glide decodes a frame when the file is a video.
        Glide.with(context).load(file).into(imageView);
        if (isVideo(file)) {
            playMark.setVisibility(View.VISIBLE);
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(file);
                }
            });
        } else {
            playMark.setVisibility(View.GONE);
        }
        // The adapter, not the pager, adds the page, so destroyItem must remove this same view.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the page view that instantiateItem returned.
        container.removeView((View) object);
    }

    /** Every page is rebuilt on notifyDataSetChanged, since a delete shifts the files. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    private static boolean isVideo(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String ending : VIDEO_ENDINGS) {
            if (name.endsWith(ending)) return true;
        }
        return false;
    }

    private void playVideo(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A content uri from the app's file provider is passed rather than a file path, and the
        // read-grant flag lets the player app open it.
        intent.setDataAndType(FilesPage.providerUri(context, file), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app found to play this video", Toast.LENGTH_SHORT).show();
        }
    }
}
