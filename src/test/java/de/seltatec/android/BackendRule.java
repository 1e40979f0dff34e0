package de.seltatec.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import backend.BackendServer;

import de.greenrobot.event.EventBus;
import de.seltatec.android.core.AppComponent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The backend stand-in around a test, and waiting for what the app does in the background. */
public class BackendRule extends ExternalResource {

  private BackendServer server;

  /**
   * Starts the backend for this test's application alone. The components earlier tests' applications left on the
   * event bus (tests without this rule do not drop it) leave it, and the loads they started on this application's
   * language event end before there is a backend, so they put nothing into this test's store.
   */
  @Override
  protected void before() throws Throwable {
    // A private field of EventBus, read by reflection; the lookup throws NoSuchFieldException if
    // the library renames it.
    Field field = EventBus.class.getDeclaredField("typesBySubscriber");
    field.setAccessible(true);
    // Iterates over a copy because unregistering changes the map while it is walked.
    for (Object subscriber : new ArrayList<>(((Map<?, ?>) field.get(EventBus.getDefault())).keySet())) {
      // Only components of other applications leave; this test's own stay registered.
      if (subscriber instanceof AppComponent && ((AppComponent) subscriber).application != RuntimeEnvironment.getApplication()) {
        EventBus.getDefault().unregister(subscriber);
      }
    }
    waitForBackgroundTasks("the application's start tasks");
    // A fixed port, so two test runs on one machine at once would clash.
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
    try {
      waitForBackgroundTasks("the app's background tasks");
    } catch (InterruptedException e) {
      // Restores the interrupt flag; the finally block still stops the backend and drops the bus.
      Thread.currentThread().interrupt();
    } finally {
      server.stop();
      ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
  }

  /** Waits until the AsyncTasks started so far have ended (a marker behind the serial ones, then an idle pool). */
  public static void waitForBackgroundTasks(String what) throws InterruptedException {
    CountDownLatch serialDone = new CountDownLatch(1);
    // The serial executor runs tasks in order, so the marker counts down only after every task
    // queued before it.
    AsyncTask.SERIAL_EXECUTOR.execute(serialDone::countDown);
    ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    // The pool counts as idle only with no running task and an empty queue.
    waitFor(what, () -> serialDone.getCount() == 0 && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
  }

  /**
   * Runs the main looper until the condition holds, while background threads work (at most 20 seconds). What the
   * main thread has pending (which may start the awaited work) runs before the first look.
   */
  public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idle();
    // At most 20 seconds; the condition is checked once more after the loop, so success at the
    // deadline still passes.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    // Runs what background threads posted to the main thread last, before the final check.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue("timed out waiting for " + what, condition.getAsBoolean());
  }
}
