/*
 * Two public, mutable strings held together as a pair.
 */
package tan.cleaner.phone.memory.ram.boost.ads.config;

public class StringPair {
    public String first;
    public String second;
}
