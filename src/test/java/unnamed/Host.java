/*
 * Boots a MIDlet with MicroEmulator's headless launcher, using memory record stores, and waits
 * until it is the current MIDlet. Tests then drive it through MIDletBridge's display access with
 * key events and commands. waitFor polls a condition every 20 ms and fails the test on timeout;
 * pressUntil pairs one press with that wait. get and set reach private fields by reflection.
 * recordPlatformRequests installs a MicroEmulator that delegates to the running one and logs
 * platformRequest URLs; memoryStores uses it so that, with no emulator running, record stores come
 * from STORES.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs a MIDlet of the suite in MicroEmulator, headless with memory record stores, and feeds it
 * keys as the device does. Also reads the program's private figures for the tests.
 */
public final class Host {

    public static final String GAME_JAD = "src/main/jad/KFFighter.jad";
    public static final String DEMO_JAD = "src/main/jad/AdDemo.jad";

    /** The URLs handed to platformRequest since recordPlatformRequests. */
    public static final List<String> platformRequests = new Vector<>();

    public static MIDlet start(String midletClass, String jad) {
        // The system class loader loads the MIDlet, so tests can cast it to the class they
        // compiled against and read its fields.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", midletClass, "--propertiesjad", jad });
        // A start counts only once the current MIDlet has the requested class name, within ten
        // seconds.
        waitFor("the MIDlet to start", () -> isRunning(midletClass), 10000);
        return MIDletBridge.getCurrentMIDlet();
    }

    public static boolean isRunning(String midletClass) {
        MIDlet current = MIDletBridge.getCurrentMIDlet();
        return current != null && current.getClass().getName().equals(midletClass);
    }

    /** The host records each platformRequest; with refuse, it fails them as a phone without a browser does. */
    public static void recordPlatformRequests(boolean refuse) {
        // The emulator running now is captured, so every method below except platformRequest
        // passes through to it.
        MicroEmulator real = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() {
                // With no emulator running, record stores come from the shared in-memory manager.
                return real == null ? STORES : real.getRecordStoreManager();
            }

            public Launcher getLauncher() {
                return real.getLauncher();
            }

            public String getAppProperty(String key) {
                return real.getAppProperty(key);
            }

            public InputStream getResourceAsStream(String name) {
                return real.getResourceAsStream(name);
            }

            public void notifyDestroyed(MIDletContext context) {
                real.notifyDestroyed(context);
            }

            public void destroyMIDletContext(MIDletContext context) {
                real.destroyMIDletContext(context);
            }

            public int checkPermission(String permission) {
                return real.checkPermission(permission);
            }

            public boolean platformRequest(String url) {
                platformRequests.add(url);
                // ConnectionNotFoundException is checked, and sneakyThrow lets it escape an
                // override that does not declare it.
                if (refuse) Host.<RuntimeException>sneakyThrow(new ConnectionNotFoundException("no browser"));
                return false;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable e) throws E {
        throw (E) e;
    }

    private static final MemoryRecordStoreManager STORES = new MemoryRecordStoreManager();

    /** Record stores in memory, for tests of the rules that need no screen. */
    public static void memoryStores() {
        recordPlatformRequests(false);
    }

    public static void deleteStores() throws Exception {
        // When no stores exist, listRecordStores returns null, which becomes an empty loop.
        for (String name : RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()) {
            RecordStore.deleteRecordStore(name);
        }
    }

    public static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    public static void press(int key) {
        // Press and release are sent back to back; down and up split them so a key can be held, as
        // a walk needs.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    public static void down(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    public static void up(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    /** Presses key and waits for what it should do. */
    public static void pressUntil(int key, String what, BooleanSupplier done) {
        // Presses only once and then waits up to five seconds for the result.
        press(key);
        waitFor(what, done, 5000);
    }

    /** The command with this label that the screen offers, or null. */
    public static Command offered(Displayable screen, String label) {
        try {
            // The command list is reached through reflection with access forced.
            java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object command : (Vector<?>) commands.invoke(screen)) {
                if (((Command) command).getLabel().equals(label)) return (Command) command;
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError so the test fails at that point.
            throw new AssertionError(e);
        }
    }

    public static boolean offers(Displayable screen, String label) {
        return offered(screen, label) != null;
    }

    /** Picks the screen's command with this label from its menu, as the user does. */
    public static void select(Displayable screen, String label) {
        command(screen, offered(screen, label));
    }

    public static void command(Displayable screen, Command command) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, screen);
    }

    /** The texts of a form's string items, one a line. */
    public static String text(Displayable screen) {
        StringBuilder text = new StringBuilder();
        // Any screen that is not a Form yields an empty string.
        if (screen instanceof Form) {
            Form form = (Form) screen;
            for (int i = 0; i < form.size(); i++) {
                if (form.get(i) instanceof StringItem) text.append(((StringItem) form.get(i)).getText()).append('\n');
            }
        }
        return text.toString();
    }

    public static void waitFor(String what, BooleanSupplier condition, long millis) {
        // The condition is checked before the deadline, so one that is already true returns at
        // once. One that never becomes true fails after about 5000 / 20 = 250 polls for a
        // five-second wait.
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

    public static <T> T get(Object target, String name) {
        // A Class target reads a static field; any other target reads the field declared on its
        // runtime class.
        return target instanceof Class ? get((Class<?>) target, null, name) : get(target.getClass(), target, name);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<?> type, Object target, String name) {
        try {
            // getDeclaredField searches only this class, so an inherited field is not found and
            // fails the test.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            // As with get, a Class target sets a static field, and only fields declared on that
            // exact class are found.
            Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            field.set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the game's sound n is playing on the device. */
    public static boolean playing(int n) {
        // Reads the private sound array from the game's sound object, then the playing flag of
        // entry n.
        Object[] sounds = get(KungFuCanvas.sound, "sound");
        return (Boolean) get(sounds[n], "playing");
    }
}
