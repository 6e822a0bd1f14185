package tan.cleaner.phone.memory.ram.boost.view;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Row animations of the saver and clean lists: a finished row fades out and the rows below move
 * up into its place.
 */
public class BatteryItemAnimator extends DefaultItemAnimator {

    public BatteryItemAnimator() {
        setRemoveDuration(300);
        setMoveDuration(300);
        // A zero change duration redraws updated rows in place, with no visible cross-fade.
        setChangeDuration(0);
    }
}
