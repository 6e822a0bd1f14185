/*
 * Holds one public, mutable PositionKey reference and nothing else.
 */
package tan.cleaner.phone.memory.ram.boost.event;

import tan.cleaner.phone.memory.ram.boost.model.bean.PositionKey;

public class ItemHolder {
    public PositionKey info;

}
