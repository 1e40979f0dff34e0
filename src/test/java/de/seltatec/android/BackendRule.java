package de.seltatec.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import backend.BackendServer;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

/** The backend stand-in around a test, and waiting for what the app does in the background. */
public class BackendRule extends ExternalResource {

  private BackendServer server;

  @Override
  protected void before() throws Throwable {
    server = BackendServer.start(8765);
  }

  /**
   * Lets the app's background tasks end (nothing runs on into the next test), then stops the backend. The app's
   * event bus is static: it is dropped with the test's application, so that the next application's start (which
   * posts its language) reaches no LibraryProvider of an earlier test (they would load their channel index into
   * the new store).
   */
  @Override
  protected void after() {
    ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    try {
      waitFor("the app's background tasks", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } finally {
      server.stop();
      ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
  }

  /** Runs the main looper until the condition holds, while background threads work (at most 20 seconds). */
  public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue("timed out waiting for " + what, condition.getAsBoolean());
  }
}
