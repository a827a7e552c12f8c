/*
 * Shows a list of image files full screen in a swipeable pager, with controls to go back, to
 * delete the shown image after a Yes/No prompt, or to share it through a chooser. Callers pass the
 * list, the start index and a completion callback through the static open method, and onCreate
 * reads them from static fields, so open must run before the activity starts. The static
 * currentPosition follows the pager, and both delete and share act on it. A successful delete
 * removes the file from disk and from the shared list, then rebuilds the pager. It also sets a
 * flag so that onBackPressed tells the callback.
 */
package mibevan.whatsdelete.bussiness.AppActivities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import adapter.ImagePagerAdapter;

import mibevan.whatsdelete.bussiness.AdsHelper.BannerAdHelper;

import java.io.File;
import java.util.List;

import utils.ChatMediaHelper;

import app.callbacks.OperationCallback;

import xcoders.whatsdelete.bussiness.R;

public class ImageViewerActivity extends AppCompatActivity {

    /**
     * Static because open passes its data through fields rather than Intent extras; each open call
     * replaces it.
     */
    private static OperationCallback callback;
    private ViewPager pager;


    /**
     * Zero-based index of the shown image, set by open and then by each page change; delete and
     * share both read it.
     */
    public static int currentPosition;

    ImagePagerAdapter adapter;
    /**
     * Same list object the caller passed in, so removals made here are seen by the caller.
     */
    public static List<File> files;
    public RelativeLayout backLayout;
    public RelativeLayout hideLayout;
    public RelativeLayout forwardLayout;
    TextView positionText;

    public RelativeLayout deleteLayout;
    public RelativeLayout textLayout;

    /**
     * Stores the arguments in static fields before starting the activity. A null context stores
     * them without starting anything, and start failures are swallowed.
     */
    public static void open(Context context, List<File> imageList, int position, OperationCallback operationCallback) {
        files = imageList;
        currentPosition = position;
        callback = operationCallback;
        if (context != null) {
            try {
                context.startActivity(new Intent(context, ImageViewerActivity.class));
            } catch (Exception e) {

            }
        }
    }

    private void hidePanel(){
        hideLayout.setVisibility(View.INVISIBLE);
    }

    private void goBack(View v){
        onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Runs on "Yes". Example with 3 files: at position 2, after removal the size is 2, which
     * equals the position, so the viewer closes. At position 0 the size becomes 2, and the pager
     * is rebuilt on index 0, which now holds the former second image, so the label reads 1/2.
     */
    private void deleteCurrent(DialogInterface dialog, int which){
        deleted=1;
        int position = currentPosition;
        File file = files.get(position);
        if(file.exists()) {
            file.delete();
            files.remove(currentPosition);
            // Asks the media scanner to rescan the deleted path so media indexes drop the removed
            // image.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            ImageViewerActivity.this.sendBroadcast(mediaScanIntent);

            sendBroadcast(new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            if(position == files.size()) {
                onBackPressed();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            else {
                // A new adapter is built because the list shrank; reusing the same index shows the
                // image that moved into the removed slot.
                adapter = new ImagePagerAdapter(ImageViewerActivity.this,files);
                pager.setAdapter(adapter);
                pager.setCurrentItem(position);

                positionText.setText(""+(position+1)+"/"+files.size());
            }
        }

    }

    private void confirmDelete(View v){

        AlertDialog.Builder alertDialogBuilder;
        // On Lollipop and newer the prompt uses the Material light alert theme; older versions get
        // the default dialog theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder
                .setMessage("Delete?")
                .setPositiveButton("Yes", this::deleteCurrent)
                .setNegativeButton("No", new CancelClickListener(this))
                .show();

    }

    /**
     * Only on Lollipop and newer does this leave fullscreen mode and paint the status bar black;
     * on older versions the window is left as it is.
     */
    public void configureStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_black));

        }
    }
    @Override
    public void onBackPressed() {
        // Also reached from goBack, and from deleteCurrent when the last image is removed, so
        // those paths report a deletion too.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // After a delete the page that opened the viewer is told once, so it rescans.
        if (deleted == 1 && callback != null) {
            deleted = 0;
            callback.onComplete(false, "File deleted");
        }
    }

    BannerAdHelper bannerAds;

    /**
     * Set to 1 after a delete and reset to 0 once the callback is told; being per instance, each
     * new viewer starts at 0.
     */
    int deleted = 0;

    private FrameLayout bannerContainer;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureStatusBar();
        setContentView(R.layout.activity_image_viewer);
        pager = findViewById(R.id.pager);
        positionText = findViewById(R.id.textviewposition);
        deleteLayout = findViewById(R.id.img_delete);
        forwardLayout = findViewById(R.id.img_farword);
        backLayout = findViewById(R.id.img_back);
        hideLayout = findViewById(R.id.hidethis);
        textLayout = findViewById(R.id.text_layout);
        // Hides the overlay panel 1.5 seconds after creation.
        new Handler().postDelayed(
                () -> hidePanel(),1500);
        bannerAds = new BannerAdHelper(this);
        bannerContainer = findViewById(R.id.f_bannerad);
        // Banner ads load only when the stored purchase state is not "Purchased".
        if (!ChatMediaHelper.getPurchaseState(this).equals("Purchased")) {
            bannerAds.loadBannerAd(bannerContainer);
        }


        textLayout.setOnClickListener(v -> onTextLayoutClick(v));

        backLayout.setOnClickListener(v -> {
            goBack(v);
        });

        // Without a list the label and adapter stay unset and the pager shows no pages.
        if (files != null) {
            positionText.setText(""+(currentPosition+1)+"/"+files.size());
            adapter = new ImagePagerAdapter(ImageViewerActivity.this, files);
            pager.setAdapter(adapter);
        }

        pager.setCurrentItem(currentPosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The label shows one-based position over total; for example, index 4 of 10 files
                // reads 5/10. Exceptions thrown here are ignored.
                try {
                    positionText.setText("" + (position + 1) + "/" + files.size());
                } catch (Exception e) {

                }
                // Stored in the static field so that delete and share act on the page now shown.
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        deleteLayout.setOnClickListener(v -> {
            confirmDelete(v);
        });

        forwardLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {
                // Builds and launches the share Intent from the task's background method; the
                // chooser lists apps that accept an image stream.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        File file = files.get(currentPosition);
                        // Content URI from the FileProvider authority, made of the package name
                        // plus a fixed suffix, which must match the provider the app declares. The
                        // flag below lets the receiving app read it.
                        Uri uri = FileProvider.getUriForFile(ImageViewerActivity.this,
                                ImageViewerActivity.this.getApplicationContext()
                                        .getPackageName() + ".my.package.name.provider", file);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            ImageViewerActivity.this.startActivity(Intent.createChooser(shareIntent, "Share File"));
                        } catch (Exception e) {

                        }
                        return null;
                    }
                }.execute();
            }
        });



    }
    /**
     * Empty, so taps on the text layout have no effect.
     */
    private static void onTextLayoutClick(View view) {
    }


}
