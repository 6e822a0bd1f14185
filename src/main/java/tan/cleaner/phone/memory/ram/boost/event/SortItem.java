/*
 * Holds a public position index that starts at -1 until something assigns it.
 */
package tan.cleaner.phone.memory.ram.boost.event;

public class SortItem {
    public int position = -1;
}
