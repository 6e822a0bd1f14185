package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Base of the app's screens: applies the font set up in CleanApplication and colours the status bar.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context before any view is inflated, so inflated views get the font.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    protected void setStatusBarUpperAPI21(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor takes effect only with this flag set; below API 21 nothing is
            // changed.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }
}
