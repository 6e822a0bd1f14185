/*
 * Wraps a single long size value fixed at construction and read through getSize.
 */
package tan.cleaner.phone.memory.ram.boost.event;

public class SizeInfo {

    private long size;

    public SizeInfo(long size) {

        this.size = size;
    }

    public long getSize() {

        return size;
    }


}
