/*
 * Backs a RecyclerView that mixes category header rows with app rows, each app row carrying a lock
 * toggle. Locked package names are read once into lockedPackages at construction. Tapping an app
 * row first checks usage-access permission, may ask for an email through a dialog for category 4
 * items, and then calls toggleLock, which flips the item's system flag, plays a two-step flip
 * animation, saves the updated package list and posts a SortItem event. Header rows show a title
 * and, for category 5 with no stored email, an email hint. After layout, the app row at position 1
 * reports its top offset, icon and title in an IconPositionEvent.
 */
package tan.cleaner.phone.memory.ram.boost.model.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import de.greenrobot.event.EventBus;

import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.AppUsagePermissionActivity;
import tan.cleaner.phone.memory.ram.boost.event.SortItem;
import tan.cleaner.phone.memory.ram.boost.model.bean.CleanItem;
import tan.cleaner.phone.memory.ram.boost.model.glide.PackageIconModel;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.PermissionUtil;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.util.ToastUtils;
import tan.cleaner.phone.memory.ram.boost.view.dialog.EmailLockDialog;
import tan.cleaner.phone.memory.ram.boost.view.dialog.UsagePermissionDialog;

public class LockAppAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<CleanItem> apps;
    /**
     * Loaded once in the constructor and saved back whole after each change; rows take their shown
     * lock state from each item's system flag, not from this list.
     */
    private List<String> lockedPackages;//记录上锁程序

    /**
     * These six holders are static and shared by every animator built here. The first half shrinks
     * the view to 10% while turning it 0 to 180 degrees, and the second grows it back to full size
     * while turning 180 to 360, so the view ends a full turn at its original size.
     */
    private static final PropertyValuesHolder rotateHalf =
            PropertyValuesHolder.ofFloat(View.ROTATION, 0, 180);
    private static final PropertyValuesHolder rotateRest =
            PropertyValuesHolder.ofFloat(View.ROTATION, 180, 360);
    private static final PropertyValuesHolder scaleXShrink =
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.1f);
    private static final PropertyValuesHolder scaleXGrow =
            PropertyValuesHolder.ofFloat(View.SCALE_X, 0.1f, 1f);
    private static final PropertyValuesHolder scaleYShrink =
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.1f);
    private static final PropertyValuesHolder scaleYGrow =
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.1f, 1f);

    /**
     * Each dialog is kept in a field, so a second tap while it is showing does not open another
     * copy.
     */
    private EmailLockDialog lockEmailDialog;
    private UsagePermissionDialog usagePermissionDialog;


    public LockAppAdapter2(Context context, List<CleanItem> apps) {
        this.context = context;
        this.apps = apps;
        lockedPackages = AppUtils2.getLockedApp(context);
    }

    /**
     * Flips item.system, which this adapter treats as the locked flag, then animates and persists
     * the change. Each branch animates selectContainer in two 110 ms halves and swaps the lock
     * image only when the first half ends, while the view is at its smallest, so a full toggle
     * takes about 220 ms. The image is set on the holder captured at tap time, so it lands on that
     * view even if the view has since been bound to another item.
     */
    private void toggleLock(final AppViewHolder holder, final CleanItem item) {
        item.system = !item.system;
        if (item.system) {//上锁
            ObjectAnimator anim =
                    ObjectAnimator.ofPropertyValuesHolder(holder.selectContainer, scaleXShrink, scaleYShrink
                            , rotateHalf);
            anim.setDuration(110).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.lockIcon.setImageResource(R.drawable.lock_list_icon_lock_on);
                    ObjectAnimator anim2 = ObjectAnimator
                            .ofPropertyValuesHolder(holder.selectContainer, scaleXGrow, scaleYGrow, rotateRest);
                    anim2.setDuration(110).start();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
            // The toast comes before the duplicate check, so it also appears when the package was
            // already saved.
            ToastUtils.makeShortToast(context, context.getString(R.string.app_lock_success_tip, item.title));
            // A package already in the list skips the save and the SortItem event, so this path
            // never stores it twice.
            if (lockedPackages.contains(item.packageName)) {
                return;
            }
            lockedPackages.add(item.packageName);
            AppUtils2.saveLockedApp(context, lockedPackages);
            EventBus.getDefault().post(new SortItem());
        } else {//解锁
            ObjectAnimator anim =
                    ObjectAnimator.ofPropertyValuesHolder(holder.selectContainer, scaleXShrink, scaleYShrink
                            , rotateHalf);
            anim.setDuration(110).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.lockIcon.setImageResource(R.drawable.lock_list_icon_lock_off);
                    ObjectAnimator anim2 = ObjectAnimator
                            .ofPropertyValuesHolder(holder.selectContainer, scaleXGrow, scaleYGrow, rotateRest);
                    anim2.setDuration(110).start();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
            // Removing a package that is not in the list would change nothing, so the save and the
            // event are skipped for it.
            if (!lockedPackages.contains(item.packageName)) {
                return;
            }
            lockedPackages.remove(item.packageName);
            AppUtils2.saveLockedApp(context, lockedPackages);
            EventBus.getDefault().post(new SortItem());
        }


    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is an app row and type 1 a category row; onCreateViewHolder maps the same two
        // numbers to their holders.
        if (apps.get(position).isApp()) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CleanItem item = apps.get(position);
        if (holder instanceof AppViewHolder) {
            final AppViewHolder appViewHolder = (AppViewHolder) holder;
            // The bottom view shows on the last app of each group, that is when the next row is a
            // category or the list ends. For [header, A, B, header, C], B at 2 and C at 4 show it,
            // while A at 1 hides it. The bounds check keeps apps.get from being called past the
            // end.
            int nextPosition = position + 1;
            if (nextPosition == getItemCount() || (nextPosition < getItemCount() && !apps.get(nextPosition).isApp())) {
                appViewHolder.bottomView.setVisibility(View.VISIBLE);
            } else {
                appViewHolder.bottomView.setVisibility(View.GONE);
                // Only an app row at position 1 that is not last in its group reports its
                // position. getTop is read after layout, and the listener removes itself on its
                // first callback, so each such bind posts one event.
                if (position == 1) {
                    appViewHolder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int top = appViewHolder.itemView.getTop();
                            EventBus.getDefault().post(new IconPositionEvent(top, AppUtils2.getPackageIcon(context, item.packageName), item.title));
                            appViewHolder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            }
            // The icon loads asynchronously through Glide from a PackageIconModel keyed by package
            // name, with a cross-fade.
            Glide.with(context).load(new PackageIconModel(item.packageName))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(appViewHolder.appIcon);
            appViewHolder.appNameView.setText(item.title);
            // The lock image is set straight from item.system, so a rebound row shows its new
            // item's state with no animation.
            appViewHolder.lockIcon.setImageResource(item.system ? R.drawable.lock_list_icon_lock_on : R.drawable.lock_list_icon_lock_off);
            appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Below Lollipop the usage-access check is skipped. Without usage access, the
                    // tap only shows the permission dialog and returns, so nothing is toggled;
                    // confirming opens AppUsagePermissionActivity, and cancelling does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !PermissionUtil.isAppUsageOpen(context)) {//没有打开应用使用情况数据权限
                        // The dialog and its callback are built on the first such tap and reused
                        // for later ones.
                        if (usagePermissionDialog == null) {
                            usagePermissionDialog = new UsagePermissionDialog(context, new UsagePermissionDialog.PermissionCallback() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(context, AppUsagePermissionActivity.class);
                                    context.startActivity(intent);
                                }
                            });
                        }
                        if (!usagePermissionDialog.isShowing()) {
                            usagePermissionDialog.show();
                        }
                        return;
                    }
                    // The email gate applies only to category 4 items and only while the stored
                    // "clean_locker_email" value is empty; the toggle then waits for the dialog's
                    // ok callback.
                    if (item.category == 4 && TextUtils.isEmpty(SharedPrefsProvider.getLocalStatShared(context).getString("clean_locker_email", ""))) {
                        // A dialog not showing is built anew, so its ok callback toggles the app
                        // tapped last.
                        if (lockEmailDialog == null || !lockEmailDialog.isShowing()) {
                            lockEmailDialog = new EmailLockDialog(context, new EmailLockDialog.OkListener() {
                                @Override
                                public void ok() {
                                    toggleLock(appViewHolder, item);
                                }
                            }, false);
                        }
                        if (!lockEmailDialog.isShowing()) {
                            lockEmailDialog.show();
                        }
                    } else {
                        toggleLock(appViewHolder, item);
                    }
                }
            });

        } else if (holder instanceof CategoryViewHolder) {
            // The email is read on each bind of a header row, so once an email is saved the hint
            // hides the next time the header is bound.
            final String email = SharedPrefsProvider.getLocalStatShared(context).getString("clean_locker_email", "");
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.headerView.setVisibility(View.VISIBLE);
            categoryViewHolder.categoryName.setText(apps.get(position).title);
            // The hint shows only on category 5 headers while no email is stored.
            if (item.category == 5 && TextUtils.isEmpty(email)) {
                categoryViewHolder.emailName.setVisibility(View.VISIBLE);
            } else {
                categoryViewHolder.emailName.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case 0:
                return new AppViewHolder(inflater.inflate(R.layout.list_item_lock_app, parent, false));
            case 1:
                return new CategoryViewHolder(inflater.inflate(R.layout.list_item_lock_category, parent, false));
            default:
                return null;
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryName;
        private TextView emailName;
        private View headerView;

        public CategoryViewHolder(View view) {
            super(view);
            headerView = view.findViewById(R.id.v_blank_header);
            categoryName = view.findViewById(R.id.category_name);
            emailName = view.findViewById(R.id.email_name);

        }
    }

    private class AppViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout selectContainer;
        private ImageView appIcon;
        private ImageView lockIcon;
        private TextView appNameView;
        private View bottomView;

        public AppViewHolder(View view) {
            super(view);
            bottomView = view.findViewById(R.id.bottom_view);
            appIcon = view.findViewById(R.id.appIcon);
            appNameView = view.findViewById(R.id.appName);
            lockIcon = view.findViewById(R.id.select_btn);
            selectContainer = view.findViewById(R.id.frame_container_select_btn);
        }
    }

    /**
     * Carries the row's top offset in pixels within its parent, its package icon and its title; it
     * is posted through EventBus from the position 1 row after layout.
     */
    public static class IconPositionEvent {
        private int top;
        private Drawable icon;
        private String appName;

        IconPositionEvent(int top, Drawable icon, String appName) {
            this.top = top;
            this.icon = icon;
            this.appName = appName;
        }
    }
}
