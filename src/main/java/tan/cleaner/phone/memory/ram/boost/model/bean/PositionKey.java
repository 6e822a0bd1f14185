/*
 * Map key that wraps a list position; equality and hash both use the position value.
 */
package tan.cleaner.phone.memory.ram.boost.model.bean;

public class PositionKey {
    public int position;

    @Override
    public boolean equals(Object o) {
        return o instanceof PositionKey && ((PositionKey) o).position == this.position;
    }

    @Override
    public int hashCode() {
        return position;
    }
}
