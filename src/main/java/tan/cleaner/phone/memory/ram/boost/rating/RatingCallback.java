/*
 * Declares no methods; the manager passes it on to the factory.
 */
package tan.cleaner.phone.memory.ram.boost.rating;

public interface RatingCallback {

}
