package es.melvono;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the hotel server stand-in, then the app from its launcher activity as Android starts
 * it, each started activity handed on, up to the login screen; prints what that screen shows and
 * saves a screenshot as target/login.png. Left out of the plain test run (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartApp {

	@Test
	public void start() throws Exception {
		HotelApp app = new HotelApp();
		System.out.println("Hotel server stand-in at http://" + app.server.address());
		Activity login = app.toLogin();
		System.out.println("Screen: " + login.getClass().getSimpleName());
		View root = login.getWindow().getDecorView();
		print(root);
		// The decor view must already be laid out at the configured 1280x800 dp landscape size,
		// since a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or the stream cannot be opened.
		try (FileOutputStream out = new FileOutputStream("target/login.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/login.png");
		app.close();
	}

	private static void print(View view) {
		// Views that are INVISIBLE or GONE are skipped along with their whole subtree, so only
		// what the screen shows is printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons and edit fields are TextViews, so they print here with their hint rather than
		// being walked as groups.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": \"" + text.getText() + "\""
					+ (text.getHint() == null ? "" : " (hint \"" + text.getHint() + "\")"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
