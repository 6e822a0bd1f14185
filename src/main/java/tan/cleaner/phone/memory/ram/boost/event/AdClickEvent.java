/*
 * Empty marker object posted on the event bus when a feed ad is clicked.
 */
package tan.cleaner.phone.memory.ram.boost.event;

public class AdClickEvent {
}
