package tan.cleaner.phone.memory.ram.boost.model.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

/**
 * Registers the package icon loader; Glide finds this module through its meta-data entry in the
 * manifest.
 */
public class PackageIconGlideModule implements GlideModule {

    /**
     * No options are changed, so Glide's defaults apply.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Prepending puts this loader ahead of any other for the same model, so a PackageIconModel
        // is loaded here into a Drawable.
        registry.prepend(PackageIconModel.class, Drawable.class, new PackageIconModelLoader.Factory(context));
    }
}
