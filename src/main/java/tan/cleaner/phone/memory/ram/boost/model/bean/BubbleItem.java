package tan.cleaner.phone.memory.ram.boost.model.bean;

import android.view.View;

/**
 * A bubble view of the result screen and the translation it flies to.
 */
public class BubbleItem {
    /**
     * These x and y are the item's own fields for the flight target, not the view's position or
     * translation.
     */
    private View view;
    private float x;
    private float y;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
