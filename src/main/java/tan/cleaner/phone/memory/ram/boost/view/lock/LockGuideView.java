/*
 * Hosts the finger demo over stacked screen layers. init inflates the layout, finds the hand view,
 * the line-drawing guide view and the screen views, and then listens to the hand's steps. Step
 * callbacks arrive on the hand's animation thread and become uiHandler messages that change screen
 * visibility; drag offsets go straight to the guide view. startAnima starts the hand thread
 * through a delayed message, and setIcons fills in the app icons and makes the whole view visible.
 */
package tan.cleaner.phone.memory.ram.boost.view.lock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class LockGuideView extends FrameLayout {
    private AppLockGuideView guideView;
    private AppLockHandView handView;
    private View screen1View;
    private View screen2View;
    private View screen3View;
    private View rootView;

    public LockGuideView(Context context) {
        super(context);
        init();
    }

    public LockGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.lock_guide_layout, this, true);
        this.rootView = this;
        handView = findViewById(R.id.v_finger);
        guideView = findViewById(R.id.algv);
        screen1View = findViewById(R.id.screen1);
        screen2View = findViewById(R.id.screen2);
        screen3View = findViewById(R.id.screen3);
        handView.setHandMoveListener(new AppLockHandView.HandMoveListener() {
            @Override
            public void onStep1End() {
                // Message 1 makes screen2 visible on the handler's thread.
                uiHandler.sendEmptyMessage(1);
            }


            @Override
            public void onHandMove(int down, int right) {
                guideView.setLinePaint(down,right);
            }

            @Override
            public void onStep2End() {
                // screen3 appears 200ms after the drag ends.
                uiHandler.sendEmptyMessageDelayed(2, 200);
            }

            @Override
            public void onStep3End() {
                uiHandler.sendEmptyMessage(3);
                // Clears the drawn line at the end of the cycle, together with hiding both
                // overlays.
                guideView.setLinePaint(0, 0);
            }
        });
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs this view.
     * Message 0 starts the hand thread, 1 and 2 show screen2 and screen3, and 3 hides both.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    handView.startAnimaThread();
                    break;
                case 1:
                    screen2View.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    screen3View.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    screen2View.setVisibility(View.INVISIBLE);
                    screen3View.setVisibility(View.INVISIBLE);
                    break;

            }
        }
    };

    /**
     * 给引导页设置图标 无图标的 假图标
     *
     * @param icon
     */
    public void setIcon(Drawable icon) {
        // The fourth icon slot and the screen2 header show the same app; their backgrounds are
        // cleared so that only the image drawable shows.
        LinearLayout linearLayout = findViewById(R.id.ll_app_icons);
        ((ImageView) linearLayout.getChildAt(3)).setBackground(null);
        ((ImageView) screen2View.findViewById(R.id.head_select_app)).setBackground(null);
        if (icon != null) {
            ((ImageView) linearLayout.getChildAt(3)).setImageDrawable(icon.mutate());
            ((ImageView) screen2View.findViewById(R.id.head_select_app)).setImageDrawable(icon.mutate());
        } else {
            ((ImageView) linearLayout.getChildAt(3)).setImageResource(android.R.drawable.sym_def_app_icon);
            ((ImageView) screen2View.findViewById(R.id.head_select_app)).setImageResource(android.R.drawable.sym_def_app_icon);
        }
    }

    /**
     * 给引导页设置图标
     *
     * @param packages
     */
    public void setIcons(String[] packages) {
        LinearLayout linearLayout = findViewById(R.id.ll_app_icons);
        // Needs at least four package names and at least four children in the row, otherwise
        // indexing throws.
        for (int i = 0; i < 4; i++) {
            linearLayout.getChildAt(i).setBackground(AppUtils2.getPackageIcon(getContext(), packages[i]));
        }
        // Reuses the fourth icon as the screen2 header.
        screen2View.findViewById(R.id.head_select_app).setBackground(linearLayout.getChildAt(3).getBackground());
        setVisibility(View.VISIBLE);
    }

    public void startAnima() {
        // The hand thread starts 1.5 seconds later. Because the thread can start only once, a
        // second call fails when its message 0 is handled.
        uiHandler.sendEmptyMessageDelayed(0, 1500);
    }

    public void stopAnima() {
        // A pending message 0 is not removed. If it still fires, the thread starts but ends at
        // once because running is already false.
        handView.stopAnimaThread();
    }
}
