package de.seltatec.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import backend.BackendServer;

import de.greenrobot.event.EventBus;
import de.seltatec.android.core.AppComponent;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** The backend stand-in around a test, and waiting for what the app does in the background. */
public class BackendRule extends ExternalResource {

  private BackendServer server;

  /**
   * Starts the backend once the tasks begun at the app's start have ended: the EventBus outlives a test's
   * application, so the providers of earlier tests that didn't sign off (see after()) hear this app's start and
   * load their channel index; without the backend that ends at once instead of filling this test's store.
   */
  @Override
  protected void before() throws Throwable {
    waitForTasks();
    server = BackendServer.start(8765);
  }

  /**
   * Lets the app's background tasks end (nothing runs on into the next test), signs the app's components off the
   * EventBus (they would hear the next test's app) and stops the backend.
   */
  @Override
  protected void after() {
    try {
      waitForTasks();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } finally {
      for (AppComponent component : ((SeltatecAndroidApplication) RuntimeEnvironment.getApplication()).appComponents) {
        if (EventBus.getDefault().isRegistered(component)) {
          EventBus.getDefault().unregister(component);
        }
      }
      server.stop();
    }
  }

  private static void waitForTasks() throws InterruptedException {
    ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    waitFor("the app's background tasks", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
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
