/*
 * Robolectric tests drive BellsJumpX through its lifecycle and its static and instance entry
 * points, and check the effects through shadows: started intents, the content view, log lines,
 * cached files and counts of saved Parse objects. start() builds and sets up a fresh activity
 * before each test, and resetParse tears Parse down after it so the next setup can initialize it
 * again. Asynchronous work is awaited by polling a condition while idling the main looper, so
 * callbacks posted there can run.
 */
package com.zenteza.bellsjump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.parse.*;
import java.io.File;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Umeng keeps the first context for the whole JVM, so its test runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class BellsJumpXTest {
	private ActivityController<BellsJumpX> controller;
	private BellsJumpX activity;

	@Before
	public void start() {
		// Robolectric does not grant the manifest's permissions.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		controller = Robolectric.buildActivity(BellsJumpX.class).setup();
		activity = controller.get();
	}

	// Parse refuses a second initialize in one JVM until its package-private destroy() runs.
	@After
	public void resetParse() throws Exception {
		Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
	}

	/**
	 * Polls up to 300 times with a 50 ms sleep, about 15 seconds in all. Each pass idles the main
	 * looper so posted callbacks run. The final assert fails the test if the condition never
	 * turned true.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Matches the whole message exactly, so a load's log line must list its values in the expected
	 * order.
	 */
	private static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(entry -> entry.msg.equals(message));
	}

	private static int saved(String className) {
		try {
			return ParseQuery.getQuery(className).count();
		} catch (ParseException e) {
			// A failed query counts as -1, so await keeps polling instead of the test throwing.
			return -1;
		}
	}

	@Test
	public void analyticsRecordsTheSessionOnPause() throws Exception {
		controller.pause();
		File files = activity.getFilesDir();
		// Passes once any file with this prefix appears in the files directory.
		await(() -> files.list((dir, name) -> name.startsWith("mobclick_agent_cached")).length > 0);
	}

	@Test
	public void launch() {
		assertSame(activity, BellsJumpX.GetInstance());
		View view = shadowOf(activity).getContentView();
		assertTrue(view instanceof Cocos2dxGLSurfaceView);
		assertTrue(view.getKeepScreenOn());
	}

	@Test
	public void openUrlStartsAView() {
		activity.OpenUrl("http://example.com/page");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://example.com/page"), intent.getData());
	}

	@Test
	public void shareStartsAChooserFromAWorkerThread() throws Exception {
		activity.openFileOutput("BellsJumpShare.jpg", 0).write(7);
		activity.Share("title", "subject", "content", "link");
		// Share finishes on another thread, so the test waits until an intent is queued; peek
		// leaves it there for the next line to take.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("title", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals("subject", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("content\nlink", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("content link", share.getStringExtra("Kdescription"));
		// Reading back the byte 7 written to BellsJumpShare.jpg shows that the stream URI points
		// at that file.
		assertEquals(7, activity.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)).read());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags());
	}

	@Test
	public void showAdLoadsAgainUntilReadyThenShowsAndLoadsTheNext() {
		activity.PrepareAD();
		ShadowLog.clear();
		// The load posted by PrepareAD has not run yet, so the ad is not ready and a new load is
		// expected.
		BellsJumpX.ShowAD();
		assertTrue(logged("bells jump", "Ad is not ready") && logged("bells jump", "PrepareAd"));
		// Running the posted load marks the ad loaded, so the next ShowAD shows it, and closing is
		// expected to start the next load.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLog.clear();
		BellsJumpX.ShowAD();
		assertTrue(logged("ads", "show YOUR_ADMOB_ID") && logged("bells jump", "PrepareAd"));
	}

	@Test
	public void submitAndLoadHeights() throws Exception {
		BellsJumpX.CommitParseHeightRank("amy", 120);
		BellsJumpX.CommitParseHeightRank("bob", 95);
		await(() -> saved("RankListHeight") == 2);
		activity.LoadParseData();
		// Heights come back in descending order.
		await(() -> logged("cocos2dcpp", "height 120 95") && logged("cocos2dcpp", "name amy bob"));
	}

	@Test
	public void submitAndLoadScores() throws Exception {
		BellsJumpX.CommitParseScoreRank(7);
		BellsJumpX.CommitParseScoreRank(1234);
		BellsJumpX.CommitParseScoreRank(42);
		await(() -> saved("RankListScore") == 3);
		activity.LoadParseData();
		// The scores were submitted as 7, 1234, 42, but the log expects them highest first.
		await(() -> logged("cocos2dcpp", "score 1234 42 7"));
	}
}
