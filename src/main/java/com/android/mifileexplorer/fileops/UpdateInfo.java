package com.android.mifileexplorer.fileops;

/**
 * The fields of one update description, as read from the update XML or from the notification
 * extras.
 */
final class UpdateInfo {
	final String dev;
	final String site;
	final int code;
	final String name;
	final String link;
	final String log;
	final String donate;
	final boolean auto;

	UpdateInfo(String dev, String site, int code, String name, String link, String log,
			String donate, boolean auto) {
		this.dev = dev;
		this.site = site;
		this.code = code;
		this.name = name;
		this.link = link;
		this.log = log;
		this.donate = donate;
		this.auto = auto;
	}
}
