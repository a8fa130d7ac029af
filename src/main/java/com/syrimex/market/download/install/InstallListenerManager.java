/*
 * Looks up the XPK and APK install listeners registered under a task id, with one map for each
 * kind. Each lookup returns the map's own list, or null when the map is absent or the id has no
 * listeners. An id found with a null or empty list is removed from the map, so the next lookup for
 * it misses at once.
 */
package com.syrimex.market.download.install;

import com.syrimex.market.util.Logger;

import java.util.List;
import java.util.Map;

final class InstallListenerManager {
    private Map<String, List<XpkInstallListener>> xpkListenerMap;
    private Map<String, List<ApkInstallListener>> apkListenerMap;

    /**
     * Callers must check for null, not just for an empty list, before iterating.
     */
    final List<XpkInstallListener> getXpkListeners(String id) {
        if (xpkListenerMap == null) {
            Logger.debug("AppInstaller", "ListenerManager - getXpkInstallListener - id=" + id + ", xpkListenerMap is null");
            return null;
        }
        List<XpkInstallListener> listenerList = xpkListenerMap.get(id);
        if (listenerList == null || listenerList.isEmpty()) {
            Logger.debug("AppInstaller", "ListenerManager - getXpkInstallListener - id=" + id + ", listenerList is null or empty");
            // Drops the empty entry; the caller still gets null, the same as for an unknown id.
            xpkListenerMap.remove(id);
            return null;
        }
        Logger.debug("AppInstaller", "ListenerManager - getXpkInstallListener - id=" + id + ", listener=" + listenerList.size());
        return listenerList;
    }

    final List<ApkInstallListener> getApkListeners(String id) {
        if (apkListenerMap == null) {
            Logger.debug("AppInstaller", "ListenerManager - getApkInstallListener - id=" + id + ", apkListenerMap is null");
            return null;
        }
        List<ApkInstallListener> listenerList = apkListenerMap.get(id);
        if (listenerList == null || listenerList.isEmpty()) {
            Logger.debug("AppInstaller", "ListenerManager - getApkInstallListener - id=" + id + ", listenerList is null or empty");
            apkListenerMap.remove(id);
            return null;
        }
        Logger.debug("AppInstaller", "ListenerManager - getApkInstallListener - id=" + id + ", listener=" + listenerList.size());
        return listenerList;
    }
}
