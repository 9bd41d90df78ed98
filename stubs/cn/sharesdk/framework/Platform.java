/* Stand-in for ShareSDK (cn.sharesdk.framework): a sign-in/share platform. No platform client
 * is reachable here, so authorize() never signs anyone in: it reports an error to the listener
 * on the main thread. */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

    static final int ACTION_AUTHORIZING = 1;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    /** true turns single sign-on through the platform's app off. */
    public void SSOSetting(boolean disabled) {
        this.ssoDisabled = disabled;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        final Throwable error = authorizeError();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, ACTION_AUTHORIZING, error);
            }
        });
    }

    /** Why sign-in fails; a platform may name a more precise cause. */
    protected Throwable authorizeError() {
        return new Throwable(getName() + " sign-in is not available");
    }
}
