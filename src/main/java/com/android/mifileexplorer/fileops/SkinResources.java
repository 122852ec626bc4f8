/*
 * Serves skin-aware drawables, bitmaps, animations, colors and assets by looking up a resource
 * with the same entry name in the active skin package and falling back to the app's own resources.
 * setSkinPackage drives setup: resetSkin drops the previous skin's state, the skin context is
 * chosen, and loadSkinProperties reads the skin's properties.xml and builds the shared highlight
 * and empty drawables. Most getters then build their result lazily on first call and keep it in a
 * static field until clearCaches or resetSkin. Getters that use emptyDrawable or highlightBitmap
 * must therefore run after setSkinPackage. Drawables that track view state are handed out as fresh
 * copies, while plain icons are shared.
 */
package com.android.mifileexplorer.fileops;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.settings.BitmapUtils;
import com.android.util.IoUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SkinResources {

    /**
     * Raw map from boxed resource id to drawable, filled only by getCachedDrawable and emptied by
     * clearCaches; every caller receives the same instance for an id.
     */
    private static final Map drawableCache;
    /**
     * The four int colors use 0 to mean "not loaded yet": clearCaches writes 0 and the text color
     * getters reload when they see 0 or less.
     */
    public static int primaryInverseTextColor;
    private static ColorStateList primaryTextColors;
    public static int primaryTextColor;
    private static ColorStateList secondaryTextColors;
    public static int secondaryInverseTextColor;
    public static int secondaryTextColor;
    /**
     * Either AppImpl.appContext itself or a context for another installed skin package; null
     * between resetSkin and the assignment in setSkinPackage.
     */
    private static Context skinContext;
    private static Drawable gridBackground;
    /**
     * Plain ColorDrawable of the skin's highlight color, set by loadSkinProperties and cleared by
     * resetSkin.
     */
    public static Drawable highlightBackground;
    /**
     * Bitmap-backed version of the highlight color, wrapped in InsetDrawables as the third-state
     * layer of the list and grid item backgrounds.
     */
    public static Drawable highlightBitmap;
    private static Drawable gridColumnBackground;
    private static Drawable listItemBackground;
    private static StateListDrawable checkBackground;
    private static StateListDrawable radioBackground;
    private static Drawable actionButtonBackground;
    private static Drawable normalButtonBackground;
    private static Drawable dialogButtonBackground;
    private static Drawable plusIcon;
    private static Drawable bookmarkIcon;
    private static Drawable insetPlainBackground;
    private static Drawable lockIcon;
    private static Drawable frameEmpty;
    private static Drawable frameImage;
    private static Drawable itemSelectedIcon;
    private static Drawable apkIcon;
    private static Drawable audioIcon;
    private static Drawable videoIcon;
    private static Drawable imageIcon;
    private static Drawable editTextBackground;
    /**
     * Fully transparent ColorDrawable(0); resolveDrawable also returns it to mean "not found", and
     * getPressableDrawable compares against it by identity.
     */
    public static Drawable emptyDrawable;

    /**
     * loadSkinProperties sets useDarkTheme and customColors to fixed values once properties.xml
     * loads, and reads fullScreen and transparent from it.
     */
    public static boolean useDarkTheme;
    public static boolean customColors;
    public static boolean fullScreen;
    public static boolean transparent;
    public static boolean extraFlag;
    private static ColorStateList linkTextColors;
    private static ColorStateList drawerPrimaryTextColors;
    private static ColorStateList drawerSecondaryTextColors;
    private static ColorStateList navPrimaryTextColors;
    private static ColorStateList navSecondaryTextColors;
    private static ColorStateList dialogButtonTextColors;
    private static ColorStateList dialogPrimaryTextColors;
    private static ColorStateList dialogSecondaryTextColors;
    private static StateListDrawable highlightStateDrawable;
    /**
     * Keys map to color strings that getColorProperty parses; cleared by resetSkin and refilled by
     * loadSkinProperties.
     */
    private static Properties skinProperties;

    static {
        drawableCache = new HashMap();
        skinProperties = new Properties();
    }

    /**
     * The icon getters below build once and return the same shared instance to every caller, so
     * changes one caller makes to it are seen by the others.
     */
    public static Drawable getAudioIcon() {
        if (SkinResources.audioIcon == null) {
            SkinResources.audioIcon = loadDrawable(R.drawable.file_icon_audio, false);
        }
        return SkinResources.audioIcon;
    }

    public static Drawable getApkIcon() {
        if (SkinResources.apkIcon == null) {
            SkinResources.apkIcon = loadDrawable(R.drawable.file_icon_apk, false);
        }
        return SkinResources.apkIcon;
    }

    public static Drawable getBookmarkIcon() {
        if (SkinResources.bookmarkIcon == null) {
            SkinResources.bookmarkIcon = loadDrawable(R.drawable.icon_bookmark, false);
        }
        return SkinResources.bookmarkIcon;
    }

    /**
     * Decodes with default options; see loadBitmap for the skin lookup and the null result for ids
     * of 0 or less.
     */
    public static Bitmap getBitmap(final int n) {
        return loadBitmap(n, null);
    }

    /**
     * Passing true means an external skin that lacks these names yields emptyDrawable, not the
     * app's images.
     */
    public static Drawable getActionButtonBackground() {
        if (SkinResources.actionButtonBackground == null) {
            SkinResources.actionButtonBackground = createStateDrawable(loadDrawable(R.drawable.btn_action, true), loadDrawable(R.drawable.btn_action_pressed, true), null);
        }
        // Each caller gets a new drawable built from the cached one's constant state, so one
        // view's current state and bounds do not change what other views draw.
        return SkinResources.actionButtonBackground.getConstantState().newDrawable();
    }

    public static ColorStateList createColorStateList(final int n, final int n2) {
        // n is the default color under the empty state set, which matches everything and so must
        // come last; n2 covers the four listed states. For createColorStateList(white, black), a
        // view in any of those four states draws black and otherwise white.
        return new ColorStateList(new int[][]{{16842919}, {16842908}, {16842912}, {16842913}, new int[0]}, new int[]{n2, n2, n2, n2, n});
    }

    /**
     * StateListDrawable picks the first entry whose states the view has, so drawable2 wins for the
     * first two state ids, drawable3 for the third, and drawable is the fallback under the empty
     * set added last.
     */
    public static StateListDrawable createStateDrawable(final Drawable drawable, final Drawable drawable2, final Drawable drawable3) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{16842919}, drawable2);
        stateListDrawable.addState(new int[]{16842908}, drawable2);
        stateListDrawable.addState(new int[]{16842912}, drawable3);
        stateListDrawable.addState(new int[0], drawable);
        return stateListDrawable;
    }

    /**
     * Drops only the lazily built values so the getters rebuild them from the current skin;
     * skinContext, skinProperties and the highlight and empty drawables are left for resetSkin to
     * clear.
     */
    public static void clearCaches() {
        SkinResources.drawableCache.clear();
        SkinResources.primaryTextColor = 0;
        SkinResources.primaryInverseTextColor = 0;
        SkinResources.secondaryTextColor = 0;
        SkinResources.secondaryInverseTextColor = 0;
        SkinResources.highlightStateDrawable = null;
        SkinResources.gridBackground = null;
        SkinResources.bookmarkIcon = null;
        SkinResources.plusIcon = null;
        SkinResources.lockIcon = null;
        SkinResources.primaryTextColors = null;
        SkinResources.linkTextColors = null;
        SkinResources.drawerPrimaryTextColors = null;
        SkinResources.drawerSecondaryTextColors = null;
        SkinResources.navPrimaryTextColors = null;
        SkinResources.navSecondaryTextColors = null;
        SkinResources.dialogButtonTextColors = null;
        SkinResources.dialogPrimaryTextColors = null;
        SkinResources.dialogSecondaryTextColors = null;
        SkinResources.gridColumnBackground = null;
        SkinResources.insetPlainBackground = null;
        SkinResources.listItemBackground = null;
        SkinResources.checkBackground = null;
        SkinResources.radioBackground = null;
        SkinResources.actionButtonBackground = null;
        SkinResources.normalButtonBackground = null;
        SkinResources.dialogButtonBackground = null;
        SkinResources.frameEmpty = null;
        SkinResources.frameImage = null;
        SkinResources.itemSelectedIcon = null;
        SkinResources.apkIcon = null;
        SkinResources.audioIcon = null;
        SkinResources.videoIcon = null;
        SkinResources.imageIcon = null;
        SkinResources.editTextBackground = null;
    }

    /**
     * The single-state entry holds the "on" image and the empty set the "off" image; both fall
     * back to the app's images when the skin lacks them.
     */
    public static Drawable getCheckBackground() {
        if (SkinResources.checkBackground == null) {
            (SkinResources.checkBackground = new StateListDrawable()).addState(new int[]{16842912}, loadDrawable(R.drawable.btn_check_on, false));
            SkinResources.checkBackground.addState(new int[0], loadDrawable(R.drawable.btn_check_off, false));
        }
        return SkinResources.checkBackground.getConstantState().newDrawable();
    }

    public static Drawable getRadioBackground() {
        if (SkinResources.radioBackground == null) {
            (SkinResources.radioBackground = new StateListDrawable()).addState(new int[]{16842912}, loadDrawable(R.drawable.btn_radio_on, false));
            SkinResources.radioBackground.addState(new int[0], loadDrawable(R.drawable.btn_radio_off, false));
        }
        return SkinResources.radioBackground.getConstantState().newDrawable();
    }

    /**
     * A key missing from the skin's properties gives "#000000", opaque black; a value
     * Color.parseColor cannot read throws IllegalArgumentException. For "#FF0000" the result is
     * 0xFFFF0000.
     */
    public static int getColorProperty(final String s) {
        return Color.parseColor(SkinResources.skinProperties.getProperty(s, "#000000"));
    }

    /**
     * A null result (an id of 0 or less) is stored too, but since get then returns null again it
     * is simply reloaded on the next call.
     */
    public static Drawable getCachedDrawable(final int n) {
        Drawable drawable = (Drawable) SkinResources.drawableCache.get(n);
        if (drawable == null) {
            drawable = loadDrawable(n, false);
            SkinResources.drawableCache.put(n, drawable);
        }
        return drawable;
    }

    public static Drawable getDialogButtonBackground() {
        if (SkinResources.dialogButtonBackground == null) {
            SkinResources.dialogButtonBackground = createStateDrawable(loadDrawable(R.drawable.btn_dialog, false), loadDrawable(R.drawable.btn_dialog_pressed, true), null);
        }
        return SkinResources.dialogButtonBackground.getConstantState().newDrawable();
    }

    /**
     * The dialog, drawer and nav text color getters pair a normal and an inverse property and keep
     * the built list until clearCaches.
     */
    public static ColorStateList getDialogButtonTextColors() {
        if (SkinResources.dialogButtonTextColors == null) {
            SkinResources.dialogButtonTextColors = createColorStateList(getColorProperty("dialog_button_text"), getColorProperty("dialog_button_inverse_text"));
        }
        return SkinResources.dialogButtonTextColors;
    }

    public static ColorStateList getDialogPrimaryTextColors() {
        if (SkinResources.dialogPrimaryTextColors == null) {
            SkinResources.dialogPrimaryTextColors = createColorStateList(getColorProperty("dialog_primary_text"), getColorProperty("dialog_primary_inverse_text"));
        }
        return SkinResources.dialogPrimaryTextColors;
    }

    public static ColorStateList getDialogSecondaryTextColors() {
        if (SkinResources.dialogSecondaryTextColors == null) {
            SkinResources.dialogSecondaryTextColors = createColorStateList(getColorProperty("dialog_secondary_text"), getColorProperty("dialog_secondary_inverse_text"));
        }
        return SkinResources.dialogSecondaryTextColors;
    }

    public static ColorStateList getDrawerPrimaryTextColors() {
        if (SkinResources.drawerPrimaryTextColors == null) {
            SkinResources.drawerPrimaryTextColors = createColorStateList(getColorProperty("drawer_primary_text"), getColorProperty("drawer_primary_inverse_text"));
        }
        return SkinResources.drawerPrimaryTextColors;
    }

    public static ColorStateList getDrawerSecondaryTextColors() {
        if (SkinResources.drawerSecondaryTextColors == null) {
            SkinResources.drawerSecondaryTextColors = createColorStateList(getColorProperty("drawer_secondary_text"), getColorProperty("drawer_secondary_inverse_text"));
        }
        return SkinResources.drawerSecondaryTextColors;
    }

    public static Drawable getEditTextBackground() {
        if (SkinResources.editTextBackground == null) {
            SkinResources.editTextBackground = createStateDrawable(loadDrawable(R.drawable.edit_text_default, false), loadDrawable(R.drawable.edit_text_focused, true), null);
        }
        return SkinResources.editTextBackground.getConstantState().newDrawable();
    }

    /**
     * Returns the frame_empty drawable, kept in frameEmpty.
     */
    public static Drawable getGridBackground() {
        if (SkinResources.frameEmpty == null) {
            SkinResources.frameEmpty = loadDrawable(R.drawable.frame_empty, false);
        }

        return SkinResources.frameEmpty;
    }

    public static Drawable getFrameImage() {
        if (SkinResources.frameImage == null) {
            SkinResources.frameImage = loadDrawable(R.drawable.frame_image, false);
        }
        return SkinResources.frameImage;
    }

    /**
     * With true, an external skin lacking bg_grid gives emptyDrawable here instead of the app's
     * image.
     */
    public static Drawable getGridBackgroundDrawable() {
        if (SkinResources.gridBackground == null) {
            SkinResources.gridBackground = loadDrawable(R.drawable.bg_grid, true);
        }
        return SkinResources.gridBackground;
    }

    /**
     * Builds a new list on every call from the text_link and text_link_pressed properties.
     */
    public static ColorStateList getLinkTextColors() {
        return createColorStateList(getColorProperty("text_link"), getColorProperty("text_link_pressed"));
    }

    public static Drawable getLockBackground() {
        if (SkinResources.lockIcon == null) {
            SkinResources.lockIcon = loadDrawable(R.drawable.icon_lock, false);
        }
        return SkinResources.lockIcon;
    }

    /**
     * The default layer is the column image, the first two state entries draw nothing, and the
     * third draws the highlight inset by 1 pixel on each side.
     */
    public static Drawable getGridColumnBackground() {
        if (SkinResources.gridColumnBackground == null) {
            SkinResources.gridColumnBackground = createStateDrawable(loadDrawable(R.drawable.item_grid_bg_column, true), SkinResources.emptyDrawable, new InsetDrawable(SkinResources.highlightBitmap, 1, 1, 1, 1));
        }
        return SkinResources.gridColumnBackground.getConstantState().newDrawable();
    }

    public static Drawable getListItemBackground() {
        if (SkinResources.listItemBackground == null) {
            SkinResources.listItemBackground = createStateDrawable(loadDrawable(R.drawable.item_list_bg, true), SkinResources.emptyDrawable, new InsetDrawable(SkinResources.highlightBitmap, 1, 1, 1, 1));
        }
        return SkinResources.listItemBackground.getConstantState().newDrawable();
    }

    public static ColorStateList getNavPrimaryTextColors() {
        if (SkinResources.navPrimaryTextColors == null) {
            SkinResources.navPrimaryTextColors = createColorStateList(getColorProperty("nav_primary_text"), getColorProperty("nav_primary_inverse_text"));
        }
        return SkinResources.navPrimaryTextColors;
    }

    public static ColorStateList getNavSecondaryTextColors() {
        if (SkinResources.navSecondaryTextColors == null) {
            SkinResources.navSecondaryTextColors = createColorStateList(getColorProperty("nav_secondary_text"), getColorProperty("nav_secondary_inverse_text"));
        }
        return SkinResources.navSecondaryTextColors;
    }

    public static Drawable getNormalButtonBackground() {
        if (SkinResources.normalButtonBackground == null) {
            SkinResources.normalButtonBackground = createStateDrawable(loadDrawable(R.drawable.btn_normal, false), loadDrawable(R.drawable.btn_pressed, true), null);
        }
        return SkinResources.normalButtonBackground.getConstantState().newDrawable();
    }

    /**
     * Built fresh on each call with app fallbacks for both images, so a skin needs neither spinner
     * image.
     */
    public static Drawable getSpinnerBackground() {
        return createStateDrawable(loadDrawable(R.drawable.spinner_default, false), loadDrawable(R.drawable.spinner_pressed, false), null);
    }

    /**
     * Both colors are read together on first use; b chooses the inverse color.
     */
    public static int getPrimaryTextColor(final boolean b) {
        if (SkinResources.primaryTextColor <= 0) {
            SkinResources.primaryTextColor = getColorProperty("primary_text");
            SkinResources.primaryInverseTextColor = getColorProperty("primary_inverse_text");
        }
        return b ? SkinResources.primaryInverseTextColor : SkinResources.primaryTextColor;
    }

    public static int getSecondaryTextColor(final boolean b) {
        if (SkinResources.secondaryTextColor <= 0) {
            SkinResources.secondaryTextColor = getColorProperty("secondary_text");
            SkinResources.secondaryInverseTextColor = getColorProperty("secondary_inverse_text");
        }
        return b ? SkinResources.secondaryInverseTextColor : SkinResources.secondaryTextColor;
    }

    /**
     * When customColors is set, the colors come from the platform's primary text colors in the
     * skin context, the dark or light pair chosen by useDarkTheme; otherwise from the skin's
     * properties.
     */
    public static ColorStateList getPrimaryTextColors() {
        if (SkinResources.primaryTextColors == null) {
            if (SkinResources.customColors) {
                SkinResources.primaryTextColors = createColorStateList(SkinResources.skinContext.getResources().getColor(SkinResources.useDarkTheme ? android.R.color.primary_text_dark : android.R.color.primary_text_light), SkinResources.skinContext.getResources().getColor(SkinResources.useDarkTheme ? android.R.color.primary_text_dark_nodisable : android.R.color.primary_text_light_nodisable));
            } else {
                SkinResources.primaryTextColors = createColorStateList(getColorProperty("primary_text"), getColorProperty("primary_inverse_text"));
            }
        }
        return SkinResources.primaryTextColors;
    }

    /**
     * Built fresh each call: the first two state entries show highlightBackground, the third and
     * the default show nothing.
     */
    public static Drawable getHighlightBackground() {
        return createStateDrawable(SkinResources.emptyDrawable, SkinResources.highlightBackground, SkinResources.emptyDrawable);
    }

    /**
     * The highlight color comes from the theme when customColors is set, otherwise from the skin's
     * "highlight" property.
     */
    public static StateListDrawable getHighlightStateDrawable() {
        if (SkinResources.highlightStateDrawable == null) {
            int n;
            if (SkinResources.customColors) {
                n = getThemeColor(android.R.attr.textColorHighlight);
            }
            else {
                n = getColorProperty("highlight");
            }
            (SkinResources.highlightStateDrawable = new StateListDrawable()).addState(new int[]{16842919}, new TransitionDrawable(new Drawable[]{new BitmapDrawable(BitmapUtils.createColorBitmap(n, 100)), SkinResources.highlightBitmap}));
            SkinResources.highlightStateDrawable.addState(new int[0], SkinResources.emptyDrawable);
        }
        // The cast holds because newDrawable on a StateListDrawable's constant state yields a
        // StateListDrawable.
        return (StateListDrawable)SkinResources.highlightStateDrawable.getConstantState().newDrawable();
    }

    public static Drawable getImageIcon() {
        if (SkinResources.imageIcon == null) {
            SkinResources.imageIcon = loadDrawable(R.drawable.file_icon_image, false);
        }
        return SkinResources.imageIcon;
    }

    /**
     * Draws nothing by default or in the first two state entries and the inset highlight only in
     * the third.
     */
    public static Drawable getInsetPlainBackground() {
        if (SkinResources.insetPlainBackground == null) {
            SkinResources.insetPlainBackground = createStateDrawable(SkinResources.emptyDrawable, SkinResources.emptyDrawable, new InsetDrawable(SkinResources.highlightBitmap, 1, 1, 1, 1));
        }
        return SkinResources.insetPlainBackground.getConstantState().newDrawable();
    }

    public static Drawable getItemSelectedIcon() {
        if (SkinResources.itemSelectedIcon == null) {
            SkinResources.itemSelectedIcon = loadDrawable(R.drawable.icon_item_selected, false);
        }
        return SkinResources.itemSelectedIcon;
    }

    /**
     * Entry 0 is always the app itself with its own icon and the default label; installed packages
     * whose name starts with the app's package plus ".skin." follow in the order the package
     * manager lists them, numbered from 1. Each item's extra holds the package name that
     * setSkinPackage takes.
     */
    public static List getSkinList() {
        int n = 0;
        List<ListItem> list = (List<ListItem>)new ArrayList();
        String packageName = AppImpl.appContext.getPackageName();
        PackageInfo installedPackageInfo = PackageUtils.getInstalledPackageInfo(packageName);
        List<ApplicationInfo> installedApplications = AppImpl.getPkgManager().getInstalledApplications(128);
        list.add(new ListItem(0, (installedPackageInfo.applicationInfo != null) ? installedPackageInfo.applicationInfo.loadIcon(AppImpl.getPkgManager()) : null, AppStrings.getPlainString(R.string.def), "", new Object[] { packageName }));
        // Skins are installed as separate packages named "<app package>.skin.*"
        for (ApplicationInfo applicationInfo : installedApplications) {
            if (!applicationInfo.packageName.startsWith(packageName + ".skin.")) {
                continue;
            }
            try {
                // An empty label becomes "Null"; a label such as "MiSkin Ocean" is shown as
                // "Ocean" after removing "MiSkin" and trimming.
                String s = applicationInfo.loadLabel(AppImpl.getPkgManager()).toString();
                if (TextUtils.isEmpty((CharSequence)s)) {
                    s = "Null";
                }
                CharSequence loadDescription = applicationInfo.loadDescription(AppImpl.getPkgManager());
                if (TextUtils.isEmpty((CharSequence)loadDescription)) {
                    loadDescription = "";
                }
                ++n;
                list.add(new ListItem(n, applicationInfo.loadIcon(AppImpl.getPkgManager()), s.replace("MiSkin", "").trim(), loadDescription, new Object[] { applicationInfo.packageName }));
            }
            catch (Exception e) {
                continue;
            }
        }
        return list;
    }

    /**
     * Returns the package name of the first installed skin in the list order, not the active skin,
     * or null when only the app entry is present; it rebuilds the whole list on each call.
     */
    public static String getSkinName() {
        final List<ListItem> skinList = getSkinList();
        if (skinList.size() >= 2) {
            return (String)skinList.get(1).getExtra(0);
        }
        return null;
    }

    /**
     * The argument is a theme attribute id; when the app theme resolves it, following references,
     * its data is returned, otherwise a fixed fallback color.
     */
    public static int getThemeColor(final int defValue) {
        final TypedValue typedValue = new TypedValue();
        if (AppImpl.appContext.getTheme().resolveAttribute(defValue, typedValue, true)) {
            return typedValue.data;
        }
        return -93145;
    }

    /**
     * Any failure opening or parsing properties.xml returns before the highlight and empty
     * drawables are built, leaving them null as resetSkin left them, and leaves the four flags at
     * their previous values.
     */
    private static void loadSkinProperties() {
        InputStream openAsset = null;
        try {
            openAsset = SkinResources.skinContext.getAssets().open("properties.xml");
            // loadFromXML adds to skinProperties, which resetSkin empties beforehand, so keys
            // that this file lacks fall back to the defaults.
            SkinResources.skinProperties.loadFromXML(openAsset);
            SkinResources.useDarkTheme = true;
            SkinResources.customColors = false;
            // Only the exact string "true" turns these flags on; "TRUE" or a missing key leaves
            // them false.
            SkinResources.fullScreen = SkinResources.skinProperties.getProperty("full_screen", "false").equals("true");
            SkinResources.transparent = SkinResources.skinProperties.getProperty("transparent", "false").equals("true");
        }
        catch (Exception ex) {
            return;
        }
        finally {
            // Runs on the early return as well; openAsset is still null if open itself threw.
            IoUtils.closeQuietly((Closeable) openAsset);
        }
        int n;
        if (SkinResources.customColors) {
            n = getThemeColor(android.R.attr.textColorHighlight);
        }
        else {
            n = getColorProperty("highlight");
        }
        // highlightBackground is a solid color layer, while highlightBitmap is a bitmap of the
        // same color built by BitmapUtils.createColorBitmap.
        SkinResources.highlightBackground = new ColorDrawable(n);
        SkinResources.highlightBitmap = new BitmapDrawable(BitmapUtils.createColorBitmap(n, 150));
        SkinResources.emptyDrawable = new ColorDrawable(0);
    }

    public static Drawable getVideoIcon() {
        if (SkinResources.videoIcon == null) {
            SkinResources.videoIcon = loadDrawable(R.drawable.file_icon_video, false);
        }
        return SkinResources.videoIcon;
    }

    /**
     * An asset in an external skin wins; if the skin lacks it or the open fails, the app's own
     * asset is opened, and that open's IOException reaches the caller.
     */
    public static InputStream openAsset(final String s) throws IOException {
        if (SkinResources.skinContext != AppImpl.appContext) {
            try {
                return SkinResources.skinContext.getAssets().open(s);
            }
            catch (Exception ex) {}
        }
        return AppImpl.appContext.getAssets().open(s);
    }

    public static Drawable getPlusIcon() {
        if (SkinResources.plusIcon == null) {
            SkinResources.plusIcon = loadDrawable(R.drawable.icon_plus, false);
        }
        return SkinResources.plusIcon;
    }

    /**
     * getResourceName returns "package:type/entry", so the text after the last slash is the entry
     * name; for an entry icon_home the skin is asked for icon_home_pressed.
     */
    public static Drawable getPressableDrawable(final int n) {
        String name = AppImpl.appContext.getResources().getResourceName(n);
        name = name.substring(name.lastIndexOf("/") + 1);
        final Drawable skinDrawable = getSkinDrawable(name + "_pressed");
        // Without a pressed image in the skin, the plain drawable is returned with no state list.
        if (skinDrawable == SkinResources.emptyDrawable) {
            return loadDrawable(n, false);
        }
        final StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{16842919}, skinDrawable);
        stateListDrawable.addState(new int[]{16842908}, skinDrawable);
        stateListDrawable.addState(new int[]{16842913}, skinDrawable);
        // The plain image goes under the empty set added last so the three state entries above
        // take precedence.
        stateListDrawable.addState(new int[0], loadDrawable(n, false));
        return (Drawable)stateListDrawable;
    }

    public static Drawable getSkinDrawable(final String s) {
        return resolveDrawable(SkinResources.skinContext, s, 0);
    }

    /**
     * Looks the name up as a drawable in the given context's own package; if absent, uses the
     * app's resource id n when it is nonzero, else returns emptyDrawable as the "not found"
     * marker.
     */
    private static Drawable resolveDrawable(final Context context, final String s, final int n) {
        final Resources resources = context.getResources();
        final int identifier = resources.getIdentifier(s, "drawable", context.getPackageName());
        if (identifier != 0) {
            return resources.getDrawable(identifier);
        }
        if (n != 0) {
            return AppImpl.appContext.getResources().getDrawable(n);
        }
        return SkinResources.emptyDrawable;
    }

    /**
     * b chooses between an Animation and an Interpolator, hence the Object result; ids of 0 or
     * less give null.
     */
    public static Object loadAnimation(final int n, final boolean b) {
        if (n <= 0) {
            return null;
        }
        final Resources resources = AppImpl.appContext.getResources();
        if (SkinResources.skinContext != AppImpl.appContext) {
            try {
                final String resourceName = resources.getResourceName(n);
                // The skin is searched for an anim resource with the app resource's entry name; if
                // it has none or the lookup throws, the app's own resource is loaded below.
                final int identifier = SkinResources.skinContext.getResources().getIdentifier(resourceName.substring(resourceName.lastIndexOf("/") + 1), "anim", SkinResources.skinContext.getPackageName());
                if (identifier != 0) {
                    if (b) {
                        return AnimationUtils.loadAnimation(SkinResources.skinContext, identifier);
                    }
                    return AnimationUtils.loadInterpolator(SkinResources.skinContext, identifier);
                }
            }
            catch (Exception ex) {}
        }
        if (b) {
            return AnimationUtils.loadAnimation(AppImpl.appContext, n);
        }
        return AnimationUtils.loadInterpolator(AppImpl.appContext, n);
    }

    /**
     * Follows the same name lookup as loadAnimation but as a drawable; decodeResource gives null
     * when the resource cannot be decoded as a bitmap.
     */
    public static Bitmap loadBitmap(final int n, final BitmapFactory.Options options) {
        if (n <= 0) {
            return null;
        }
        final Resources resources = AppImpl.appContext.getResources();
        if (SkinResources.skinContext != AppImpl.appContext) {
            try {
                final String resourceName = resources.getResourceName(n);
                final int identifier = SkinResources.skinContext.getResources().getIdentifier(resourceName.substring(resourceName.lastIndexOf("/") + 1), "drawable", SkinResources.skinContext.getPackageName());
                if (identifier != 0) {
                    return BitmapFactory.decodeResource(SkinResources.skinContext.getResources(), identifier, options);
                }
            }
            catch (Exception ex) {}
        }
        return BitmapFactory.decodeResource(AppImpl.appContext.getResources(), n, options);
    }

    /**
     * With b false a skin lacking the name falls back to the app's drawable; with b true it yields
     * emptyDrawable. When the app itself is the skin, the app's resource is always returned.
     */
    public static Drawable loadDrawable(final int n, final boolean b) {
        if (n <= 0) {
            return null;
        }
        final Resources resources = AppImpl.appContext.getResources();
        // Prefer the drawable of the same name from the active skin package
        if (SkinResources.skinContext != AppImpl.appContext) {
            try {
                final String resourceName = resources.getResourceName(n);
                return resolveDrawable(SkinResources.skinContext, resourceName.substring(resourceName.lastIndexOf("/") + 1), b ? 0 : n);
            }
            catch (Exception ex) {}
        }
        return resources.getDrawable(n);
    }

    /**
     * After this, skinContext is null and the highlight and empty drawables are gone, so
     * setSkinPackage must follow before skinned lookups are used.
     */
    public static void resetSkin() {
        SkinResources.skinContext = null;
        SkinResources.skinProperties.clear();
        clearCaches();
        SkinResources.highlightBackground = null;
        SkinResources.highlightBitmap = null;
        SkinResources.emptyDrawable = null;
    }

    /**
     * The order matters: resetSkin first clears the old skin's caches and properties, then the
     * context is chosen, then loadSkinProperties reads properties.xml from that context's assets.
     */
    public static void setSkinPackage(final String s) {
        resetSkin();
        try {
            if (AppImpl.appContext.getPackageName().equals(s)) {
                SkinResources.skinContext = AppImpl.appContext;
            }
            else {
                SkinResources.skinContext = AppImpl.appContext.createPackageContext(s, 2);
            }
        }
        catch (Exception ex) {
            // If the skin package cannot be opened, the saved setting is switched back to the
            // app's own package and the app context serves as the skin.
            AppImpl.settings.setSkin(AppImpl.appContext.getPackageName());
            SkinResources.skinContext = AppImpl.appContext;
        }
        loadSkinProperties();
    }
}
