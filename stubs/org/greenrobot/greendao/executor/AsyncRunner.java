// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): runs work on the main thread later.
package org.greenrobot.greendao.executor;

import android.os.Handler;
import android.os.Looper;

public class AsyncRunner {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void postDelayed(int delayMillis, Runnable runnable) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
