/*
 * Shows large text files read-only in a custom TextView inside a ScrollView, reading the file in
 * 2048-char blocks in ISO8859-1 as the user scrolls. readText loops until finish sets finished,
 * polling the scroll position. At the bottom it flags a forward read, and at the top, after more
 * than three blocks, it hands the buffer to a ReadBackThread. Text reaches the UI as handler
 * message 2 carrying a CharBuffer; onHeightChanged recomputes bottomOffset and sends any
 * pendingText once the view has grown. Loading starts in onCreate through LoadTextTask with the
 * intent's data URI, and the Encoding menu opens dialog 0.
 */
package com.android.mifileexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.mywidget.HeightListener;
import android.mywidget.TextView;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.CharBuffer;

public class TextReader extends Activity implements HeightListener
{
    /**
     * The charset readText passes to its InputStreamReader.
     */
    static String defaultEncoding = "ISO8859-1";
    ScrollView scrollView = null;
    TextView textView = null;
    /**
     * Set in onHeightChanged to the saved scroll position minus the current scroll.
     */
    int restoreOffset = -1;
    /**
     * Scroll Y at which the view is at the bottom, i.e. text height minus viewport height; -1
     * until the first height change.
     */
    int bottomOffset = -1;
    String filename = null;
    final Handler handler = new ReaderHandler(this);
    InputStreamReader reader = null;
    int savedScrollPos = -1;
    // for paging
    int lastScrollY = -1;
    boolean readingBack = false;
    int blockCount = 0;
    /**
     * Starts true so the first pass of the loop reads without waiting for a scroll.
     */
    boolean readPending = true;
    /**
     * Set by finish; ends the readText loop.
     */
    boolean finished = false;
    StringBuilder buffer = null;
    // stuff that needs appending, but there isn't space yet
    String pendingText = null;
    private Uri fileUri = null;

    // Reads the file block by block while the activity runs, following the scroll position
    static void readText(TextReader textReader) throws IOException
    {
        FileInputStream stream = new FileInputStream(new File(textReader.filename));
        textReader.reader = new InputStreamReader(stream, defaultEncoding);
        textReader.buffer = new StringBuilder();
        char[] chars = new char[2048];
        // Polls without waiting and reads only while readPending is set.
        while (!textReader.finished)
        {
            int scrollY = textReader.scrollView.getScrollY();
            // Needs both the bottom position and downward movement since the last poll. For
            // example, with bottomOffset 2000, scrolling from 1800 to 2000 triggers one read,
            // while staying at 2000 does not.
            if (textReader.bottomOffset == scrollY && textReader.lastScrollY < scrollY)
            {
                // scrolled down to the bottom: read forward
                textReader.readPending = true;
                textReader.readingBack = false;
            }
            else if (textReader.blockCount > 3 && scrollY == 0 && textReader.lastScrollY != scrollY)
            {
                // scrolled up to the top: read back
                textReader.readPending = false;
                textReader.readingBack = true;
            }
            textReader.lastScrollY = scrollY;
            if (textReader.readPending)
            {
                int read = textReader.reader.read(chars);
                if (read > 0)
                {
                    textReader.readPending = false;
                    textReader.blockCount++;
                    if (textReader.buffer.length() <= 4096)
                    {
                        // Appends blocks until the buffer holds at least 4096 chars or the file
                        // ends. Math.max turns the -1 at end of file into 0, so the append after
                        // the loop adds nothing; otherwise that append adds the last block read,
                        // which the loop has not yet added.
                        while (textReader.buffer.length() < 4096 && read > 0)
                        {
                            textReader.buffer.append(chars, 0, read);
                            read = Math.max(textReader.reader.read(chars), 0);
                            textReader.blockCount++;
                        }
                        textReader.buffer.append(chars, 0, read);
                        Message m = textReader.handler.obtainMessage(2);
                        m.obj = CharBuffer.wrap(textReader.buffer.toString());
                        textReader.handler.sendMessage(m);
                    }
                    // StringBuilder.delete clamps the end, so a buffer shorter than 2048 chars is
                    // emptied. What remains is sent, and pendingText keeps it plus the latest
                    // block for onHeightChanged.
                    textReader.buffer.delete(0, 2048);
                    textReader.savedScrollPos = textReader.bottomOffset;
                    Message message = textReader.handler.obtainMessage(2);
                    message.obj = CharBuffer.wrap(textReader.buffer.toString());
                    textReader.handler.sendMessage(message);
                    textReader.pendingText = textReader.buffer.append(chars, 0, read).toString();
                }
            }
            if (textReader.readingBack && textReader.blockCount > 3)
            {
                Log.d("TextReader", "Prepare to read back");
                textReader.readingBack = false;
                textReader.reader.close();
                // The reader is closed before the thread starts with the shared buffer.
                new ReadBackThread(textReader, textReader.buffer).start();
            }
        }
        textReader.reader.close();
    }

    /**
     * Sets the flag that the readText loop polls, so the next pass reads a block.
     */
    static void requestRead(TextReader textReader)
    {
        textReader.readPending = true;
    }

    /**
     * Clears the read-back flag that the readText loop checks.
     */
    static void cancelReadBack(TextReader textReader)
    {
        textReader.readingBack = false;
    }

    @Override
    public final void onHeightChanged(int height)
    {
        // For example, a text height of 5000 and a scroll view height of 1200 give a bottomOffset
        // of 3800.
        bottomOffset = height - scrollView.getHeight();
        // pendingText is sent only after a height change, that is, once the earlier text has been
        // laid out.
        if (TextUtils.isEmpty(pendingText) == false) {
            restoreOffset = savedScrollPos - scrollView.getScrollY();
            Message m = handler.obtainMessage(2);
            m.obj = CharBuffer.wrap(pendingText);
            handler.sendMessage(m);
            pendingText = null;
        }
    }

    public void finish()
    {
        // Set before super.finish so the readText loop stops and closes its reader.
        finished = true;
        super.finish();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reuses the editor layout, hiding its EditText and showing the read-only scroll view.
        setContentView(R.layout.text_editor);

        fileUri = getIntent().getData();
        filename = getIntent().getStringExtra("filename");

        EditText editText = (EditText) findViewById(R.id.text_editor);
        editText.setVisibility(View.GONE);

        scrollView = (ScrollView) findViewById(R.id.text_reader_scroll);
        scrollView.setVisibility(View.VISIBLE);
        textView = (TextView) findViewById(R.id.text_reader);
        // Registers this activity so it receives onHeightChanged, which keeps bottomOffset
        // current.
        textView.setHeightListener(this);

        // Gets the data URI, while readText opens the file named by the "filename" extra.
        new LoadTextTask(this).execute(fileUri);
        overridePendingTransition(R.anim.go_right, R.anim.go_out_left);
    }

    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog = null;
        switch (id)
        {
        case 0:
            // Id 0 is the id that onOptionsItemSelected passes to showDialog.
            dialog = new AlertDialog.Builder(this).setItems(EncodingList.ENCODINGS,
        		new ReaderDialogListener(this)).create();
        	break;
        default: break;
        }
        
        return dialog;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(0, R.string.encoding, 0, R.string.encoding);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean result = false;
    	
        switch (item.getItemId())
        {
        case R.string.encoding: 
        	showDialog(0);
        	result = true;
        	break;
        default: break;
        }
        
        return result;
    }
}
