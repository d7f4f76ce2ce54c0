package cn.tornenia;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.tornenia.view.welcome.SplashActivity;
import server.StandInServer;

/**
 * The start: plays the host's part only. It starts the stand-in server, lets Robolectric create the
 * manifest's Application and the launcher activity, follows the activities that the app itself starts,
 * runs the main looper until the screen settles, prints the screen and saves a PNG of it under target/.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(80, 0);
		try {
			Activity shown = settle(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20);
			System.out.println("Screen: " + shown.getClass().getName());
			View root = shown.getWindow().getDecorView();
			printTexts(root);
			save(root, new File("target/start.png"));
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper (and waits for the app's own threads) for some seconds, following each started activity. */
	static Activity settle(Activity current, int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(c, next).setup().get();
			}
		}
		return current;
	}

	static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	static void save(View root, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}
}
