/*
 * Serializable record of an installed app's name, package and checked flag. Sorting puts checked
 * apps before unchecked ones and then orders by name. Equality and hashing use only the package
 * name, so two beans for the same package count as duplicates in sets and list removals.
 */
package tan.cleaner.phone.memory.ram.boost.model.bean;

import java.io.Serializable;

public class AppBean implements Serializable, Comparable<AppBean> {
    String appName;
    String packageName;
    boolean checked;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public int compareTo(AppBean another) {
        if (this.checked != another.checked) {
            return this.checked ? -1 : 1;
        }
        // If either name is null the names count as equal, so such beans keep their relative order
        // under a stable sort.
        return (this.appName != null && another.appName != null) ? this.appName.compareTo(another.appName) : 0;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof AppBean)) {
            return false;
        }
        final AppBean other = (AppBean) o;
        // A bean with a null package name equals nothing, not even itself.
        return this.packageName != null && this.packageName.equals(other.packageName);
    }

    @Override
    public int hashCode() {
        // Hashes the package name with a fixed prefix, consistent with equals, which compares
        // package names only.
        return ("byPkgName" + packageName).hashCode();
    }
}
