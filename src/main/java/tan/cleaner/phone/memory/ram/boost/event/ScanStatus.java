/*
 * Records at construction whether a scan is the first one, readable through isFirstScan.
 */
package tan.cleaner.phone.memory.ram.boost.event;

public class ScanStatus {

    private boolean firstScan;

    public ScanStatus(boolean firstScan) {
        this.firstScan = firstScan;
    }

    public boolean isFirstScan() {
        return firstScan;
    }


}
