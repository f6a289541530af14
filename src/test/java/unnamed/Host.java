package unnamed;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a MIDlet of the suite in MicroEmulator, headless with memory record stores, and feeds it
 * keys and commands as the device would.
 */
public final class Host {

    public static final String GAME_JAD = "src/main/jad/KFFighter.jad";

    public static MIDlet start(String midletClass, String jad) {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", midletClass, "--propertiesjad", jad });
        waitFor("the MIDlet to start", () -> midletClass.equals(className(MIDletBridge.getCurrentMIDlet())), 10000);
        return MIDletBridge.getCurrentMIDlet();
    }

    private static String className(Object o) {
        return o == null ? null : o.getClass().getName();
    }

    public static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    public static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    public static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
