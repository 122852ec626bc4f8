/*
 * Edits the Unix mode bits, owner and group of one or more files. The constructor takes the first
 * file of the set, loads its nine-character mode and its owner and group names into twelve
 * permission checkboxes and two combos, and shows its path or a list of paths as the title. Each
 * checkbox change rebuilds the mode string and shows it next to its octal form. On the first OK
 * click, chmod and chown are applied through AppImpl.fileOps to every file in the set;
 * apply-to-children forces them, and otherwise a call runs only where the value differs. Each
 * re-read file is reported to the callback, then a toast shows the outcome.
 */
package com.android.mifileexplorer.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.a.SimpleItemAdapter;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiCombo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

/**
 * 权限修改窗口
 * 
 */
public class PermissionDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * Shared by every instance: show() does nothing while it is true, and dismiss() clears it.
	 */
	private static boolean showing = false;
	/**
	 * The group and owner names loaded from the first file, cut to 8 characters. onClick compares
	 * them with the combo selections to decide whether chown runs without apply-to-children.
	 */
	private String groupName;
	private String ownerName;
	private final CheckBox userWriteBox;
	private final CheckBox userExecBox;
	private final CheckBox groupReadBox;
	private final CheckBox groupWriteBox;
	private final CheckBox groupExecBox;
	private final CheckBox otherReadBox;
	private final CheckBox otherWriteBox;
	private final CheckBox otherExecBox;
	private final CheckBox userReadBox;
	private final TextView flagsText;
    private final CheckBox childrenBox;
    private final CheckBox setuidBox;
    private final CheckBox setgidBox;
    private final CheckBox stickyBox;    
    private final MiCombo ownerCombo;
    private final MiCombo groupCombo;
    /**
     * Holds FileItem objects and must not be empty, since the constructor reads its first element.
     */
    private final Set files;
    private PermissionCallback callback;
    /**
     * The first file's nine mode characters, e.g. "rwxr-x---".
     */
    private String modeString;
    private final CompoundButton.OnCheckedChangeListener checkListener = new PermissionCheckListener(this);
    /**
     * Makes OK apply the changes only once; later clicks just dismiss.
     */
    private boolean okClicked = false;

    /**
     * 构造函数
     * <p>创建后对话框保持隐藏，直到调用 {@code show()}
     * @param context Context
     * @param set Set
     * @param callback PermissionCallback
     * @see #show()
     */
    public PermissionDialog(Context context,
                                   Set set,
                                   PermissionCallback callback) {
        super(context, true);
        setContentView(R.layout.dialog_permission);
        files = set;
        // The first file alone supplies the initial permissions, the timestamp and whether the
        // children checkbox appears; every file in the set gets the same edited values.
        FileItem fileitem = (FileItem)set.iterator().next();
        String s = fileitem.getPath();
        if(set.size() > 1)
        {
            int i = 0;
            String names = "";
            for(Iterator iterator = set.iterator(); iterator.hasNext();)
            {
                // Stops after four paths. Six files give "p1, p2, p3, p4,  ..." and two files give
                // "p1, p2,  ...".
                if(i > 3)
                    break;
                FileItem fileitem1 = (FileItem)iterator.next();
                names = names + fileitem1.getPath() + ", ";
                i++;
            }

            s = names + " ...";
        }
        setTitleWithIcon(s, 0);
        if(set.size() == 1)
            setTitleAndTimestamp(fileitem);
        this.callback = callback;
        ownerCombo = (MiCombo)findViewById(R.id.perm_owner);
        PathUtils.setBackground(ownerCombo, SkinResources.getSpinnerBackground());
        groupCombo = (MiCombo)findViewById(R.id.perm_group);
        PathUtils.setBackground(groupCombo, SkinResources.getSpinnerBackground());
        userReadBox = updateIcon(R.id.perm_user_r);
        userWriteBox = updateIcon(R.id.perm_user_w);
        userExecBox = updateIcon(R.id.perm_user_x);
        groupReadBox = updateIcon(R.id.perm_group_r);
        groupWriteBox = updateIcon(R.id.perm_group_w);
        groupExecBox = updateIcon(R.id.perm_group_x);
        otherReadBox = updateIcon(R.id.perm_all_r);
        otherWriteBox = updateIcon(R.id.perm_all_w);
        otherExecBox = updateIcon(R.id.perm_all_x);
        setuidBox = updateIcon(R.id.perm_sp_su);
        setgidBox = updateIcon(R.id.perm_sp_sg);
        stickyBox = updateIcon(R.id.perm_sp_t);
        flagsText = (TextView)findViewById(R.id.perm_flags);
        setViewTextRes(R.id.label_perm_exec, R.string.perm_exec);
        setViewTextRes(R.id.label_perm_gid, R.string.perm_gid);
        setViewTextRes(R.id.label_perm_group, R.string.perm_group);
        setViewTextRes(R.id.label_perm_group2, R.string.perm_group);
        setViewTextRes(R.id.label_perm_others, R.string.perm_others);
        setViewTextRes(R.id.label_perm_owner, R.string.perm_owner);
        setViewTextRes(R.id.label_perm_owner2, R.string.perm_owner);
        setViewTextRes(R.id.label_perm_read, R.string.perm_read);
        setViewTextRes(R.id.label_perm_sticky, R.string.perm_sticky);
        setViewTextRes(R.id.label_perm_uid, R.string.perm_uid);
        setViewTextRes(R.id.label_perm_write, R.string.perm_write);
        childrenBox = (CheckBox)findViewById(R.id.perm_children);
        // The apply-to-children option is shown only when the first item is a directory.
        if(fileitem.isDirectory())
        {
            childrenBox.setButtonDrawable(SkinResources.getCheckBackground());
            childrenBox.setText(AppStrings.getPlainString(R.string.apply_to_children));
            childrenBox.setTextColor(SkinResources.getColorProperty("dialog_primary_text"));
        } else
        {
            childrenBox.setVisibility(View.GONE);
        }
        loadPermissions(fileitem);
    }
    
    /**
     * Returns the character code for an execute position plus its special bit: exec only gives 120
     * ('x'), both give 115 ('s'), the special bit only gives 83 ('S'), and neither gives 45 ('-').
     */
    private int execBitsValue(CheckBox checkbox, CheckBox checkbox1) {
        int i;
        if(checkbox.isChecked() && !checkbox1.isChecked())
            i = 120;
        else
        if(checkbox1.isChecked() && checkbox.isChecked())
            i = 115;
        else
        if(checkbox1.isChecked())
            i = 83;
        else
            i = 45;
        return i;
    }
    
    /**
     * Keeps at most the first 8 characters, e.g. "sdcard_rw" becomes "sdcard_r". Shorter names are
     * unchanged.
     */
    private String shortenName(String s) {
        return s.substring(0, Math.min(s.length(), 8));
    }
    
    /**
     * Same as execBitsValue for the others' position with the sticky bit: 120 ('x'), 116 ('t'), 84
     * ('T') or 45 ('-').
     */
    private int stickyBitsValue(CheckBox checkbox, CheckBox checkbox1) {
        int i;
        if(checkbox.isChecked() && !checkbox1.isChecked())
            i = 120;
        else
        if(checkbox1.isChecked() && checkbox.isChecked())
            i = 116;
        else
        if(checkbox1.isChecked())
            i = 84;
        else
            i = 45;
        return i;
    }


    /**
     * 更新权限标志显示
     */
    final void updateFooterVisibility() {
        // Called on every checkbox change through PermissionCheckListener. It shows the mode
        // string with fileOps' octal form in parentheses.
        String s = buildModeString();
        flagsText.setText(s + " (" + AppImpl.fileOps.getOctalPermission(s) + ")");
    }

	private void loadPermissions(FileItem fileItem) {
		// Drops the first (type) character and keeps the next nine, e.g. "drwxr-xr-x" becomes
		// "rwxr-xr-x". The display name must be at least 10 characters long.
		modeString = fileItem.getDisplayName().substring(1, 10);
		// An empty owner or group becomes "unknown", the value onClick checks to skip chown.
		ownerName = TextUtils.isEmpty(fileItem.getSubtitle()) ? "unknown" : fileItem.getSubtitle();
		groupName = TextUtils.isEmpty(fileItem.getDescription()) ? "unknown" : fileItem.getDescription();
		Log.i("PermissionDialog", "Permission: " + modeString + ", Owner-Group: " + ownerName + "-" + groupName);
		
		// At this point the boxes are not loaded yet; each setChecked below that changes a box
		// fires checkListener, which refreshes the text again.
		updateFooterVisibility();
		
		SortedMap<Integer, String> owners = AppImpl.fileOps.getUserMap();
		List<ListItem> ownerList = new ArrayList<ListItem>();
		
		for (Iterator<Integer> iterator = owners.keySet().iterator(); iterator.hasNext();) {
			Integer id = iterator.next();
			String name = owners.get(id);
			ownerList.add(new ListItem(id, null, name, id + ""));
		}
		
		SimpleItemAdapter adapter = new SimpleItemAdapter(getContext(), ownerList, R.dimen.spinner_item_height);
		// Both combos share one adapter, so a position means the same user in either.
		ownerCombo.setAdapter(adapter);
		groupCombo.setAdapter(adapter);
		// Shortened only after the list is built, so the comparisons below use 8-character
		// prefixes on both sides.
		ownerName = shortenName(ownerName);
		groupName = shortenName(groupName);
		boolean foundOwner = false;
		boolean foundGroup = false;
		int i = 0;
		
		// Walks the values in the same key order the adapter was built from, so i is the adapter
		// position. The loop stops once both names are found.
		for (Iterator<String> iterator1 = owners.values().iterator(); iterator1.hasNext();) {
			if (foundOwner && foundGroup) {
				break;
			}
			
			String name = iterator1.next();
			String shortName = shortenName(name);
			
			if (shortName.equals(ownerName)) {
				ownerCombo.setSelection(i);
				foundOwner = true;
			}
			
			if (shortName.equals(groupName)) {
				groupCombo.setSelection(i);
				foundGroup = true;
			}
			i++;
		}
		
		// A name that was not found takes the default selection as its loaded value, so an
		// untouched combo does not count as a change.
		if (!foundOwner && ownerCombo.getSelectedItem() != null)
			ownerName = shortenName(((ListItem) ownerCombo.getSelectedItem()).getTitle().toString());
		if (!foundGroup && groupCombo.getSelectedItem() != null)
			groupName = shortenName(((ListItem) groupCombo.getSelectedItem()).getTitle().toString());
		
		// Mode characters are ASCII, so each byte is one position: indexes 0 to 2 are the owner, 3
		// to 5 the group, 6 to 8 the others.
		byte[] bytes = modeString.getBytes();
		userReadBox.setChecked(bytes[0] == 'r');
		userWriteBox.setChecked(bytes[1] == 'w');
		// A lowercase 's' means execute plus setuid, so the exec box is checked. An uppercase 'S'
		// sets only setuid, handled at the setuid line below.
		userExecBox.setChecked(bytes[2] == 'x' | bytes[2] == 's');
		groupReadBox.setChecked(bytes[3] == 'r');
		groupWriteBox.setChecked(bytes[4] == 'w');
		groupExecBox.setChecked(bytes[5] == 'x' | bytes[5] == 's');
		otherReadBox.setChecked(bytes[6] == 'r');
		otherWriteBox.setChecked(bytes[7] == 'w');
		// For the others' position, 't' means execute plus sticky, and 'T' means sticky without
		// execute.
		otherExecBox.setChecked(bytes[8] == 'x' | bytes[8] == 't');
		setuidBox.setChecked(bytes[2] == 's' | bytes[2] == 'S');
		setgidBox.setChecked(bytes[5] == 's' | bytes[5] == 'S');
		stickyBox.setChecked(bytes[8] == 't' | bytes[8] == 'T');
	}

	/**
	 * Every permission box gets the same listener, so any change refreshes the flags text.
	 */
	private CheckBox updateIcon(int id) {
		CheckBox box = (CheckBox) findViewById(id);
		box.setButtonDrawable(SkinResources.getCheckBackground());
		box.setOnCheckedChangeListener(checkListener);
		return box;
	}

	/**
	 * The inverse of the decoding in loadPermissions. Owner r, w, x with setuid, group r and x,
	 * and others r only give "rwsr-xr--".
	 */
	private String buildModeString() {
		byte[] bytes = {
				userReadBox.isChecked() ? (byte) 'r' : (byte) '-', userWriteBox.isChecked() ? (byte) 'w' : (byte) '-', (byte) execBitsValue(userExecBox, setuidBox),
				groupReadBox.isChecked() ? (byte) 'r' : (byte) '-', groupWriteBox.isChecked() ? (byte) 'w' : (byte) '-', (byte) execBitsValue(groupExecBox, setgidBox),
				otherReadBox.isChecked() ? (byte) 'r' : (byte) '-', otherWriteBox.isChecked() ? (byte) 'w' : (byte) '-', (byte) stickyBitsValue(otherExecBox, stickyBox)
		};
		return new String(bytes);
	}

	@Override
	public void dismiss() {
		showing = false;
		super.dismiss();
	}

	@Override
	public void onClick(View view) {
        // Only the OK view applies changes, and only on its first click.
        if(view.getId() == R.id.ok && !okClicked)
        {
            okClicked = true;
            String mode = buildModeString();
            ListItem ownerItem = (ListItem)ownerCombo.getSelectedItem();
            ListItem groupItem = (ListItem)groupCombo.getSelectedItem();
            // Shortened so they can be compared with ownerName and groupName, which were cut the
            // same way.
            String ownerStr = shortenName(ownerItem.getTitle().toString());
            String groupStr = shortenName(groupItem.getTitle().toString());
            // Both start true, so a file that needs no call counts as success. Each call
            // overwrites them, so after the loop they hold the latest call's outcome.
            boolean modeSuccess = true;
            boolean ownerSuccess = true;
            for (Iterator iterator = files.iterator(); iterator.hasNext();)
            {
            	FileItem fileItem = (FileItem) iterator.next();

            	// With children checked, chmod always runs recursively; otherwise it runs only
            	// when the mode differs from that file's own mode.
            	if(childrenBox.isChecked())
            		modeSuccess = AppImpl.fileOps.chmod(fileItem.getPath2(), mode, true);
            	else
            		if(!fileItem.getDisplayName().substring(1, 10).equals(mode))
            			modeSuccess = AppImpl.fileOps.chmod(fileItem.getPath2(), mode, false);
            	// chown is skipped when either selected name is "unknown". The numeric ids are
            	// passed as decimal strings.
            	if(!ownerStr.equals("unknown") && !groupStr.equals("unknown"))
            		if(childrenBox.isChecked())
            			ownerSuccess = AppImpl.fileOps.chown(fileItem.getPath2(), ownerItem.getId() + "", groupItem.getId() + "", true);
            		else
            			if(!ownerName.equals(ownerStr) || !groupName.equals(groupStr))
            				ownerSuccess = AppImpl.fileOps.chown(fileItem.getPath2(), ownerItem.getId() + "", groupItem.getId() + "", false);
            	// Re-reads the file from its path after the changes, so the callback receives the
            	// current mode and owner.
            	FileItem fileItem2 = AppImpl.fileOps.getFileItem(new File(fileItem.getPath2()));
            	callback.onFileChanged(fileItem2);
            }

            // Both failing gives one "failed" toast, and both succeeding gives "success".
            // Otherwise a single toast names the mode or the owner/group that failed.
            if(!modeSuccess && !ownerSuccess) {
            	PathUtils.showToast(getContext(), Integer.valueOf(R.string.failed));
            } else {
                if(modeSuccess && ownerSuccess)
                	PathUtils.showToast(getContext(), Integer.valueOf(R.string.success));
                if(!modeSuccess)
                	PathUtils.showToast(getContext(), mode + " - " + AppStrings.getPlainString(R.string.failed));
                else
                	if(!ownerSuccess)
                    	PathUtils.showToast(getContext(), ownerStr + "/" + groupStr + " - " + AppStrings.getPlainString(R.string.failed));
            }
            // Called once, after every file in the set has been processed.
            callback.onFinished();
        }
		// Every click that reaches this method dismisses the dialog, whatever the view.
		dismiss();		
	}

	@Override
	public void show() {
		// Guarded by the shared flag, so a second dialog stays hidden while one is showing.
		if (!showing) {
			showing = true;
			super.show();
		}
	}
}
