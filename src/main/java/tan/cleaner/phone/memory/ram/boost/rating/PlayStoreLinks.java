/*
 * Builds the Play Store details web URI for a package name, or returns null if the name is null.
 */
package tan.cleaner.phone.memory.ram.boost.rating;

import android.net.Uri;

final class PlayStoreLinks {

	static Uri playStoreUri(final String packageName) {
		Uri uri = null;
		if (packageName != null) {
			uri = Uri.parse("https://play.google.com/store/apps/details?id="
					+ packageName);
		}
		return uri;
	}
}
