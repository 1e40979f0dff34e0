// Stand-in, for the Robolectric host, of Retrofit's Android platform: Retrofit takes Android's platform only on a
// Dalvik VM, so on the JVM it would answer enqueued calls on OkHttp's thread; as on a device, callbacks are posted
// to the main looper. Registered (with retrofit2 as an instrumented package) in src/test/resources/robolectric.properties.
package host;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
