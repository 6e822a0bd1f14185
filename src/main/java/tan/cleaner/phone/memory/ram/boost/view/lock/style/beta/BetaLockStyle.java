/*
 * Overrides nothing, so lock views get the default LockStyle drawables and colors.
 */
package tan.cleaner.phone.memory.ram.boost.view.lock.style.beta;

import tan.cleaner.phone.memory.ram.boost.view.lock.style.LockStyle;

public class BetaLockStyle extends LockStyle {
}
