/*
 * Launches the activity the manifest marks as launcher, found through the package manager's launch
 * Intent, lets it run three seconds so replies and images arrive, then draws its whole window into
 * target/screen.png.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: launches the launcher activity that the manifest names, with the manifest's
 * Application, under Robolectric, and writes a picture of the screen to target/screen.png.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(ShopTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		Ui.waitFor(3000);
		View root = activity.getWindow().getDecorView();
		// Ui.screenshot needs the decor view laid out with a nonzero size, which setup and the
		// wait provide.
		Ui.screenshot(root, new File("target/screen.png"));
		System.out.println("Screen written to " + new File("target/screen.png").getAbsolutePath());
	}
}
