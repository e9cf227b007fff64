/*
 * Checks which HockeySDK managers HockeySDKPlugin registers when the player starts. The inputs are
 * the debuggable flag, the manifest switches and the build time. Each test edits the package's
 * ApplicationInfo before calling Host.start. The crash manager is detected by the global
 * uncaught-exception handler it installs, and the handler is put back after every check and every
 * test.
 */
package dk.jaltator.hockeysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import dk.jaltator.player.Host;
import dk.jaltator.player.TactilePlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.hockeyapp.android.ExceptionHandler;
import net.hockeyapp.android.ExpiryInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HockeySDKPluginTest
{
	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Thread.UncaughtExceptionHandler handler;
	private ApplicationInfo app;

	@Before
	public void keepTheExceptionHandler()
	{
		// The crash manager replaces the process-wide handler, so the handler from before is kept
		// to restore it.
		handler = Thread.getDefaultUncaughtExceptionHandler();
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		// The mutable package info lets tests change flags and metaData before the plugin reads
		// them at start.
		app = shadowOf(packages).getInternalMutablePackageInfo("dk.jaltator.player").applicationInfo;
		// Installed from a store: HockeySDK then checks no server for updates.
		packages.setInstallerPackageName("dk.jaltator.player", "com.android.vending");
	}

	@After
	public void restoreTheExceptionHandler()
	{
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	private boolean crashManagerRegistered()
	{
		// The check restores the handler straight away, so the next Host.start in the same test
		// begins without a crash manager.
		boolean registered = Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler;
		Thread.setDefaultUncaughtExceptionHandler(handler);
		return registered;
	}

	@Test
	public void aReleaseBuildRegistersTheCrashManagerOnResume()
	{
		Host.start();
		assertTrue(crashManagerRegistered());
		// A non-debuggable build with updates off registers crashes but not updates.
		assertTrue(Host.log(HockeySDKPlugin.class.getName()).contains("Not registering HockeyApp update manager. isDebuggable: false, isHockeyAppUpdatesEnabled:false"));
	}

	@Test
	public void aDebuggableBuildRegistersCrashesUnlessTurnedOffAndNothingWithoutAnAppId()
	{
		// A debuggable build registers the crash manager by default.
		app.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		Host.start();
		assertTrue(crashManagerRegistered());

		// The HockeyAppCrashesEnabled switch turns crashes off for a debuggable build.
		app.metaData.putBoolean("HockeyAppCrashesEnabled", false);
		Host.start();
		assertFalse(crashManagerRegistered());
		assertTrue(Host.log(HockeySDKPlugin.class.getName()).contains("Not registering HockeyApp crash manager. isDebuggable: true, isHockeyAppCrashesEnabled:false"));

		app.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		// Without HockeyAppAppId, nothing registers, even with updates on. The log is cleared
		// first so earlier "Registering" lines do not count.
		app.metaData.remove("HockeyAppAppId");
		app.metaData.putBoolean("HockeyAppUpdatesEnabled", true);
		ShadowLog.clear();
		Host.start();
		assertFalse(crashManagerRegistered());
		for (String line : Host.log(HockeySDKPlugin.class.getName())) assertFalse(line, line.startsWith("Registering"));
	}

	@Test
	public void updatesExpireThirtyDaysAfterTheBuildOrNowWhenItCannotBeRead() throws Exception
	{
		app.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		app.metaData.putBoolean("HockeyAppUpdatesEnabled", true);
		// This is the start of the UTC day 40 days ago, a whole number of days. Expiry is 30 days
		// after the build, so here the build expired 10 days ago.
		long built = (System.currentTimeMillis() / DAY - 40) * DAY;
		File apk = File.createTempFile("app", ".apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		// The build time comes from the classes.dex entry in the APK at sourceDir. A day-aligned
		// time is also an even number of seconds, which a zip entry keeps exactly.
		ZipEntry dex = new ZipEntry("classes.dex");
		dex.setTime(built);
		zip.putNextEntry(dex);
		zip.closeEntry();
		zip.close();
		app.sourceDir = apk.getPath();

		TactilePlayerActivity activity = Host.start().get();
		List<String> log = Host.log(HockeySDKPlugin.class.getName());
		// The logged expiry must equal the entry time plus 30 days, which shows the time was read
		// from the file.
		assertTrue(log.contains("Registering HockeyApp update manager. Build expires " + new Date(built + 30 * DAY)));
		// Expired ten days ago: HockeySDK's own expiry screen takes over.
		assertEquals(ExpiryInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The expiry screen is started and the player finishes itself.
		assertTrue(activity.isFinishing());

		// If no file exists at this path, the build time cannot be read. The plugin logs that and
		// still registers, with expiry set to now.
		app.sourceDir = new File(apk.getParentFile(), "missing.apk").getPath();
		ShadowLog.clear();
		Host.start();
		log = Host.log(HockeySDKPlugin.class.getName());
		assertTrue(log.contains("Failed to get build time. Build will expire now!"));
		assertTrue(log.stream().anyMatch(line -> line.startsWith("Registering HockeyApp update manager. Build expires ")));
	}
}
