// Stand-in, for the Robolectric host, of the platform Retrofit finds on a device: there (java.vm.name "Dalvik")
// the callbacks of enqueued calls come on the main thread, as the app's listeners expect; on the JVM Retrofit
// would call them on OkHttp's threads. Here they are posted to the main looper.
// Registered for every test and the start command in src/test/resources/robolectric.properties (with retrofit2
// among the instrumented packages, so that Retrofit's own class can be shadowed).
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
