/*
 * Shows and edits the settings of one server type and starts or stops its service. Settings live
 * in the private "ServersConfig" preferences under keys prefixed by server type, read through
 * getServerSetting and written through putServerSetting, mostly from SaveClickListener.
 * loadFromIntent builds the whole page on create and on each new intent: it fills the fields from
 * stored values, wires the save and stop buttons to one SaveClickListener and labels the stop
 * button from the service's running state. The result stays RESULT_CANCELED until a save replaces
 * it.
 */
package com.android.mifileexplorer.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.services.FTPServerService;
import com.android.mifileexplorer.services.HTTPServerService;
import com.android.mifileexplorer.settings.PathUtils;

public class ServerConfigActivity extends BaseActivity {

	/**
	 * One listener serves both the save and stop buttons; it tells them apart by view id.
	 */
	protected View.OnClickListener clickListener = new SaveClickListener(this);
	/**
	 * Set by loadFromIntent and read by SaveClickListener, so they are null until the page is
	 * built.
	 */
	EditText passwordEdit, usernameEdit, portEdit, homeEdit;
	CheckBox sslCheck;
	/**
	 * Chooses the key prefix, service class, widget id and title; this class only reads it.
	 */
	protected ServerType serverType; // FTP or HTTP server
	private View.OnLongClickListener longClickListener = new TagLongClickListener(this);
    private View.OnClickListener buttonClickListener = new ExitButtonListener(this);
	
	
	/**
	 * The key is the type's prefix plus name, so "port" for HTTP reads "httpserver_port"; any
	 * other type, null included, uses "btserver_". A missing key comes back as "" rather than
	 * null.
	 */
	public static String getServerSetting(String name, ServerType type) {

		SharedPreferences prefs = AppImpl.appContext.getSharedPreferences("ServersConfig", Context.MODE_PRIVATE);
		String value = prefs.getString((type == ServerType.FTP ? "ftpserver_" : (type == ServerType.HTTP ? "httpserver_" : "btserver_")) + name, null);
		return value == null ? "" : value;
	}
	

	/**
	 * Wipes the settings of every server type at once; commit writes synchronously.
	 */
	public static void clearServerSettings() {

		SharedPreferences prefs = AppImpl.appContext.getSharedPreferences("ServersConfig", Context.MODE_PRIVATE);
		
		if (prefs != null) {
		
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.clear();
			prefsEditor.commit();
		}
	}
	
	
	/**
	 * Labels the button stop or start with the server title filled in, and re-enables it after
	 * toggleServer disabled it.
	 */
	protected void updateButton(Button button, boolean serverRunning) {
		
		button.setText(AppStrings.getFormattedString(serverRunning ? R.string.stop_x : R.string.start_x, getServerTitle()));
		button.setEnabled(true);		
	}
	

	/**
	 * Stops the service for this type if its isRunning reports true and starts it otherwise, then
	 * relabels the button; a type other than FTP or HTTP counts as not running.
	 */
	private void toggleServer(View v) {
		
		Intent intent = new Intent(this, 
				(serverType == ServerType.FTP ? FTPServerService.class : (serverType == ServerType.HTTP ? HTTPServerService.class : null)));
		
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, serverType == ServerType.FTP ? 132465 : (serverType == ServerType.HTTP ? 132466 : 132468));

		boolean started = false;
		
		started = serverType == ServerType.FTP ? FTPServerService.isRunning() : (serverType == ServerType.HTTP ? HTTPServerService.isRunning() : false);
		
		v.setEnabled(false);
		
