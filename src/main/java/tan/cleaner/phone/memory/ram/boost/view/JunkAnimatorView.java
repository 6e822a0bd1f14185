/*
 * Draws 15 circles whose offsets from the view's center, radius and alpha are all scaled by a
 * per-particle phase. On every frame of an endlessly repeating ValueAnimator it changes either
 * that phase or the position. onSizeChanged places each particle on or beyond the view's border
 * and staggers the phases. startScan starts the animator in mode 2, while startIdle and startClean
 * only switch the mode that the running update listener reads. The listener cancels itself when
 * the host Activity is finishing, and destroy cancels it directly.
 */
package tan.cleaner.phone.memory.ram.boost.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class JunkAnimatorView extends View {

    private ValueAnimator animator;
    private Paint paint;
    private Particle[] particles;
    /**
     * Selects the per-frame update: 1 bobs particles vertically, 2 lowers each phase so particles
     * shrink and fade toward the center, and 3 raises it so they grow outward.
     */
    private int mode;

    public JunkAnimatorView(Context context) {
        this(context, null);
    }

    public JunkAnimatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JunkAnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        particles = new Particle[15];
        this.mode = 2;
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Particle();
        }
        paint.setAntiAlias(true);
        // onDraw sets the alpha for each particle before drawing, so only the color's RGB part of
        // this value shows.
        paint.setColor(0xff2e73);
    }

    /**
     * Position is an offset from the view's center. Phase scales the offset, radius and alpha
     * together, so phase 0 is an invisible point at the center and phase 1 is the full circle at
     * its offset.
     */
    class Particle {
        float x;
        float y;
        float radius;
        int maxAlpha;
        double phase;
        int offset;

        public int getAlpha() {
            return (int) (maxAlpha * phase);
        }

        public float getR() {
            return (float) (phase * radius);
        }

        public float getX() {
            return (float) (x * phase);
        }

        public float getY() {
            return (float) (y * phase);
        }
    }

    public void destroy() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The center is added back because particle coordinates are offsets from it.
        float centerWidth = getWidth() / 2f;
        float centerHeight = getHeight() / 2f;
        for (Particle particle : particles) {
            paint.setAlpha(particle.getAlpha());
            canvas.drawCircle(particle.getX() + centerWidth, particle.getY() + centerHeight, particle.getR(), paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float halfWidth = w / 2f;
        float halfHeight = h / 2f;
        float heightOverWidth = h / (float) w;
        for (int i = 0; i < particles.length; i++) {
            Particle particle = particles[i];
            //粒子分布
            int area = i % 6;
            // area picks one of six cells in a 3 by 2 grid. line counts how often the 15 particles
            // wrapped past the 6 cells: 0 for indices 0 to 5, 1 for 6 to 11 and 2 for 12 to 14.
            int line = i / 6;

            int cellWidth = w / 3;
            int cellHeight = h / 2;
            // The radius is 25 dp plus up to 5 dp. Each cell must be wider and taller than two
            // radii, or nextInt gets a bound of zero or less and throws.
            particle.radius = AppUtils2.dpToPx(getContext(), 25) + new Random().nextInt(AppUtils2.dpToPx(getContext(), 5));
            // A random start between -50 and 49 puts each particle at a different point of the
            // idle bobbing cycle.
            particle.offset = new Random().nextInt(100) - 50;
            particle.maxAlpha = 255;
            // Even areas use the top row and odd ones the bottom row; areas 0–1, 2–3 and 4–5 use
            // columns 0, 1 and 2, each point inset by its radius from the cell's borders.
            if (area == 0) {
                particle.x = particle.radius + new Random().nextInt((int) (cellWidth - particle.radius * 2f));
                particle.y = particle.radius + new Random().nextInt((int) (cellHeight - particle.radius * 2f));
            } else if (area == 1) {
                particle.x = particle.radius + new Random().nextInt((int) (cellWidth - particle.radius * 2f));
                particle.y = particle.radius + new Random().nextInt((int) (cellHeight - particle.radius * 2f)) + cellHeight;
            } else if (area == 2) {
                particle.x = particle.radius + new Random().nextInt((int) (cellWidth - particle.radius * 2f)) + cellWidth;
                particle.y = particle.radius + new Random().nextInt((int) (cellHeight - particle.radius * 2f));
            } else if (area == 3) {
                particle.x = particle.radius + new Random().nextInt((int) (cellWidth - particle.radius * 2f)) + cellWidth;
                particle.y = particle.radius + new Random().nextInt((int) (cellHeight - particle.radius * 2f)) + cellHeight;
            } else if (area == 4) {
                particle.x = particle.radius + new Random().nextInt((int) (cellWidth - particle.radius * 2f)) + cellWidth * 2;
                particle.y = particle.radius + new Random().nextInt((int) (cellHeight - particle.radius * 2f));
            } else {
                particle.x = particle.radius + new Random().nextInt((int) (cellWidth - particle.radius * 2f)) + cellWidth * 2;
                particle.y = particle.radius + new Random().nextInt((int) (cellHeight - particle.radius * 2f)) + cellHeight;
            }
            float tempX = particle.x - halfWidth;
            float tempY = particle.y - halfHeight;
            // A tempX of 0 gives an infinite rate, which takes the first branch with yTemp 0.
            float tempRate = Math.abs(tempY / tempX);
            if (tempRate > heightOverWidth) {
                float yTemp = halfHeight / tempRate;
                particle.x = (tempX > 0 ? (yTemp + halfWidth * line) : (-yTemp - halfWidth * line));
                particle.y = (tempY > 0 ? (halfHeight + line * halfHeight) : (-halfHeight - line * halfHeight));
            } else {
                float xTemp = halfWidth * tempRate;
                particle.x = (tempX > 0 ? (halfWidth + line * halfWidth) : (-halfWidth - line * halfWidth));
                particle.y = (tempY > 0 ? (xTemp + line * halfHeight) : (-xTemp - line * halfHeight));
            }
            // Phases step by 0.2, from 0 for the first particle to 2.8 for the last, so particles
            // reach the center or the border at different times.
            particle.phase = i == 0 ? 0 : particles[i - 1].phase + 0.2f;
        }

    }

    public void startClean() {
        // Takes effect only while the animator runs, since its update listener is the only reader
        // of mode.
        mode = 3;
        paint.setColor(0x40d197);
    }

    public void startIdle() {
        mode = 1;
    }

    public void startScan() {
        mode = 2;
        paint.setColor(0xe18a9b);
        // The first call creates the animator. A later call while it runs returns after setting
        // mode and color, so no second listener is added.
        if (animator == null) {
            // The animated value itself is never read; the animator only supplies one update per
            // frame.
            animator = ValueAnimator.ofFloat(1, 0);
        } else if (animator.isRunning()) {
            return;
        }
        animator.setDuration(1000);
        // Vertical step per frame for mode 1, in whole pixels.
        final int step = (int) AppUtils2.dpToPx(getContext(), 0.2F);
        // A stopped animator is reused, so the listener of its earlier run is dropped first.
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stops the endless animator once the hosting Activity is finishing, so frames
                // stop for a screen being closed.
                if (getContext() instanceof Activity) {
                    if (((Activity) getContext()).isFinishing()) {
                        animation.cancel();
                        return;
                    }
                }
                for (Particle particle : particles) {
                    if (mode == 1) {
                        // Offsets 0 to 49 move down and -50 to -1 move up, one step per frame; at
                        // 50 it wraps to -50, giving a 100-frame bob.
                        if (particle.offset < 50) {
                            if (particle.offset >= 0) {
                                particle.y += step;
                            } else {
                                particle.y -= step;
                            }
                            particle.offset++;
                        } else {
                            particle.offset = -50;
                        }
                    } else if (mode == 2) {
                        // Phase falls by 0.02 per frame until it drops below 0, then restarts at
                        // 1.1; for example, a particle at 1.0 reaches the center after 50 frames.
                        if (particle.phase >= 0) {
                            particle.phase -= 0.02;
                        } else {
                            particle.phase = 1.1f;
                        }
                    } else if (mode == 3) {
                        // Phase rises by 0.02 per frame and wraps to 0 once it reaches 1.1, so a
                        // staggered phase such as 2.8 restarts at once.
                        if (particle.phase >= 1.1) {
                            particle.phase = 0;
                        } else {
                            particle.phase += 0.02;
                        }
                    }
                }
                invalidate();
            }
        });
        // The infinite repeat keeps frames coming until destroy or the finishing check cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();

    }

}
