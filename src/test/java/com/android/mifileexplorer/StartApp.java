package com.android.mifileexplorer;

import static org.junit.Assert.assertNotNull;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the Application from the manifest, then the launcher activity from its intent, as a
 * launcher starts it; saves a screenshot of the screen to target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		for (String folder : new String[] {"DCIM", "Download", "Music", "Pictures"})
			new File(storage, folder).mkdirs();
		// On the first start the browser asks whether to lock it with a password: "No", as a user would.
		Activity activity = Host.startBrowser();
		Host.settle(1000);
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
		// A frame as the display draws it: at the current time, so the bars' fade-in has ended.
		Object attachInfo = field(View.class, "mAttachInfo").get(screen);
		field(attachInfo.getClass(), "mDrawingTime").setLong(attachInfo, SystemClock.uptimeMillis());
		screen.draw(new Canvas(bitmap));
		File out = new File("target/start.png").getAbsoluteFile();
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Screenshot of the started app: " + out);
	}

	private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
