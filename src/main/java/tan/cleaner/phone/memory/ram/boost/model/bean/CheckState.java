/*
 * Mutable holder for a three-state selection value; a new instance starts at 0, which is
 * STATE_NONE.
 */
package tan.cleaner.phone.memory.ram.boost.model.bean;

public class CheckState {
    public static final int STATE_NONE = 0;
    public static final int STATE_NOT_ALL = 1;
    public static final int STATE_ALL = 2;

    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
