/*
 * Opens text files the way the browser does and checks the editor, and the reader that takes over
 * large or unusual files. The browser is started with a VIEW intent for a file under external
 * storage. started takes the intent that an activity launches and asserts which activity the
 * package manager resolves it to. That intent is then used to build the next activity by hand.
 * until polls a condition between short settles and is also used by PreferenceActivityTest.
 */
package com.android.mifileexplorer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.mifileexplorer.Host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mifileexplorer.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The editor and the reader, reached as the browser reaches them: a file opened from the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-mdpi")
public class TextEditorActivityTest {

	/**
	 * Polls up to 80 times with 50 ms settles, about 4 s, and returns without failing on timeout,
	 * so callers follow it with an assertion.
	 */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 80 && !done.getAsBoolean(); i++)
			Host.settle(50);
	}

	/** What the activity starts next, with the class the package manager resolves it to. */
	static Intent started(Activity activity, Class<?> expected) throws InterruptedException {
		// A one-element array, so the lambda can keep the intent it found.
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), target(next[0]));
		return next[0];
	}

	/**
	 * Resolves through the package manager, so an implicit intent is matched against the
	 * manifest's filters.
	 */
	static String target(Intent intent) {
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	static File write(String name, String content) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		// Files.write creates or truncates the file and returns its path, which is turned back
		// into a File.
		return Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	@Test
	public void browserOpensTextInEditorWhichSavesTheEdit() throws Exception {
		File file = write("note.txt", "first line\n");
		Intent intent = started(Host.startBrowser(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).get(), TextEditorActivity.class);
		TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().visible().get();
		EditText text = (EditText) editor.findViewById(R.id.text_editor);
		until(() -> text.getText().length() > 0);
		assertEquals("first line\n", text.getText().toString());
		TextView title = (TextView) editor.findViewById(R.id.title);

		text.getText().append("second line\n");
		// Appending marks the editor as modified, which it shows by prefixing the title with "*".
		assertEquals("*note.txt", title.getText().toString());
		// Back on a modified text asks to save; "confirm" saves and closes.
		editor.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// After the editor finishes, the file must hold both lines and the title loses its star.
		until(editor::isFinishing);
		assertEquals("first line\nsecond line\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals("note.txt", title.getText().toString());
	}

	@Test
	public void largeFileGoesToReaderWhichLoadsTheNextChunkAtTheEnd() throws Exception {
		StringBuilder content = new StringBuilder();
		// Each line is 12 chars, so the loop stops after 16667 lines at 200004 chars.
		for (int i = 0; content.length() < 200000; i++)
			content.append(String.format("line %06d\n", i));
		File file = write("big.txt", content.toString());
		Intent intent = started(Host.startBrowser(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).get(), TextEditorActivity.class);
		TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
		// The editor forwards a file this large to the reader and finishes itself.
		Intent toReader = started(editor, TextReaderActivity.class);
		assertTrue(editor.isFinishing());

		TextReaderActivity reader = Robolectric.buildActivity(TextReaderActivity.class, toReader).setup().visible().get();
		// The first fill holds three 4096-char chunks.
		until(() -> reader.textView.getText().length() > 0);
		assertEquals(content.substring(0, 3 * 4096), reader.textView.getText().toString());

		// Scrolled to the end of the drawn text, the reader drops the first chunk and adds the fourth.
		String next = content.substring(4096, 4 * 4096);
		// The window after one step is chars 4096 to 16384. Each round draws the text view so that
		// its layout and endOffset exist, scrolls to endOffset if not already there, and settles,
		// for at most 40 rounds.
		for (int i = 0; i < 40 && !next.equals(reader.textView.getText().toString()); i++) {
			reader.textView.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
			if (reader.endOffset > 0 && reader.scrollView.getScrollY() != reader.endOffset)
				reader.scrollView.scrollTo(0, reader.endOffset);
			Host.settle(50);
		}
		assertEquals(next, reader.textView.getText().toString());
		// Back at the top, it reads the first three chunks again.
		reader.scrollView.scrollTo(0, 0);
		until(() -> reader.textView.getText().toString().startsWith("line 000000"));
		assertEquals(content.substring(0, 3 * 4096), reader.textView.getText().toString());
	}

	@Test
	public void binaryFileFromViewIntentGoesToReaderShowingOnlyItsOwnText() throws Exception {
		// 5000 chars with a NUL: the reader's first fill reads short, and must not pad with old buffer text.
		StringBuilder content = new StringBuilder("\0");
		// Starting from the NUL, 500 ten-char appends give 5001 chars, more than one 4096-char
		// chunk.
		while (content.length() < 5000)
			content.append("abcdefghi\n");
		File file = write("data.bin", content.toString());
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
		// The manifest's VIEW text/* filter picks the editor.
		assertEquals(TextEditorActivity.class.getName(), target(view));
		// The editor is built straight from the VIEW intent, without the browser, and hands the
		// file on to the reader.
		TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, view).setup().get();
		TextReaderActivity reader = Robolectric.buildActivity(TextReaderActivity.class, started(editor, TextReaderActivity.class)).setup().get();
		until(() -> reader.textView.getText().length() > 0);
		// The extra settle lets any later fill finish, so the comparison sees the final text:
		// exactly the file's 5001 chars.
		Host.settle(200);
		assertEquals(content.toString(), reader.textView.getText().toString());
	}
}
