/*
 * Base service that manages one wake lock and one Wi-Fi lock for its subclasses. The locks sit in
 * static fields, so every instance of every subclass shares the same two locks. Each acquire
 * method builds its lock lazily on first use. Each release method clears the field once the lock
 * is no longer held, so the next acquire builds a fresh lock with the tag and mode it is then
 * given.
 */
package com.android.mifileexplorer.services;

import android.app.Service;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

abstract class WakeLockService extends Service {

    private static final String TAG = WakeLockService.class.getSimpleName();

    private static WifiManager.WifiLock wifiLock = null;
    private static PowerManager.WakeLock wakeLock = null;

    public WakeLockService() {
        super();
    }

    /**
     * The tag and keepScreenOn only matter when no lock exists yet; later calls reuse the existing
     * lock whatever they pass.
     */
    public void acquireWakeLock(String tag, boolean keepScreenOn) {
        if (wakeLock == null) {
            final PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            // full wake lock keeps the screen on, partial wake lock only the CPU
            wakeLock = pm.newWakeLock(keepScreenOn ? PowerManager.FULL_WAKE_LOCK : PowerManager.PARTIAL_WAKE_LOCK, tag);
            // Not reference-counted, so any number of acquire calls is undone by a single
            // releaseWakeLock.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void acquireWifiLock(String tag) {
        if (wifiLock == null) {
            final WifiManager wm = (WifiManager) this.getSystemService(WIFI_SERVICE);
            // Uses high-performance Wi-Fi mode where the platform offers it, and plain full mode
            // on older releases.
            wifiLock = wm.createWifiLock(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? WifiManager.WIFI_MODE_FULL_HIGH_PERF : WifiManager.WIFI_MODE_FULL, tag);
            // Reference-counted, so each acquireWifiLock needs its own release before the lock is
            // actually freed.
            wifiLock.setReferenceCounted(true);
        }
        wifiLock.acquire();
    }

    public void releaseWifiLock(boolean force) {
        if (wifiLock != null && (force || wifiLock.isHeld())) {
            wifiLock.release();
            // The field is cleared only after the last outstanding acquire has been released.
            if (!wifiLock.isHeld()) {
                wifiLock = null;
            }
        }
    }

    public void releaseIdleWifiLock() {
        // Releases one count, and only while the lock is held.
        releaseWifiLock(false);
    }
}
