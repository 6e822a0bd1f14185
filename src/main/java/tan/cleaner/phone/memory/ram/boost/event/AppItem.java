/*
 * Plain holder carrying a single public, mutable title string.
 */
package tan.cleaner.phone.memory.ram.boost.event;

public class AppItem {
    public String title;
}
