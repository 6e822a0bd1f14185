/*
 * Plain holder with one public, mutable label string.
 */
package tan.cleaner.phone.memory.ram.boost.event;

public class ItemInfo {

    public String label;
}
