package com.renretia.apps.argentina.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import servers.StandInServer;

/**
 * The host's part: Robolectric runs the app the way a phone does, against the servers' stand-in
 * serving the data folder given by -Ddata (default stubs/data).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppHost.ActivityGroupShadow.class, AppHost.TabActivityShadow.class, AppHost.TabHostShadow.class,
		AppHost.TabSpecShadow.class, AppHost.NoSdkSandboxShadow.class, AppHost.ActivityShadow.class })
public abstract class AppHost {
	// Robolectric's own TabActivity/TabHost shadows never start tab content; these let the
	// framework's code run.
	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	// Extends the group's shadow just as TabActivity extends ActivityGroup, so both keep
	// ShadowActivity's behaviour.
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	// Robolectric's ShadowActivity answers getParent() from a field of its own, so a tab's child
	// would have no parent; on a phone it is the TabActivity that started it.
	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// mParent is the field the framework fills when an ActivityGroup starts a child; it
			// stays null for a top-level activity such as Main.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	// The class is not in the public SDK jar, so it is named by string; answering false treats
	// every intent as an ordinary activity intent.
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
			return false;
		}
	}

	// Filled on the first test only, from the app's own classes; every later test goes back to
	// these values.
	private static Map<Field, Object> initialStatics;

	// Every Main built in the current test, recorded so stopServers can reach its tabs' timers.
	private static final List<Main> started = new ArrayList<>();

	protected StandInServer server;
	protected File data = new File(System.getProperty("data", "stubs/data"));

	@Rule
	public TemporaryFolder temporary = new TemporaryFolder();

	@Before
	public void startServers() throws Exception {
		// Runs before the server and the app start, so nothing left by the last test is read on
		// the way up.
		resetStatics();
		server = new StandInServer(data, new File("target/stand-in.p12"), "stand-in");
		// Picasso's provider is set up by hand before any activity loads an image.
		Robolectric.setupContentProvider(PicassoProvider.class);
	}

	/**
	 * A phone starts each run in a new process; Robolectric keeps the app's static fields from
	 * test to test, so they go back to their first values.
	 */
	private static void resetStatics() throws Exception {
		// Class.forName initializes each class, so the snapshot holds the values after the static
		// initializers and before any test code.
		if (initialStatics == null) {
			initialStatics = new HashMap<>();
			Path classes = Paths.get("target/classes");
			List<Path> files;
			try (Stream<Path> walk = Files.walk(classes.resolve("com/renretia"))) {
				files = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
			}
			for (Path file : files) {
				// For example "com/renretia/x/Y$Z.class" becomes "com.renretia.x.Y$Z"; nested
				// classes get their own files and are reset too.
				String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
				for (Field field : Class.forName(name).getDeclaredFields()) {
					// Finals are skipped: Field.set on a static final throws, and their value
					// cannot change anyway.
					if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
						field.setAccessible(true);
						// Copied so the snapshot does not share the list or map that the app then
						// fills.
						initialStatics.put(field, copy(field.get(null)));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
			// Copied again on each reset, so one test's additions never reach the snapshot.
			entry.getKey().set(null, copy(entry.getValue()));
		}
	}

	// Only HashMap and ArrayList are copied, and shallowly; arrays, other collections and their
	// elements stay shared.
	private static Object copy(Object value) {
		if (value instanceof HashMap) {
			return new HashMap<>((HashMap<?, ?>) value);
		}
		return value instanceof ArrayList ? new ArrayList<>((ArrayList<?>) value) : value;
	}

	/** Serves a copy of the data folder in which the file at path reads content. */
	protected void serve(String path, String content) throws Exception {
		// The first call in a test copies the folder and moves the server onto the copy; later
		// calls only write. The folder named by -Ddata is never written.
		if (!data.getPath().startsWith(temporary.getRoot().getPath())) {
			File copy = temporary.newFolder("data");
			Path from = data.toPath();
			try (Stream<Path> walk = Files.walk(from)) {
				for (Path file : (Iterable<Path>) walk::iterator) {
					Path to = copy.toPath().resolve(from.relativize(file).toString());
					// Files.copy of a folder makes an empty one, and the walk visits a folder
					// before its files; only the root, already made by newFolder, is skipped.
					if (!Files.isDirectory(to)) {
						Files.copy(file, to);
					}
				}
			}
			// From here on the test reads and serves the copy, so later reads of data see what was
			// served.
			data = copy;
			server.stop();
			// Restarted so requests are answered from the copy.
			server = new StandInServer(data, new File("target/stand-in.p12"), "stand-in");
		}
		// Overwrites an existing file; the path's folders must already exist, because Files.write
		// does not create them.
		Files.write(new File(data, path).toPath(), content.getBytes("UTF-8"));
	}

	@After
	public void stopServers() throws Exception {
		server.stop();
		// The process ends: the tabs' timers would otherwise tick on into the next test.
		for (Main main : started) {
			// The tabs are named "tab1" to "tab5", as tab() names them.
			for (int tab = 1; tab <= 5; tab++) {
				Activity activity = main.getLocalActivityManager().getActivity("tab" + tab);
				// A tab never opened gives null and starts at Object, so the loop does not run;
				// superclasses are walked because a timer may sit in a base class.
				for (Class<?> type = activity == null ? Object.class : activity.getClass(); type != Object.class; type = type.getSuperclass()) {
					for (Field field : type.getDeclaredFields()) {
						if (field.getType() == Timer.class) {
							field.setAccessible(true);
							if (field.get(activity) != null) {
								((Timer) field.get(activity)).cancel();
							}
						}
					}
				}
			}
		}
		// Without this, the next test would cancel timers of activities that are already gone.
		started.clear();
	}

	/** Starts Main from the launcher intent of the manifest, as a phone's launcher does. */
	protected ActivityController<Main> launch() throws Exception {
		return build().setup();
	}

	/** Main from the launcher intent of the manifest, not yet created. */
	protected ActivityController<Main> build() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<Main> main = (Class<Main>) Class.forName(intent.getComponent().getClassName());
		return build(main, intent);
	}

	/** Main started by an intent, e.g. a notification's, not yet created. */
	protected ActivityController<Main> build(Class<Main> main, Intent intent) {
		ActivityController<Main> controller = Robolectric.buildActivity(main, intent);
		// Recorded before creation, so a test that fails during setup still has its timers
		// cancelled.
		started.add(controller.get());
		return controller;
	}

	/** Runs the main looper, with the clock moving, until the condition holds (at most 20 s). */
	protected static void waitFor(BooleanSupplier condition) throws Exception {
		// The limit is wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idleFor moves the paused looper's clock 50 ms and runs what falls due; the sleep
			// gives background downloads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static Activity tab(Main main, int index) {
		// Switching first creates the tab's activity; the index is 0-based and the names are
		// 1-based, so index 1 gives "tab2".
		main.getTabHost().setCurrentTab(index);
		return main.getLocalActivityManager().getActivity("tab" + (index + 1));
	}
}
