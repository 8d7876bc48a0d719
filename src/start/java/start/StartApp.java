/*
 * Builds each activity with setup() and visible(), lets the main looper run for one second of fake
 * time, and then follows the intent that activity started, if there is one. The walk stops at the
 * first activity that starts nothing. That activity's decor view is drawn into a bitmap, and its
 * shown texts are printed depth-first.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as a phone does: the launcher activity of the
 * manifest, then each activity it starts in turn. Saves the screen shown as
 * target/start-screen.png and prints the texts on it. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = null;
		// The loop ends when getNextStartedActivity returns null, meaning the activity just built
		// started nothing.
		while (intent != null) {
			// The intent's component names the class to build, and asSubclass fails at once if
			// that class is not an Activity.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
			// Runs delayed posts, such as a splash timer, for up to one simulated second, so an
			// activity that starts the next one after a delay is still caught.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			intent = shadowOf(activity).getNextStartedActivity();
		}

		View root = activity.getWindow().getDecorView();
		// The decor view gets its size from visible(). A zero width or height would make
		// createBitmap throw.
		Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screenshot));
		FileOutputStream output = new FileOutputStream("target/start-screen.png");
		// PNG is lossless, so the quality argument of 100 has no effect.
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, output);
		output.close();

		System.out.println("Screen shown: " + activity.getClass().getSimpleName() + " (target/start-screen.png)");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// Skips a hidden view and its whole subtree, since isShown also checks every ancestor.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty text falls back to the hint in brackets, so an empty field with the hint
			// PIN prints (PIN). A view with neither text nor hint prints nothing.
			String text = textView.getText().length() > 0 ? textView.getText().toString()
					: textView.getHint() == null ? "" : "(" + textView.getHint() + ")";
			if (!text.isEmpty()) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
