package com.android.remote;

/**
 * Stand-in for the cloud API clients' account information: the account's storage quota.
 */
public class AccountInfo {
    /** Bytes the account may hold in all and bytes it holds now. */
    public static class Quota {
        public final long total;
        public final long used;

        public Quota(long total, long used) {
            this.total = total;
            this.used = used;
        }
    }

    private final Quota quota;

    public AccountInfo(Quota quota) {
        this.quota = quota;
    }

    public Quota getQuota() {
        return quota;
    }
}
