/*
 * Running process entry with its icon, memory size and pid, plus a selection flag. Equality
 * compares package names only.
 */
package tan.cleaner.phone.memory.ram.boost.model.bean;

import android.graphics.Bitmap;

public class ProcessItem {
    public String packageName;

    public Bitmap icon;

    public String name;

    public long memorySize;

    public int pid;

    public boolean selected;

    public ProcessItem() {

    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ProcessItem){
            // The receiver's packageName must be non-null, or this throws NullPointerException.
            return packageName.equals(((ProcessItem)o).packageName);
        }
        return false;
    }
}
