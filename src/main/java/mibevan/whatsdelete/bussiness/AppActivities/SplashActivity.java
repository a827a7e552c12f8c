package mibevan.whatsdelete.bussiness.AppActivities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.files.ui.NotificationAccessFragment;

import mibevan.whatsdelete.bussiness.MainActivity;

import xcoders.whatsdelete.bussiness.R;

/**
 * The launcher: with notification access it goes on to the main tabs, else it shows the setup
 * screen that asks for access.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationAccessFragment accessFragment = new NotificationAccessFragment();
        if (accessFragment.isNotificationListenerEnabled(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.screen_splash);
        // On a recreation the fragment manager has restored the setup screen already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.splash_container, accessFragment)
                    .commit();
        }
    }
}
