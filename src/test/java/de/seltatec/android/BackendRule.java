package de.seltatec.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import backend.BackendServer;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/** The backend stand-in around a test, and waiting for what the app does in the background. */
public class BackendRule extends ExternalResource {

  private BackendServer server;

  @Override
  protected void before() throws Throwable {
    server = BackendServer.start(8765);
  }

  /** Lets the app's background tasks end (nothing runs on into the next test), then stops the backend. */
  @Override
  protected void after() {
    ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    try {
      waitFor("the app's background tasks", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } finally {
      server.stop();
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
