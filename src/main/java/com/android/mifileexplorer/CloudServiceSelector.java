package com.android.mifileexplorer;

import android.view.View;

import com.android.mifileexplorer.dialog.ItemClickCallback;
import com.android.mifileexplorer.archive.CloudService;

class CloudServiceSelector implements ItemClickCallback {
	final BrowseController owner;

	CloudServiceSelector(BrowseController owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(View view, int position) {
		CloudService cloudService;
		// Positions 1 to 17 map to the enum constants in the order listed here, so the picker's
		// rows must keep that order; position 12, for example, yields the twelfth constant listed.
		// Position 0, or any position past 17, gives null.
		switch (position) {
			case 1:
				cloudService = CloudService.BAIDU;
				break;
			case 2:
				cloudService = CloudService.BOX;
				break;
			case 3:
				cloudService = CloudService.COPY;
				break;
			case 4:
				cloudService = CloudService.DRIVE;
				break;
			case 5:
				cloudService = CloudService.DROPBOX;
				break;
			case 6:
				cloudService = CloudService.FOR_SYNC;
				break;
			case 7:
				cloudService = CloudService.HUBIC;
				break;
			case 8:
				cloudService = CloudService.IDRIVE;
				break;
			case 9:
				cloudService = CloudService.KANBOX;
				break;
			case 10:
				cloudService = CloudService.KUAIPAN;
				break;
			case 11:
				cloudService = CloudService.MEDIA_FIRE;
				break;
			case 12:
				cloudService = CloudService.MEGA;
				break;
			case 13:
				cloudService = CloudService.MEO;
				break;
			case 14:
				cloudService = CloudService.SKY_DRIVE;
				break;
			case 15:
				cloudService = CloudService.RAPID_SHARE;
				break;
			case 16:
				cloudService = CloudService.SUGAR_SYNC;
				break;
			case 17:
				cloudService = CloudService.VDISK;
				break;
			default:
				cloudService = null;
				break;
		}
		// The dialog opens even when no service matched, with null passed as the service.
		this.owner.showBookmarkDialog(null, cloudService, null);
	}
}
