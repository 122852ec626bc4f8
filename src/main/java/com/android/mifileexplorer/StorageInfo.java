/*
 * Describes one storage volume by path, label, type and space figures. For non-network types, the
 * space comes from StorageVolumes.getSpace, read as available then used, with total as their sum;
 * network volumes start at zero. setSizes keeps available equal to total minus used, so total 100
 * and used 30 give 70.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.fileops.StorageVolumes;

public class StorageInfo {
    public String path;
    public String label;
    public long total;
    public long used;
    public long available;
    public StorageType type;

    public StorageInfo(String localPath, String screenName, StorageType storageType) {
        this.path = localPath;
        this.label = screenName;
        this.type = storageType;
        long[] space;
        if (storageType != StorageType.NETWORK) {
            space = StorageVolumes.getSpace(localPath);
        } else {
            space = new long[] { 0, 0 };
        }
        this.setSizes(space[0] + space[1], space[1]);
    }

    public void setSizes(long size, long used) {
        this.total = size;
        this.used = used;
        this.available = this.total - this.used;
    }
}
