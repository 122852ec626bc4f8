package com.android.mifileexplorer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.PackageUtils;

public class AboutActivity extends Activity implements View.OnClickListener {

	private TextView projectName;
	private TextView buildText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		projectName = (TextView) findViewById(R.id.project_name);
	
		// A version name of 1.2, for example, gives "Mi File Explorer V1.2".
		projectName.setText("Mi File Explorer" + " V" + PackageUtils.getVersionName());

		buildText = (TextView) findViewById(R.id.buildText);

		buildText.setText("Build " + PackageUtils.getVersionCode());
		TextView website = (TextView) findViewById(R.id.app_website);
		website.setText("www.acmeworks.example");
		((TextView) findViewById(R.id.copyrights_one)).setText("Mi File Explorer, All rights reserved.");
		((TextView) findViewById(R.id.copyrights_two)).setText("Copyright\u00a9" + "2012 Acme");
		((TextView) findViewById(R.id.copyrights_one)).setText("Mi File Explorer, All rights reserved.");
		((TextView) findViewById(R.id.copyrights_two)).setText("Copyright\u00a9" + "2012 AcmeWorks");
		
		// Called in onCreate so the go_right and go_left animations replace the default opening
		// transition.
		overridePendingTransition(R.anim.go_right, R.anim.go_left);
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the search key so it does nothing here, while other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
