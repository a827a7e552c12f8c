package mibevan.whatsdelete.bussiness.AppActivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mibevan.whatsdelete.bussiness.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import xcoders.whatsdelete.bussiness.R;

/**
 * The launchable installed apps, each with a check box. The checked package names are kept
 * comma-joined in the "lockedApps" preferences under "pkgName", where NotiService_Sticky looks
 * a package up with contains.
 */
public class AppListActivity extends AppCompatActivity {

    private final List<ResolveInfo> apps = new ArrayList<>();
    private final Set<String> checkedPackages = new LinkedHashSet<>();
    private SharedPreferences lockedAppsPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_app_list);

        lockedAppsPrefs = getSharedPreferences("lockedApps", MODE_PRIVATE);
        String saved = lockedAppsPrefs.getString("pkgName", "");
        if (!saved.isEmpty()) checkedPackages.addAll(Arrays.asList(saved.split(",")));

        loadApps();
        ListView listView = findViewById(R.id.lv_apps);
        listView.setAdapter(new AppAdapter());

        Button saveButton = findViewById(R.id.btn_save_apps);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndLeave();
            }
        });
    }

    /** One entry per package that has a launcher activity, sorted by label. */
    private void loadApps() {
        final PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> seen = new LinkedHashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            if (seen.add(info.activityInfo.packageName)) apps.add(info);
        }
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
    }

    private void saveAndLeave() {
        lockedAppsPrefs.edit().putString("pkgName", TextUtils.join(",", checkedPackages)).apply();
        // From the setup screen the user goes on to the main tabs; from the menu just back.
        if (getIntent().getIntExtra("From_Main_Activity", 0) == 1000) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public ResolveInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.screen_app_list_item, parent, false);
            }
            ResolveInfo info = apps.get(position);
            final String packageName = info.activityInfo.packageName;
            PackageManager pm = getPackageManager();
            ((ImageView) view.findViewById(R.id.iv_app_icon)).setImageDrawable(info.loadIcon(pm));
            ((TextView) view.findViewById(R.id.tv_app_name)).setText(info.loadLabel(pm));
            final CheckBox checkBox = view.findViewById(R.id.cb_app);
            // The listener is cleared first, so setting the recycled row's state records nothing.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkedPackages.contains(packageName));
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                if (checked) checkedPackages.add(packageName);
                else checkedPackages.remove(packageName);
            });
            view.setOnClickListener(v -> checkBox.toggle());
            return view;
        }
    }
}
