/*
 * Opens a text file named by the "filename" extra, or else by the intent's data path, shows it in
 * an editable EditText and writes it back on save. Files over 200 KB are handed to TextReader and
 * this activity finishes. Reads fall back to RootHelper when the file can't be read directly, and
 * saves do the same when it can't be written. The first edit sets modified and marks the title,
 * and Back then opens a save dialog whose buttons come back to onClick. The Encoding menu item
 * opens dialog 1, which lists EncodingList.ENCODINGS and is handled by EncodingListener.
 */
package com.android.mifileexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.android.mifileexplorer.helpers.RootHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class TextEditor extends Activity implements
        DialogInterface.OnClickListener, TextWatcher
{
    private String file;
    private boolean modified = false;
    /**
     * Set only after a successful read in displayText, so a save writes with the same encoding the
     * text was read with.
     */
    private String fileEncoding = defaultEncoding;

    /**
     * Encoding used for the first read in onCreate.
     */
    static String defaultEncoding = "ISO8859-1";

    private String readFile(String encoding)
    {
        String fileData;

        // Get the text file
        File txtFile;
        if (file.startsWith("file://"))
        {
            txtFile = new File(file.substring(7));
        } else
        {
            txtFile = new File(file);
        }
        // The limit is 200 * 1024 = 204800 bytes. Larger files go to TextReader with the same name
        // and data, and the empty string (not null) lets displayText carry on with empty text
        // after finish was requested.
        if (txtFile.length() > (200 * 1024))
        {

            // too big, cancel
            Intent i = new Intent().setClass(this, TextReader.class)
                    .putExtra("filename", file).setData(getIntent().getData());
            startActivity(i);
            finish();
            return ("");

        } else
        {

            // Each call appends one more " - name" to the current title.
            String title = this.getTitle().toString() + " - "
                    + txtFile.getName();
            setTitle(title);

            try
            {
                // Read in the file
                if (txtFile.canRead()) {
                    BufferedInputStream bis = new BufferedInputStream(
                            new FileInputStream(txtFile));

                    fileData = CommonUtils.readStream(bis, encoding);
                }else {
                    // This path does not use the encoding argument.
                    fileData = RootHelper.readFile(txtFile.getAbsolutePath());
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                // A null result makes displayText finish the activity.
                return (null);
            }
        }
        return (fileData);
    }

    final void displayText(String encoding)
    {
        String text = readFile(encoding);
        if (text == null)
        {
            finish();
            return;
        }
        fileEncoding = encoding;

        EditText editText = (EditText) findViewById(R.id.text_editor);

        editText.setText(text);

        // Attached after setText, so loading the text does not count as a change.
        editText.addTextChangedListener(this);
    }

    public void afterTextChanged(Editable s)
    {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Only the first change marks the title; modified never goes back to false.
        if (!modified)
        {
            this.setTitle(this.getTitle().toString() + " * ");
            modified = true;
        }
    }

    public void onClick(DialogInterface dialog, int which)
    {

        dialog.dismiss();
        switch (which)
        {
            // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, the
            // save and cancel buttons set up in onKeyDown.
            case -1:
                // they hit save, we save
            {
                try
                {
                    File f = new File(file.startsWith("file://") ? file.substring(7) : file);

                    EditText editText = (EditText) findViewById(R.id.text_editor);
                    String textToSave = editText.getText().toString();

                    // if we can't write to it
                    if (!f.canWrite()) {
                        if (RootHelper.writeFile(f.getAbsolutePath(), textToSave)) {
                            CommonUtils.showMessage(this, getString(R.string.text_editor_save_ok));
                        } else {
                            // there was an error
                            CommonUtils.showMessage(this, getString(R.string.text_editor_save_fail));
                        }
                        finish();
                        return;
                    }

                    // Deletes and recreates the file. The text is written in the encoding used
                    // to read the file.
                    if (f.exists())
                    {
                        f.delete();
                    }

                    FileOutputStream fos = new FileOutputStream(f);
                    PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, fileEncoding));
                    pw.print(textToSave);
                    pw.flush();
                    pw.close();

                    CommonUtils.showMessage(this, getString(R.string.text_editor_save_ok));
                } catch (Exception err)
                {
                    CommonUtils.showMessage(this, getString(R.string.text_editor_save_fail));
                }
                finish();
                break;
            }
            // Cancel drops the edits and closes without writing.
            case -2:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_editor);

        try
        {
            Bundle extras = getIntent().getExtras();
            // With no extras, getString throws on the null Bundle and file becomes null, so the
            // data path below is tried instead.
            file = extras.getString("filename");

        } catch (Exception e)
        {
            file = null;
        }

        // dont get the name from extras if you also get it from getData
        if (file == null)
        {
            try
            {
                // With no data the call throws and the activity finishes before anything is read.
                file = getIntent().getData().getPath();

            } catch (Exception e)
            {
                // no data?
                finish();
                return;
            }
        }

        displayText(defaultEncoding);
        overridePendingTransition(R.anim.go_right, R.anim.go_out_left);
    }

    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case 1:
                // Id 1 is the id that onOptionsItemSelected passes to showDialog.
                return new AlertDialog.Builder(this).setItems(EncodingList.ENCODINGS,
                		new EncodingListener(this)).create();
            default:
                return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The string resource id doubles as the item id, and onOptionsItemSelected tests that id.
        menu.add(0, R.string.encoding, 0, R.string.encoding);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ke)
    {
        boolean handled = false;
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
        {
            // if they have modified the document, ask to save
            if (modified == true)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getString(R.string.text_editor_save_ask));
                builder.setPositiveButton(getString(R.string.text_editor_save),
                        this);
                builder.setNegativeButton(
                        getString(R.string.text_editor_cancel), this);
                builder.setTitle(getString(R.string.text_editor_save));
                AlertDialog dialog = builder.create();
                dialog.show();

            } else
            {
                this.finish();
            }
            handled = true;
        }
            break;
        default:
            handled = super.onKeyDown(keyCode, ke);
            break;
        }
        return (handled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean result = true;
        if (item.getItemId() == R.string.encoding)
        	showDialog(1);
        else result = false;
        return result;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
