/*
 * Shows a username and password form for a Cache authenticator and runs the login off the UI
 * thread. Pressing ok hands the entered values to an AuthThread. That thread swaps the form for a
 * spinner, authenticates, and posts an AuthResultRunnable. The runnable either passes the result
 * to the ResultCallback and closes the dialog, or brings back the form with its error line. The
 * package-private fields are the state those helper classes read and write; a static flag keeps a
 * second instance from showing until the first is dismissed.
 */
package com.android.mifileexplorer.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.auth.Cache;
import com.android.auth.ResultCallback;
import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiSpinner;
import com.android.util.UriUtils;

import java.util.Locale;

public class AuthDialog extends BaseDialog implements android.view.View.OnClickListener
{
  /**
   * Shared by all instances: set by show and cleared by dismiss, so a show call while another
   * AuthDialog is open does nothing.
   */
  private static boolean  sShowing;
  
  //UI
  private EditText        usernameField;
  EditText                passwordField;
  private MiSpinner       progress;
  private TextView        errorView;
  
  //Data
  private String          url;
  /**
   * True from the ok click until AuthResultRunnable reports a failure, so repeated taps do not
   * start parallel logins.
   */
  boolean                 busy = false;
  Cache                   authenticator;
  ResultCallback                  callback;
  
  public AuthDialog(Context context, Cache authenticator, ResultCallback callback)
  {
    super(context, true);
    setContentView(R.layout.dialog_auth);
    
    setTitleWithIcon(authenticator.getTitle(), 0);
    
    this.authenticator = authenticator;
    this.callback = callback;
    // Kept for the cancel button, which opens this address in a view intent.
    this.url = authenticator.getUrl();

    //setup the content
    usernameField = (EditText)findViewById(R.id.username);
    usernameField.setHint(AppStrings.getPlainString(R.string.username));

    passwordField = (EditText)findViewById(R.id.password);
    passwordField.setHint(AppStrings.getPlainString(R.string.password));
    
    errorView = (TextView)findViewById(R.id.txt_error);
    errorView.setText(AppStrings.getPlainString(R.string.wrong_user_pass));

    progress = (MiSpinner)findViewById(R.id.auth_progress);
  }
  
  /**
   * Opens url with an ACTION_VIEW intent started from the current activity; it changes no view
   * visibility.
   */
  private void updateFooterVisibility()
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(UriUtils.parse(url));
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    AppImpl.getCurrentActivity().startActivity(intent);
  }
  
  private void login(String username, String password)
  {
    // Each call starts a new thread; the busy flag checked in onClick is what limits this to one
    // attempt at a time.
    AuthThread thread = new AuthThread(this, username, password);
    thread.start();
  }

  /**
   * true brings back the form and the error line and resets the spinner; false hides both and
   * spins, so after a failed attempt the form returns with the wrong-credentials text visible.
   */
  final void setFormVisible(boolean show)
  {
    findViewById(R.id.auth_form).setVisibility(show ? View.VISIBLE : View.GONE);
    progress.setVisibility(show ? View.GONE : View.VISIBLE);

    if (show)
      progress.reset();
    else
      progress.startSpinning();

    errorView.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  @Override
  public void dismiss()
  {
    sShowing = false;
    super.dismiss();
  }

  @Override
  public void onClick(View view)
  {
    Activity act = AppImpl.getCurrentActivity();
    // The keyboard is hidden before any branch, so it closes whether the click logs in, opens the
    // URL or dismisses.
    PathUtils.setSoftInputVisible(act, false);
    
    // The ok id (labelled login) starts the login; the cancel id (labelled sign-up) opens the URL.
    if (view.getId() == R.id.ok)
    {
      if (!busy)
      {
        busy = true;
        
        Editable sz1 = usernameField.getText();
        Editable sz2 = passwordField.getText();
        
        // Either field empty releases busy and does nothing else, leaving the dialog open for
        // another try.
        if (TextUtils.isEmpty(sz1) || TextUtils.isEmpty(sz2))
          busy = false;
        else
        {
          assert sz1 != null;
          assert sz2 != null;
          // Only the username is lowercased, using the default locale; the password is passed
          // exactly as typed.
          login(sz1.toString().toLowerCase(Locale.getDefault()), sz2.toString());
        }
      }
    }
    else
    {
      if (view.getId() == R.id.cancel)
        updateFooterVisibility();
      else
        dismiss();
      
      // Runs after the cancel or dismiss branch; ok clicks never reach the base handler.
      super.onClick(view);
    }
  }

  @Override
  public void show()
  {
    if (!sShowing)
    {
      sShowing = true;
      super.show();
    }
  }
}
