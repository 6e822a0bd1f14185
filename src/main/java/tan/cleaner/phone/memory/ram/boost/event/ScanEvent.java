/*
 * Empty class with no data; only its type can carry meaning.
 */
package tan.cleaner.phone.memory.ram.boost.event;

public class ScanEvent {
}
