package tmpd;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.*;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.lock.PatternView;

import static tan.cleaner.phone.memory.ram.boost.view.lock.LockTestSupport.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ShotDTest {
    @Test
    public void shots() throws Exception {
        installApp("com.example.gallery", "Gallery", true);
        SharedPrefsProvider.getLocalStatShared(app()).edit().putInt("locker_setting_locker_mode", 0).putString("locker_password", "0125").commit();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, new Intent(app(), LockActivity.class).putExtra("pkg", "com.example.gallery")).setup().get();
        idle();
        PatternView p = lock.findViewById(R.id.passwordPatternView);
        float w = p.getWidth();
        System.out.println("DBG w=" + w + " h=" + p.getHeight() + " enabled=" + p.isEnabled());
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, w / 6, w / 6, 0));
        System.out.println("DBG after down " + p.getPatternString());
        p.dispatchTouchEvent(MotionEvent.obtain(0, 1, 2, w / 2, w / 6, 0));
        System.out.println("DBG after move " + p.getPatternString());
        p.dispatchTouchEvent(MotionEvent.obtain(0, 2, 2, w / 2, w / 2, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(0, 3, 1, w / 2, w / 2, 0));
        System.out.println("DBG after up " + p.getPatternString());
        idle();
        System.out.println("DBG after idle " + p.getPatternString());
    }
}
