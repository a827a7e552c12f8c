package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that use the support action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
