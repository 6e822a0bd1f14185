/*
 * Plays a burst of small shapes drawn toward the center. starAnim adds sixteen 20 dp ImageViews,
 * with odd ones at the right edge and even ones at the left, at random heights in the middle band
 * of the view. It then schedules animateLogo for each, 200 ms apart. Each shape moves to the
 * center while shrinking to half size and fading out over 1200 ms. Sizes come from onSizeChanged,
 * so starAnim must run after layout.
 */
package tan.cleaner.phone.memory.ram.boost.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;

public class StormView extends ConstraintLayout {


    int width, height;
    List<String> names = new ArrayList<>();

    public StormView(Context context) {
        super(context);
    }

    public StormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * All five property animations run together over 1200 ms and end with the view transparent at
     * the center; the views are not removed.
     */
    private void animateLogo(ImageView imageView) {
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.oval_for_boost));

        ObjectAnimator animationX = ObjectAnimator.ofFloat(imageView, "" +
                "translationX", imageView.getX(), width/2 - imageView.getWidth()/2);
        ObjectAnimator animationY = ObjectAnimator.ofFloat(imageView, "" +
                "translationY", imageView.getY(), height/2 - imageView.getHeight()/2);
        ObjectAnimator animationScaleY = ObjectAnimator.ofFloat(imageView, "scaleY",
                1.0f, 0.5f);
        ObjectAnimator animationScaleX = ObjectAnimator.ofFloat(imageView, "scaleX",
                1.0f, 0.5f);
        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.play(animationX)
                .with(animationY)
                .with(animationScaleX)
                .with(animationScaleY)
                .with(animationAlpha);
        animSetXY.setDuration(1200);
        animSetXY.start();
    }

    public void add(String name) {
        names.add(name);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    public void starAnim() {
        Random random = new Random();
        for (int i = 0; i < 16; i ++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.dpToPx(getContext(), 20), AppUtils.dpToPx(getContext(), 20)));
            addView(imageView);
            // Odd indexes sit flush with the right edge; even ones stay at x 0.
            if (i % 2 != 0) {
                imageView.setX(width - imageView.getLayoutParams().width);
            }
            // nextInt needs a positive bound, so height must be at least 3 px. For example, height
            // 1200 gives y in [300, 700).
            int r = random.nextInt(height / 3);
            imageView.setY(r + (height / 4));

            // Delays run from 0 to 3000 ms, staggering the sixteen shapes.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateLogo(imageView);
                }
            }, i * 200);

            if (i > 16) break;
        }
    }
}
