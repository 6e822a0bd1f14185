/*
 * A lock mode with its name, flags, lock time and locked package names, made Parcelable so it can
 * travel between Android components. writeToParcel and the Parcel constructor must use the same
 * field order.
 */
package tan.cleaner.phone.memory.ram.boost.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LockModeBean implements Parcelable {
    public String modeName;
    public boolean enabled;
    public boolean autoLock;
    public long lockTime;

    public ArrayList<String> lockedPackages;


    public LockModeBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: long, string, string list, then
     * two bytes for the booleans. Changing either side alone corrupts every later field.
     */
    protected LockModeBean(Parcel in) {
        lockTime = in.readLong();
        modeName = in.readString();
        lockedPackages = in.createStringArrayList();
        enabled = in.readByte() != 0;
        autoLock = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lockTime);
        dest.writeString(modeName);
        dest.writeStringList(lockedPackages);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (autoLock ? 1 : 0));
    }

    /**
     * Required by the Parcelable contract; Android calls it to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<LockModeBean> CREATOR = new Creator<LockModeBean>() {
        @Override
        public LockModeBean createFromParcel(Parcel in) {
            return new LockModeBean(in);
        }

        @Override
        public LockModeBean[] newArray(int size) {
            return new LockModeBean[size];
        }
    };
}
