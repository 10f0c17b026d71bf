package com.renretia.apps.argentina.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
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

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import servers.StandInServer;

/**
 * The host's part: Robolectric runs the app the way a phone does, against the servers' stand-in
 * serving the data folder given by -Ddata (default stubs/data).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppHost.ActivityGroupShadow.class, AppHost.TabActivityShadow.class, AppHost.TabHostShadow.class,
		AppHost.TabSpecShadow.class, AppHost.NoSdkSandboxShadow.class })
public abstract class AppHost {
	// Robolectric's own TabActivity/TabHost shadows never start tab content; these let the
	// framework's code run.
	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
			return false;
		}
	}

	protected StandInServer server;
	protected File data = new File(System.getProperty("data", "stubs/data"));

	@Before
	public void startServers() throws Exception {
		server = new StandInServer(data, new File("target/stand-in.p12"), "stand-in");
		Robolectric.setupContentProvider(PicassoProvider.class);
	}

	@After
	public void stopServers() {
		server.stop();
	}

	/** Starts Main from the launcher intent of the manifest, as a phone's launcher does. */
	protected ActivityController<Main> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<Main> main = (Class<Main>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(main, intent).setup();
	}

	/** Runs the main looper, with the clock moving, until the condition holds (at most 20 s). */
	protected static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	protected static Activity tab(Main main, int index) {
		main.getTabHost().setCurrentTab(index);
		return main.getLocalActivityManager().getActivity("tab" + (index + 1));
	}
}
