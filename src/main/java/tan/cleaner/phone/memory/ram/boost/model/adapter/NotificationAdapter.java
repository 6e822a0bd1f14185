/*
 * Builds list rows for StatusBarNotification entries. Each row shows the notification's large
 * icon, or the package icon when there is none, plus the title, the post time formatted by
 * AppUtils2.getTimeHMString, and the text from the notification extras. A tap passes only the
 * row's position to OnNotificationOpenListener, so the receiver has to resolve that index against
 * the same list this adapter wraps.
 */
package tan.cleaner.phone.memory.ram.boost.model.adapter;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class NotificationAdapter extends BaseAdapter {

    private Context context;
    private List<StatusBarNotification> notifications;
    private OnNotificationOpenListener listener;

    public NotificationAdapter(Context context,  List<StatusBarNotification> notifications, OnNotificationOpenListener listener) {
        this.context = context;
        this.notifications = notifications;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_notification, null);
        }

        StatusBarNotification notification = notifications.get(position);

        ImageView icon = convertView.findViewById(R.id.app_icon);
        TextView title = convertView.findViewById(R.id.title);
        TextView time = convertView.findViewById(R.id.time);
        TextView content = convertView.findViewById(R.id.content);

        Bitmap bitmap = null;
        // The assignment casts the extra to Bitmap, so a large icon stored as another type throws
        // here, is caught, and falls back like a missing one.
        try {
            bitmap = notification.getNotification().extras.getParcelable(Notification.EXTRA_LARGE_ICON);
        } catch (Exception e) {
            // no usable large icon; the package icon is shown instead
        }
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            icon.setImageDrawable(AppUtils.getPackageIcon(context, notification.getPackageName()));
        }

        // An absent title or text extra yields null, which TextView shows as empty text.
        title.setText(notification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
        time.setText(AppUtils2.getTimeHMString(notification.getPostTime()));
        content.setText(notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));

        // The position is kept on the view's tag and read back on click, so a recycled row reports
        // the position it was last bound to.
        convertView.setTag(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                listener.openNotification(position);
            }
        });

        return convertView;
    }

    public interface OnNotificationOpenListener {
        void openNotification(int position);
    }
}
