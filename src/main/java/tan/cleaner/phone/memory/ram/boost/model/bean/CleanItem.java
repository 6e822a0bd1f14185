/*
 * An entry to clean, which is either an app, identified by a non-empty package name, or a named
 * non-app item identified by its title. Sorting orders by category from high to low, then by
 * explicit sort order with unset orders last, then by title. Equality and hashing follow the same
 * split: apps match by package and other items by title.
 */
package tan.cleaner.phone.memory.ram.boost.model.bean;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;

public class CleanItem implements Comparable<CleanItem> {
    /**
     * -1 means no explicit sort order; compareTo places such items after any item that has one.
     */
    public int sortOrder = -1;
    public String title;
    private PackageItemInfo packageInfo;

    public String packageName;

    public int category;
    public boolean system = false;

    public CleanItem(String name, PackageItemInfo info, int category) {
        this(name, info, category, false);
    }

    public CleanItem(String name, PackageItemInfo info, int category,
                     boolean isSystem) {
        // info must be non-null, since its package name is read before anything else.
        this(name, info.packageName, category);
        this.system = isSystem;
        this.packageInfo = info;
    }

    public CleanItem(String name, String packageName, int category) {
        this.title = name;
        this.packageInfo = null;
        this.packageName = packageName;
        this.category = category;
    }

    public CleanItem(String name, int category) {
        // The empty package name makes isApp() false, so this item is matched by title.
        this(name, "", category);
    }

    public CleanItem(String name, ActivityInfo info, int category, int sort,
                     boolean isSystem) {
        this(name, info, category, isSystem);
        this.sortOrder = sort;
    }

    @Override
    public int compareTo(CleanItem another) {
        if (this.category != another.category) {
            // A higher category sorts first; for example, category 3 comes before category 1
            // because 1 - 3 is negative.
            return another.category - this.category;
        }
        if (this.sortOrder != another.sortOrder) {
            if (this.sortOrder == -1) {
                return 1;
            }
            if (another.sortOrder == -1) {
                return -1;
            }
            // Subtraction is safe for small sort orders; for example, 2 and 5 give -3, so 2 comes
            // first.
            return this.sortOrder - another.sortOrder;
        }

        return (this.title != null && another.title != null)
                ? this.title.compareTo(another.title)
                : 0;
    }

    public boolean isApp() {
        return packageName != null && packageName.length() > 0;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof CleanItem)) {
            return false;
        }
        final CleanItem other = (CleanItem) o;
        // An app and a non-app item never match, even if their strings coincide.
        if (isApp() != other.isApp()) {
            return false;
        }
        if (!isApp()) {
            return title != null && title.equals(other.title);
        }
        return packageName != null && packageName.equals(other.packageName);
    }

    @Override
    public int hashCode() {
        // A different prefix for each kind keeps the hash consistent with equals, which compares
        // by package for apps and by title otherwise.
        return (isApp() ? "bypkgname" + packageName : "bytitle" + title).hashCode();
    }
}
