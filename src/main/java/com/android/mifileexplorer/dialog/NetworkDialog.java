/*
 * Collects a server address, display name, credentials and extra settings to create or edit a
 * remote storage entry, then hands them to a UriChecker. In fixed-server mode the address comes
 * from the given CloudService and cannot be edited; otherwise a link opens a ScanDialog that fills
 * the server and name fields. On save, onClick normalises the address and rejects a missing
 * authority or an unknown scheme. It then picks a free bookmark address and folds any path into a
 * remote= line of the advanced text. The dialog closes on save only when canAccessWith accepts the
 * values, and a static flag stops a second instance from showing.
 */
package com.android.mifileexplorer.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.archive.CloudService;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.util.UriUtils;

public class NetworkDialog extends BaseDialog implements android.view.View.OnClickListener
{
  private Uri              uri;
  EditText                 serverField;
  EditText                 displayNameField;
  private EditText         usernameField;
  private EditText         passwordField;
  private EditText         advancedField;
  private boolean          editing;
  private boolean          fixedServer;
  /**
   * Set while a save is being checked; each rejection path clears it so the user can retry.
   */
  private boolean          busy = false;
  private UriChecker       callback;
  private static boolean   sShowing;
  
  public NetworkDialog(Context context, boolean edit, Uri uri, CloudService service,
      String displayName, String userName, String password, String advanced,
      boolean fixedServer, UriChecker callback)
  {
    super(context, true, false);
    setContentView(R.layout.dialog_network);

    // The title depends on whether a uri was given, not on the edit flag.
    int titleRes = uri != null ? R.string.modify : R.string.new_storage;
    setTitleResWithIcon(titleRes, 0);

    this.callback = callback;
    this.uri = uri;
    this.editing = edit;
    this.fixedServer = fixedServer;
    
    TextView localSearch = (TextView)findViewById(R.id.network_search_local);
    int linkColor = SkinResources.getColorProperty("text_link");
    localSearch.setTextColor(linkColor);
    localSearch.setText(AppStrings.getPlainString(R.string.search_local) + " >>");
    localSearch.setPaintFlags(localSearch.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    serverField = (EditText)findViewById(R.id.network_server);
    // service is read only in fixed-server mode, where the field shows its serverUri; otherwise
    // the field shows the given uri or stays empty.
    serverField.setText(fixedServer ? service.serverUri.toString() : (uri != null ? uri.toString() : ""));
    serverField.setHint(AppStrings.getPlainString(R.string.server));

    if (!fixedServer)
      serverField.requestFocus();

    displayNameField = (EditText)findViewById(R.id.network_display_name);
    displayNameField.setText(displayName);
    displayNameField.setHint(AppStrings.getPlainString(R.string.display_name));
    
    if (fixedServer)
      displayNameField.requestFocus();

    usernameField = (EditText)findViewById(R.id.network_username);
    usernameField.setText(userName);
    usernameField.setHint(AppStrings.getPlainString(R.string.username));

    passwordField = (EditText)findViewById(R.id.network_password);
    passwordField.setText(password);
    passwordField.setHint(AppStrings.getPlainString(R.string.password));

    advancedField = (EditText)findViewById(R.id.network_advanced);
    advancedField.setText(advanced);
    advancedField.setHint(AppStrings.getPlainString(R.string.advanced_settings));

    // The remove link is shown and wired only when editing; its click reports the original uri
    // through callback.canAccess.
    if (edit)
    {
      TextView removeField = (TextView)findViewById(R.id.network_remove);
      removeField.setOnClickListener(this);
      removeField.setTextColor(SkinResources.getColorProperty("text_link"));
      
      removeField.setText(AppStrings.getPlainString(R.string.remove));
      removeField.setVisibility(View.VISIBLE);
    }

    updateFooterVisibility();
    localSearch.setOnClickListener(new SearchClickListener(this, context));
    setOkText(R.string.save);
  }
  
  /**
   * Fixed-server mode disables the address field and hides the search link and both credential
   * fields; otherwise the address field is enabled and all these fields are made visible.
   */
  private void updateFooterVisibility()
  {
    serverField.setEnabled(!fixedServer);
    
    if (fixedServer)
    {
      findViewById(R.id.network_search_local).setVisibility(View.GONE);
      usernameField.setVisibility(View.GONE);
      passwordField.setVisibility(View.GONE);
    }
    else
    {
      findViewById(R.id.network_server).setVisibility(View.VISIBLE);
      findViewById(R.id.network_search_local).setVisibility(View.VISIBLE);
      usernameField.setVisibility(View.VISIBLE);
      passwordField.setVisibility(View.VISIBLE);
      advancedField.setVisibility(View.VISIBLE);
    }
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
    PathUtils.setSoftInputForView(act, serverField, false);
    
    // Remove reports the uri and then falls through to the dismiss at the end; any other click
    // that is not an ok while idle, including ok while busy, also goes straight to that dismiss.
    if (view.getId() == R.id.network_remove)
      callback.canAccess(uri);
    else if (view.getId() == R.id.ok && !busy)
    {
      busy = true;

      // check server address
      assert serverField.getText() != null;

      // Scheme and authority are lowercased; the path keeps its case.
      String server = serverField.getText().toString().trim();
      if (server.endsWith("/"))
        server = server.substring(0, server.length() - 1);

      Uri uri = UriUtils.parse(server.toLowerCase());
      String authority = uri.getAuthority();
      String scheme;
      
      // An address whose parse yields no authority stops here with a prompt, and focus goes back
      // to the field.
      if (TextUtils.isEmpty(authority))
      {
        busy = false;
        PathUtils.showToast(getContext(), R.string.server_address_prompt);
        serverField.requestFocus();
        return;
      }

      scheme = uri.getScheme();
      
      // The scheme must also map to a CloudService; otherwise the save stops without moving focus.
      if (TextUtils.isEmpty(scheme) || CloudService.fromUri(uri) == null)
      {
        busy = false;
        PathUtils.showToast(getContext(), R.string.scheme_not_valid);
        return;
      }

      String uriPath = UriUtils.parse(server).getPath();

      // get credential
      assert usernameField.getText() != null;

      String username = usernameField.getText().toString().trim();

      assert passwordField.getText() != null;

      String password = passwordField.getText().toString();
      
      assert displayNameField.getText() != null;

      String displayName = displayNameField.getText().toString().trim();
      
      assert advancedField.getText() != null;

      String advanced = advancedField.getText().toString().trim();

      // Rebuilds the address from scheme and authority only, dropping the path, which travels in
      // remotePath instead.
      server = scheme + "://" + authority;
      
      if (fixedServer)
      {
        if (editing)
          server = this.uri.toString();
        else
        {
          int counter = 1;
          
          // add a numbered user part until the address is not yet bookmarked
          while (AppImpl.bookmarks.findBookmark(PathUtils.toRemoteRoot(server), LocationType.BOOKMARK) != null)
          {
            counter++;
            server = scheme + "://" + counter + "@" + authority;
          }
        }
      }
      
      // Only new entries without a fixed server can fail here: the loop above already found a free
      // address for fixed ones, and edits skip the check.
      if (!editing && AppImpl.bookmarks.findBookmark(PathUtils.toRemoteRoot(server), LocationType.BOOKMARK) != null)
      {
        busy = false;
        PathUtils.showToast(getContext(), R.string.server_exists_prompt);
        return;
      }

      String remotePath;
      
      // For example, path "/Share" with advanced "remote=/old\nport=1" gives
      // "remote=/Share\nport=1"; a path of "/" or none leaves advanced as typed.
      if (!TextUtils.isEmpty(uriPath) && !"/".equals(uriPath))
      {
        // replace any existing 'remote' entry with the path of the address
        remotePath = "remote=" + uriPath + "\n" + advanced.replaceFirst("remote\\=[^\\n]*\\n?", "");
      }
      else
        remotePath = advanced;

      String updatedServer = server;
      
      // A false answer keeps the dialog open with busy cleared; true falls through to hide the
      // keyboard and dismiss.
      if (!callback.canAccessWith(UriUtils.parse(updatedServer), displayName, username, password, remotePath))
      {
        busy = false;
        return;
      }
    }

    // This second call hides the keyboard through the activity as a whole rather than through
    // serverField.
    act = AppImpl.getCurrentActivity();
    PathUtils.setSoftInputVisible(act, false);
    dismiss();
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
