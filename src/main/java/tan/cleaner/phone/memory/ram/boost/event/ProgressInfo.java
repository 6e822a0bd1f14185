/*
 * Carries an integer type code and an all-finished flag, both set once by the constructor.
 */
package tan.cleaner.phone.memory.ram.boost.event;

public class ProgressInfo {

    int type;
    boolean allFinish;

    public ProgressInfo(int type, Boolean allFinish) {
        // The Boolean argument is unboxed here, so passing null throws NullPointerException.
        this.allFinish = allFinish;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isAllFinish() {
        return allFinish;
    }
}
