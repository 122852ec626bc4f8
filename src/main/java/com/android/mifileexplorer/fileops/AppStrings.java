/*
 * Resolves UI text either from the app's own resources or from a separately installed language
 * package chosen with setPackageContext, which is held in static state alongside a cached
 * directory sign. Each lookup turns the app's resource id into its entry name, looks that name up
 * in the chosen package and falls back to the app's own resource when the name is absent or the
 * lookup throws. The operation helpers map an OperationType to its label, in-progress or finished
 * message, while the language helpers list installed language packages and derive a Locale from
 * each package name's suffix.
 */
package com.android.mifileexplorer.fileops;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.settings.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppStrings {
  /**
   * Package context whose resources supply translated text; set by setPackageContext and cleared
   * by reset.
   */
  private static Context appContext;
  private static Resources formatter;
  /**
   * Cached result of getDirSign, cleared by reset so a language switch reloads it.
   */
  private static String dirSign;

  private static Resources getFormatter(Resources systemResources) {
    if (formatter == null || systemResources != formatter)
      try {
        formatter = systemResources;
      } catch (Exception e) {}
    return formatter;
  }

  public static String getText(int resId) {
    // Quantity 0 selects the plural form for zero and passes 0 as the only format argument.
    return getQuantityText(resId, 0);
  }

  public static String getQuantityText(int resId, int quantity) {
    // The count is used both to pick the plural form and as the single format argument, so
    // quantity 3 becomes getQuantityString(resId, 3, 3).
    return getQuantityFormatted(resId, quantity, quantity);
  }

  public static String getQuantityFormatted(int resId, int quantity, Object... args) {
    if (resId <= 0) return null;
    Resources systemRes = AppImpl.appContext.getResources();
    // When no package context has been set yet, the lookup below throws inside the try and the
    // app's own resource is used instead.
    if (appContext != AppImpl.appContext) {
      // Look up the same resource name in the selected language package.
      try {
        String pkgResName = systemRes.getResourceName(resId);
        // Keeps only the entry name after the last slash, so a name of the form
        // "package:plurals/entry" gives "entry" for lookup in the other package.
        String resName = pkgResName.substring(pkgResName.lastIndexOf("/") + 1);
        int appResId = appContext.getResources().getIdentifier(resName, "plurals", appContext.getPackageName());
        // An identifier of 0 means the language package has no entry of that name, so control
        // falls through to the app's own resource.
        if (appResId != 0) return getFormatter(appContext.getResources()).getQuantityString(appResId, quantity, args);
      } catch (Throwable e) {}
    }
    return getFormatter(systemRes).getQuantityString(resId, quantity, args);
  }

  public static String getFormattedString(int resId, Object... args) {
    if (resId <= 0) return null;
    Resources systemRes = AppImpl.appContext.getResources();
    if (appContext != AppImpl.appContext) {
      // Look up the same resource name in the selected language package.
      try {
        String pkgResName = systemRes.getResourceName(resId);
        String resName = pkgResName.substring(pkgResName.lastIndexOf("/") + 1);
        int appResId = appContext.getResources().getIdentifier(resName, "string", appContext.getPackageName());
        // Null args select the plain getString overload, so text containing format markers is
        // returned unformatted.
        if (appResId != 0) return args != null ? appContext.getResources().getString(appResId, args) : appContext.getResources().getString(appResId);
      } catch (Exception e) {}
    }
    return args != null ? systemRes.getString(resId, args) : systemRes.getString(resId);
  }

  public static String getOperationLabel(OperationType operation) {
    int resId;
    switch (operation) {
      case COPY: resId = R.string.copy; break;
      case MOVE: resId = R.string.move; break;
      case DELETE: resId = R.string.delete; break;
      case RENAME: resId = R.string.rename; break;
      case EXTRACT: resId = R.string.extract; break;
      case COMPRESS: resId = R.string.archive; break;
      case ENCRYPT: resId = R.string.encrypt; break;
      case DECRYPT: resId = R.string.decrypt; break;
      case BACKUP: resId = R.string.backup; break;
      case RESTORE: resId = R.string.restore; break;
      default: return "";
    }
    return getPlainString(resId);
  }

  public static String getOperationProgress(OperationType operation, String pkgLabel) {
    int resId;
    switch (operation) {
      case COPY: resId = R.string.copying_x_files; break;
      case MOVE: resId = R.string.moving_x_files; break;
      case DELETE: resId = R.string.deleting_x_files; break;
      case RENAME: resId = R.string.renaming_x_files; break;
      case EXTRACT: resId = R.string.extracting_x_files; break;
      case COMPRESS: resId = R.string.archiving_x_files; break;
      case ENCRYPT: resId = R.string.encrypting_x_files; break;
      case DECRYPT: resId = R.string.decrypting_x_files; break;
      case BACKUP: resId = R.string.backing_up_x_files; break;
      case RESTORE: resId = R.string.restoring_x_files; break;
      default: return "";
    }
    // The package label is the single format argument inserted into the progress message.
    return getFormattedString(resId, pkgLabel);
  }

  public static String getDirSign() {
    if (dirSign == null) dirSign = getPlainString(R.string.dir_sign);
    return dirSign;
  }

  public static String getPlainString(int resId) {
    // The cast passes a null array rather than an array holding one null, so getFormattedString
    // takes the unformatted branch.
    return getFormattedString(resId, (Object[]) null);
  }

  public static void reset() {
    appContext = null;
    formatter = null;
    dirSign = null;
  }

  public static void setPackageContext(String pkgName) {
    // Clearing the caches first keeps the directory sign from staying in the previous language.
    reset();
    try {
      appContext = AppImpl.appContext.getPackageName().equals(pkgName) ? AppImpl.appContext : AppImpl.appContext.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
    } catch (Exception e) {
      // If the package cannot be opened, the saved language is switched back to the app's own
      // package so the next start does not retry it.
      AppImpl.settings.setLanguage(AppImpl.appContext.getPackageName());
      appContext = AppImpl.appContext;
    }
  }

  public static String getLanguageName(String pkgName) {
    Locale pkgLocale = toLocale(pkgName);
    Locale previousLocale = Locale.getDefault();
    try {
      // getDisplayName uses the default locale, so setting it to the target makes each language
      // name appear in its own language; the finally block restores the previous default.
      Locale.setDefault(pkgLocale);
      return PathUtils.capitalize(pkgLocale.getDisplayName());
    } finally {
      Locale.setDefault(previousLocale);
    }
  }

  public static List getLanguageItems() {
    List list = new ArrayList();
    String pkgName = AppImpl.appContext.getPackageName();
    android.graphics.drawable.Drawable icon;
    PackageInfo pi = PackageUtils.getInstalledPackageInfo(pkgName);
    icon = pi.applicationInfo != null ? pi.applicationInfo.loadIcon(AppImpl.getPkgManager()) : null;
    int id = 0;
    // The app's own package is always the first item with id 0; each language package found
    // afterwards gets the next id, and the package name is carried as the item's data.
    list.add(new ListItem(id, icon, "English", "", new Object[]{pkgName}));
    for (ApplicationInfo ai : AppImpl.getPkgManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
      // Language packages are recognised only by the prefix "<app package>.local.".
      if (ai.packageName.startsWith(pkgName + ".local.")) {
        id++;
        CharSequence desc = ai.loadDescription(AppImpl.getPkgManager());
        if (TextUtils.isEmpty(desc)) desc = "";
        list.add(new ListItem(id, ai.loadIcon(AppImpl.getPkgManager()), getLanguageName(ai.packageName), desc, new Object[]{ai.packageName}));
      }
    }
    return list;
  }

  public static Locale toLocale(String pkgName) {
    if (pkgName == null || AppImpl.appContext.getPackageName().equals(pkgName))
      return new Locale("en");
    else
    {
      String tag = pkgName.substring(pkgName.lastIndexOf(".") + 1);
      int sep = tag.indexOf('_');
      // The part after the last dot is split at the first underscore, so a suffix "pt_BR" gives
      // Locale("pt", "BR") and "de" gives Locale("de").
      return sep < 0 ? new Locale(tag) : new Locale(tag.substring(0, sep), tag.substring(sep + 1));
    }
  }

  public static String getOperationDone(OperationType operation, String pkgLabel) {
    int resId;
    switch (operation) {
      case COPY: resId = R.string.copied_x_files; break;
      case MOVE: resId = R.string.moved_x_files; break;
      case DELETE: resId = R.string.deleted_x_files; break;
      case RENAME: resId = R.string.renamed_x_files; break;
      case EXTRACT: resId = R.string.extracted_x_files; break;
      case COMPRESS: resId = R.string.archived_x_files; break;
      case ENCRYPT: resId = R.string.encrypted_x_files; break;
      case DECRYPT: resId = R.string.decrypted_x_files; break;
      case BACKUP: resId = R.string.backed_up_x_files; break;
      case RESTORE: resId = R.string.restored_x_files; break;
      default: return "";
    }
    // Mirrors getOperationProgress, returning an empty string for operations without a finished
    // message.
    return getFormattedString(resId, pkgLabel);
  }
}
