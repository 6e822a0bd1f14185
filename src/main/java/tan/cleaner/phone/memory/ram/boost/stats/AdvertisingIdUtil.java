/*
 * Reads the advertising ID and its limit-tracking flag by binding to the Play services ad ID
 * service from a background thread. getAdvertisingIdInfo builds the bind intent and waits on an
 * AdServiceConnection until the system hands over the service binder. It then wraps that binder in
 * AdIdServiceProxy, which sends two raw Binder transactions, and unbinds in a finally block
 * whether those calls succeed or throw. Each AdServiceConnection serves one bind and yields its
 * binder only once.
 */
package tan.cleaner.phone.memory.ram.boost.stats;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdUtil {

    // 广告Id 实体类，广告Id 以及是否减少广告跟踪
    public static final class AdvertisingIdInfo {
        private final String id;
        private final boolean limitAdTracking;
        AdvertisingIdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }
        public String getId() {
            return id;
        }
        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    /**
     * Throws on the main thread, when the com.android.vending package is absent (its
     * NameNotFoundException is rethrown), when binding fails (IOException) or when a transaction
     * fails.
     */
    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Looper.myLooper() 获得当前线程的Looper对象；
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        try {
            PackageManager pm = context.getPackageManager();
            // Only checks that the package is installed; the returned info is unused, and a
            // missing package throws out of the method.
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }

        AdServiceConnection connection = new AdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        boolean serviceBound = false;
        try {
            // Bind to the Play Services Ad ID provider service.
            serviceBound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (serviceBound) {
                // getBinder blocks until onServiceConnected fills the queue; there is no timeout,
                // so a service that never connects keeps this thread waiting.
                AdIdServiceProxy service = new AdIdServiceProxy(connection.getBinder());
                String id;
                try {
                    id = service.getId(); // 返回 advertising ID
                    // Passes true as the hint argument; the service's reply alone decides the
                    // returned flag.
                    boolean limitAdTracking = service.isLimitAdTrackingEnabled(true);
                    return new AdvertisingIdInfo(id, limitAdTracking);
                } catch (Exception e) {
                    throw e;
                }
            } else {
                throw new IOException("Google Play connection failed");
            }
        } finally {
            // The unbind runs only after a successful bind and after both transactions have
            // finished, so the binder stays connected for both calls.
            if (serviceBound) {
                context.unbindService(connection);   // 解绑定
            }
        }
    }

    private static final class AdServiceConnection implements ServiceConnection {
        /**
         * Set on the first getBinder call; a second call throws IllegalStateException, so each
         * connection hands out one binder.
         */
        boolean consumed = false;
        /**
         * Capacity 1 holds the single binder from onServiceConnected until getBinder takes it.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue =
                new LinkedBlockingQueue<IBinder>(1);    // 缓冲队列

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put would block if an earlier binder were still queued; an interrupt drops this
                // binder silently and leaves getBinder waiting.
                this.binderQueue.put(service);
            } catch (InterruptedException e) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {}

        public IBinder getBinder() throws InterruptedException {
            if (this.consumed) {
                throw new IllegalStateException();
            }
            this.consumed = true;
            return this.binderQueue.take();
        }
    }

    // Our connection to the Play Services Binder.
    private static final class AdIdServiceProxy implements IInterface {
        /**
         * Raw service binder; both methods write the service's interface token first so the remote
         * side accepts the transaction.
         */
        private IBinder binder;
        public AdIdServiceProxy(IBinder binder) {
            this.binder = binder;
        }
        @Override
        public IBinder asBinder() {
            return this.binder;
        }
        // Our messenger to the Play Service Binder for a string value.
        public String getId()
                throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
                _data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal" +
                        ".IAdvertisingIdService");
                // Transaction code 1 carries only the token; readException rethrows any error the
                // service wrote, before the string is read.
                this.binder.transact(1, _data, _reply, 0);
                _reply.readException();
                return _reply.readString();
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                _reply.recycle();
                _data.recycle();
            }
        }
        // Our messenger to the Play Service Binder for a boolean value.
        public boolean isLimitAdTrackingEnabled(boolean defaultHint)
                throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean bool = false;
            try {
                _data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal" +
                        ".IAdvertisingIdService");
                // The hint is marshalled after the token as an int, 1 for true and 0 for false.
                _data.writeInt(defaultHint ? 1 : 0);
                this.binder.transact(2, _data, _reply, 0);
                _reply.readException();
                // Any nonzero int in the reply counts as true.
                bool = 0 != _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return bool;
        }
    }


}
