package mibevan.whatsdelete.bussiness;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.files.ui.AudioFilesFragment;
import app.files.ui.DocumentFilesFragment;
import app.files.ui.ImageFilesFragment;
import app.files.ui.MediaPagerFragment;
import app.files.ui.NotificationAccessFragment;
import app.files.ui.StatusFilesFragment;
import app.files.ui.VideoFilesFragment;
import app.files.ui.VoiceNotesFragment;

import mibevan.whatsdelete.bussiness.AppActivities.AppListActivity;
import mibevan.whatsdelete.bussiness.AppActivities.SettingActivity;
import mibevan.whatsdelete.bussiness.BackgroundService.NewfileReciever;

import xcoders.whatsdelete.bussiness.R;

/**
 * The main tabs: images, videos, texts, statuses, voice notes, audio and documents. The page
 * order is fixed: OpenSingleChatActivity switches to pages by index.
 */
public class MainActivity extends AppCompatActivity {

    /** Static so OpenSingleChatActivity can switch pages; the pager of the latest MainActivity. */
    public static ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, NewfileReciever.class));
        } else {
            startService(new Intent(this, NewfileReciever.class));
        }
        NotificationAccessFragment.createDataDirectories();

        viewPager = findViewById(R.id.vp_main);
        TabLayout tabLayout = findViewById(R.id.tbl_main);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // All seven pages stay created, so each has its view before its first visible hint.
        viewPager.setOffscreenPageLimit(6);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.screen_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        } else if (id == R.id.action_app_list) {
            startActivity(new Intent(this, AppListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The one-argument constructor keeps the setUserVisibleHint calls the pages load in.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        private final int[] titles = {R.string.screen_tab_images, R.string.screen_tab_videos,
                R.string.screen_tab_texts, R.string.screen_tab_statuses, R.string.screen_tab_voice_notes,
                R.string.screen_tab_audio, R.string.screen_tab_documents};

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ImageFilesFragment();
                case 1:
                    return new VideoFilesFragment();
                case 2:
                    return new MediaPagerFragment();
                case 3:
                    return new StatusFilesFragment();
                case 4:
                    return new VoiceNotesFragment();
                case 5:
                    return new AudioFilesFragment();
                default:
                    return new DocumentFilesFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
