/*
 * A composite guide that inflates app_lock_step2_guide into itself and links its animated finger
 * to its dot grid. Each finger step redraws the grid's line to the same down and right offsets.
 * startAnima and stopAnime only forward to the finger's animation thread.
 */
package tan.cleaner.phone.memory.ram.boost.view.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import tan.cleaner.phone.memory.ram.boost.R;

public class AppLockGuide2 extends FrameLayout {

    private View root;
    private AppLockHand2View handView;
    private AppLockGuideView2 guideView;

    public AppLockGuide2(Context context) {
        super(context);
        init();
    }

    public AppLockGuide2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppLockGuide2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_lock_step2_guide, this, true);
        root = this;
        handView = findViewById(R.id.v_finger);
        guideView = findViewById(R.id.algv);
        // Widens the grid spacing to 22dp, so the finger's 44dp travel in each direction covers
        // about two spacings.
        guideView.setPiontDistance();
        handView.setHandMoveListener(new AppLockHand2View.HandMoveListener() {
            @Override
            public void onHandMove(int down, int right) {
                guideView.setLinePaint(down, right);
            }
        });
    }

    public void startAnima() {
        handView.startAnimaThread();
    }

    /**
     * Once stopped, calling startAnima on the same instance does not restart the finger, because
     * its thread is started at most once.
     */
    public void stopAnime() {
        handView.stopAnimaThread();
    }
}
