package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stub.AdServer;
import stub.GameServer;
import stub.UserServer;

/** Starts the stand-in servers once and waits for work that crosses threads. */
public final class TestSupport {
    public static void startServers() throws Exception {
        AdServer.start(80);
        UserServer.start(443, "target/stub-keystore.p12");
        GameServer.start(8443, "target/stub-keystore.p12");
    }

    /** Lets time pass on the main looper, running what falls due. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
