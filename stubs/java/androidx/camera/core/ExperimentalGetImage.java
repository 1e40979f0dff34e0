// Stand-in for CameraX (not served here): marks ImageProxy.getImage() as needing an opt-in.
package androidx.camera.core;

import androidx.annotation.RequiresOptIn;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@RequiresOptIn
@Retention(RetentionPolicy.CLASS)
public @interface ExperimentalGetImage {
}
