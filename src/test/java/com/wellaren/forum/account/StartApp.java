/*
 * Boots the app under Robolectric against a local forum server and records the account screen as
 * printed text and as a PNG. The server listens on the port of the first module's URL in the app's
 * settings and serves stubs/forum/forum.json. The finally block stops it even when setup, drawing
 * or writing fails.
 */
package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.Yalla.mary.sport.Shoot.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.stub.ForumServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app as a user would, with Robolectric as its host: the forum stand-in on the port settings.json
 * names, then MainActivity. Prints what the account screen shows and writes a picture of it to
 * target/start.png. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ScreenTestBase {
	@Test
	public void start() throws Exception {
		ForumServer server = new ForumServer(URI.create(app.settings.modules.get(0).url).getPort(),
				Paths.get("stubs/forum/forum.json"));
		server.start();
		try {
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			waitFor(() -> shown(activity.findViewById(R.id.card_account)));
			System.out.println("The account screen shows: " + texts(activity.findViewById(android.R.id.content)));

			View root = activity.getWindow().getDecorView();
			// The qualifier w360dp at xhdpi, 2 pixels per dp, gives a screen 720 pixels wide; the
			// bitmap takes the laid-out size of the decor view.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			// Idling the main looper for a second runs work posted meanwhile, and eraseColor(0)
			// clears the first frame so the second draw does not paint over it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			picture.eraseColor(0);
			root.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				// PNG is lossless, so the quality of 100 is ignored.
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: target/start.png");
		} finally {
			server.stop();
		}
	}
}
