import static org.junit.Assert.assertEquals;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless mode (176x220, record store in
 * memory), reads and writes the game's static fields through the MIDlet's class loader, and
 * presses keys on its canvas as the phone does.
 */
final class Phone {

	/** Device key codes as MicroEmulator sends them: Keys.sendKey maps them to the game's codes. */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static MIDlet midlet;

	private Phone() {
	}

	/**
	 * Starts the game once per test JVM (surefire forks one JVM per test class); more arguments,
	 * such as --propertiesjad and a JAD, go after the class name.
	 */
	static synchronized void start(String... more) throws Exception {
		if (midlet == null) {
			restart(more);
		}
	}

	/** Starts the game again in the same JVM: a new emulator and class loader, so fresh statics. */
	static synchronized void restart(String... more) throws Exception {
		MIDlet last = midlet;
		String[] args = new String[3 + more.length];
		args[0] = "--rms";
		args[1] = "memory";
		args[2] = "Main";
		System.arraycopy(more, 0, args, 3, more.length);
		Thread t = new Thread(() -> Headless.main(args));
		t.setDaemon(true);
		t.start();
		// Display.getDisplay makes a Display unsynchronised, so calling it while startApp does can
		// leave the game on a second one: wait on the game's own Main.display instead.
		waitFor(() -> {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			if (m == null || m == last || !m.getClass().getName().equals("Main")) {
				return false;
			}
			Display display = (Display) m.getClass().getField("display").get(null);
			return display != null && display.getCurrent() != null;
		}, LIMIT);
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	static Class<?> type(String name) throws ClassNotFoundException {
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	static Field field(String cls, String name) throws Exception {
		Field f = type(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(String cls, String name) throws Exception {
		return field(cls, name).get(null);
	}

	static int num(String cls, String name) throws Exception {
		return ((Number) get(cls, name)).intValue();
	}

	static void set(String cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}

	/** Calls a static method of the game. */
	static Object call(String cls, String name, Object... args) throws Exception {
		for (Method m : type(cls).getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return invoke(m, null, args);
			}
		}
		throw new NoSuchMethodException(cls + "." + name);
	}

	/** Calls a method of one of the game's objects. */
	static Object callOn(Object target, String name, Object... args) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					return invoke(m, target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Calls through a method handle: after 15 calls Method.invoke makes an accessor class, which
	 * the MIDlet's class loader cannot load.
	 */
	private static Object invoke(Method m, Object target, Object... args) throws Exception {
		m.setAccessible(true);
		try {
			return target == null ? MethodHandles.lookup().unreflect(m).invokeWithArguments(args)
					: MethodHandles.lookup().unreflect(m).bindTo(target).invokeWithArguments(args);
		} catch (Exception | Error e) {
			throw e;
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	/** Reads a field of one of the game's objects. */
	static Object fieldOf(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A field of GameCanvas, static or of its one instance. */
	static Object game(String name) throws Exception {
		return fieldOf(get("GameCanvas", "instance"), name);
	}

	/** The entries of one of the game's menus, each as the text it was given. */
	static List<String> items(Object menu) throws Exception {
		List<String> items = new ArrayList<>();
		for (Object rows : (Object[]) fieldOf(menu, "lines")) {
			items.add(String.join("", (String[]) rows));
		}
		return items;
	}

	/** The screen the phone shows: the game's Keys canvas. */
	static Object canvas() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** A press and release, each sent by the game loop and followed by one of its updates. */
	static void press(int key) throws Exception {
		Object canvas = canvas();
		callOn(canvas, "keyPressed", key);
		Thread.sleep(200);
		sent(canvas, "pendingPress");
		callOn(canvas, "keyReleased", key);
		Thread.sleep(200);
		sent(canvas, "pendingRelease");
	}

	/**
	 * Waits, however busy the machine, until the loop has sent the key and run an update after
	 * it, or has stopped.
	 */
	private static void sent(Object canvas, String pending) throws Exception {
		waitFor(() -> (Integer) fieldOf(canvas, pending) == -123123999 || (Boolean) get("Keys", "stopped"), LIMIT);
		long frame = (Long) get("GameCanvas", "frameTicks");
		waitFor(() -> (Long) get("GameCanvas", "frameTicks") >= frame + 2 || (Boolean) get("Keys", "stopped"), LIMIT);
	}

	static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	/** How long a test waits for the game: generous, as a busy machine slows the loop. */
	static final long LIMIT = 60000;

	interface Condition {
		boolean holds() throws Exception;
	}

	interface Value {
		Object get() throws Exception;
	}

	/** Asserts that the value becomes the expected one within the limit, as a key press takes effect in the loop. */
	static void expect(Object expected, Value actual) throws Exception {
		long end = System.currentTimeMillis() + LIMIT;
		Object value;
		while (!Objects.equals(expected, value = actual.get()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(expected, value);
	}

	static void waitFor(Condition c, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	static void waitScreen(int screen) throws Exception {
		waitFor(() -> num("GameCanvas", "screenState") == screen, LIMIT);
		Thread.sleep(300);
	}

	/** First run: English, the given answer to the sound prompt, then on to the main menu. */
	static void toMainMenu(boolean sound) throws Exception {
		start();
		waitScreen(5);
		press(FIRE);
		waitScreen(0);
		press(sound ? SOFT_LEFT : SOFT_RIGHT);
		waitScreen(1);
		press(FIRE);
		waitScreen(2);
	}
}
