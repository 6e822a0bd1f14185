/*
 * Turns a PackageIconModel into a Drawable for Glide by asking the PackageManager for that
 * package's icon. PackageIconGlideModule registers the Factory, and Glide builds the loader from
 * it. buildLoadData then wraps each model in a fetcher whose loadData answers at once, on the
 * thread Glide calls it from, with either the icon or a failure.
 */
package tan.cleaner.phone.memory.ram.boost.model.glide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads a PackageIconModel as the package's icon from the PackageManager.
 */
public class PackageIconModelLoader implements ModelLoader<PackageIconModel, Drawable> {
    private final Context context;

    public PackageIconModelLoader(Context context) {
        // Keeps the application context, so a loader held by Glide does not keep the Activity or
        // Service it was built from alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public LoadData<Drawable> buildLoadData(final PackageIconModel model, int width, int height, Options options) {
        // The cache key is the model itself, and PackageIconModel's equals and hashCode compare
        // only the package name, so two models for the same package share cached icons.
        return new LoadData<>(new ObjectKey(model), new DataFetcher<Drawable>() {
            @Override
            public void loadData(Priority priority, DataCallback<? super Drawable> callback) {
                try {
                    callback.onDataReady(context.getPackageManager().getApplicationIcon(model.packageName));
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is not installed is reported to Glide as a failed load
                    // instead of throwing out of loadData.
                    callback.onLoadFailed(e);
                }
            }

            @Override
            public void cleanup() {
            }

            @Override
            public void cancel() {
            }

            @Override
            public Class<Drawable> getDataClass() {
                return Drawable.class;
            }

            @Override
            public DataSource getDataSource() {
                // LOCAL tells Glide the icon came from the device, not from the network.
                return DataSource.LOCAL;
            }
        });
    }

    @Override
    public boolean handles(PackageIconModel model) {
        // Every model is accepted here; a missing package fails only later, in loadData.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<PackageIconModel, Drawable> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<PackageIconModel, Drawable> build(MultiModelLoaderFactory multiFactory) {
            return new PackageIconModelLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
