/*
 * Concrete lock style that inherits every icon and color resource from LockStyle unchanged.
 */
package tan.cleaner.phone.memory.ram.boost.view.lock.style.alpha;

import tan.cleaner.phone.memory.ram.boost.view.lock.style.LockStyle;

public class AlphaLockStyle extends LockStyle {
}
