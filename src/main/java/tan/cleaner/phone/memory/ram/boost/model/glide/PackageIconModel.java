package tan.cleaner.phone.memory.ram.boost.model.glide;

/**
 * Glide model for the launcher icon of an installed package; loaded by PackageIconModelLoader.
 */
public class PackageIconModel {
    public final String packageName;

    public PackageIconModel(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        // Glide keys its caches on the model, so models of one package share a cached icon. A null
        // name equals no model.
        return o instanceof PackageIconModel && String.valueOf(packageName).equals(((PackageIconModel) o).packageName);
    }

    @Override
    public int hashCode() {
        return String.valueOf(packageName).hashCode();
    }
}