		if (started) {
			
			stopService(intent);
			// The label follows the requested state, not a fresh isRunning check.
			updateButton((Button)v, false);
			
		} else {
			
			startService(intent);
			updateButton((Button)v, true);
		}
	}


	/**
	 * Static bridge that lets SaveClickListener run the private toggleServer.
	 */
	static void toggleServerFrom(ServerConfigActivity activity, View v) {
		activity.toggleServer(v);
	}


	/**
	 * Uses the same key scheme as getServerSetting and commits at once, so a following read sees
	 * the new value.
	 */
	public static void putServerSetting(String name, String value, ServerType type) {

		SharedPreferences prefs = AppImpl.appContext.getSharedPreferences("ServersConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString((type == ServerType.FTP ? "ftpserver_" : (type == ServerType.HTTP ? "httpserver_" : "btserver_")) + name, value);
		editor.commit();
	}
	

	/**
	 * FTP and HTTP use their string resources; any other type falls back to the activity title.
	 */
	private String getServerTitle() {
		if (serverType != ServerType.FTP && serverType != ServerType.HTTP) {
			return String.valueOf(getTitle());
		}
		return AppStrings.getPlainString(serverType == ServerType.FTP ? R.string.ftp_server : (serverType == ServerType.HTTP ? R.string.http_server : null));
	}
	
	
	/**
	 * Left empty, so intents handed to this activity are ignored.
	 */
	@Override
	public void handleIntent(String action, Intent intent) {
		
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		loadFromIntent(getIntent());
	}
	
	
	/**
	 * A new intent rebuilds the page from stored settings, dropping unsaved edits.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		
		loadFromIntent(intent);
	}
	
	
	private void loadFromIntent(Intent intent) {
		
		Bundle extras = intent.getExtras();
		
		// An intent with extras must carry a positive widget id; a missing id reads as
		// INVALID_APPWIDGET_ID (0) and, like any value up to 0, closes the activity. An intent
		// without extras passes.
		if (extras != null && extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) <= 0) {
			
			finish();
			return;
		}
		
		/*
		 * Preset return value to canceled
		 */
		setResult(RESULT_CANCELED);
		
		/*
		 * Set content view
		 */
		setContentView(R.layout.page_config_server);
		
		/*
		 * Set navigation bar
		 */
        ImageView backButton = (ImageView)findViewById(R.id.exit);
        backButton.setTag(AppStrings.getPlainString(R.string.exit));
        backButton.setPadding(0, 0, 0, 0);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
		PathUtils.setBackground(backButton, SkinResources.getActionButtonBackground());
        backButton.setImageDrawable(SkinResources.getPressableDrawable(R.drawable.button_back));
        backButton.setOnClickListener(this.buttonClickListener);
        backButton.setOnLongClickListener(this.longClickListener);
		
        TextView configTitle = ((TextView)findViewById(R.id.title));
        configTitle.setTextColor(SkinResources.getColorProperty("nav_primary_text"));
        configTitle.setText(getTitle());
		
		/*
		 * Load properties
		 */
		int textColor = SkinResources.getColorProperty("primary_text");
		String home = getServerSetting("home", this.serverType);
		
		// An empty stored home falls back to the external storage root.
		if (TextUtils.isEmpty(home)) {
			
			home = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		
		String userName = getServerSetting("username", this.serverType);
		getServerSetting("password", this.serverType);
		String port = getServerSetting("port", this.serverType);
		// Only the exact text "true" counts as secure; "" from a missing key means off.
		boolean secure = getServerSetting("ssl", this.serverType).equals("true");
		
		this.homeEdit = (EditText)findViewById(R.id.home);
		this.homeEdit.setText(home);
		
		this.usernameEdit = (EditText)findViewById(R.id.username);
		this.usernameEdit.setText(userName);
		
		this.passwordEdit = (EditText)findViewById(R.id.password);
		// The watcher is added before setText(""), so that call is reported to it as well.
		this.passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
		this.passwordEdit.setText("");
		// A non-empty hint tells SaveClickListener to keep the stored password.
		this.passwordEdit.setHint("*******");
		
		this.portEdit = (EditText)findViewById(R.id.port);
		this.portEdit.setText(port);
		
		this.sslCheck = (CheckBox)findViewById(R.id.ssl);
		this.sslCheck.setButtonDrawable(SkinResources.getCheckBackground());
		this.sslCheck.setText(AppStrings.getPlainString(R.string.secure));
		this.sslCheck.setTextColor(textColor);
		this.sslCheck.setChecked(secure);
		// The box is hidden, but its loaded state is still saved and used to pick the HTTP default
		// port.
		this.sslCheck.setVisibility(View.GONE);
		
		/*
		 * Post processing of UI elements
		 */
		Button saveButton = (Button)findViewById(R.id.save_button);
		PathUtils.setBackground(saveButton, SkinResources.getNormalButtonBackground());
		saveButton.setTextColor(SkinResources.getDialogButtonTextColors());
		saveButton.setOnClickListener(this.clickListener);
		saveButton.setText(AppStrings.getPlainString(R.string.save));
		saveButton.setPadding(Dimens.pixelSizeF, Dimens.pixelSizeF, Dimens.pixelSizeF, Dimens.pixelSizeF);
		
		Button stopButton = (Button)findViewById(R.id.stop_button);
		PathUtils.setBackground(stopButton, SkinResources.getNormalButtonBackground());
		stopButton.setTextColor(SkinResources.getDialogButtonTextColors());
		stopButton.setOnClickListener(this.clickListener);
		stopButton.setPadding(Dimens.pixelSizeF, Dimens.pixelSizeF, Dimens.pixelSizeF, Dimens.pixelSizeF);
		stopButton.requestFocus();
		
		boolean started = false; 
		
		// Types other than FTP and HTTP count as stopped, so their button shows start.
		started = this.serverType == ServerType.FTP ? FTPServerService.isRunning() : (this.serverType == ServerType.HTTP ? HTTPServerService.isRunning() : false); 	
		
		updateButton(stopButton, started);
				
		TextView settingLabel = (TextView)findViewById(R.id.root_text);
		settingLabel.setTextColor(textColor);
		settingLabel.setText(AppStrings.getPlainString(R.string.root));
		
		settingLabel = (TextView)findViewById(R.id.username_text);
		settingLabel.setTextColor(textColor);
		settingLabel.setText(AppStrings.getPlainString(R.string.username));
		
		settingLabel = (TextView)findViewById(R.id.password_text);
		settingLabel.setTextColor(textColor);
		settingLabel.setText(AppStrings.getPlainString(R.string.password));
		
		settingLabel = (TextView)findViewById(R.id.port_text);
		settingLabel.setTextColor(textColor);
		settingLabel.setText(AppStrings.getPlainString(R.string.port));
	}
}
