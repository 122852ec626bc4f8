/*
 * Reads a set of dimension resources once, as whole pixels, into static constants that layout code
 * can use without another Resources lookup. Every value is computed when the class is first
 * initialized, from AppImpl.appContext, so that context must be set before any field here is first
 * touched; otherwise static initialization throws and the class cannot be used. The values then
 * stay fixed for the life of the process and do not follow later configuration changes. The named
 * fields further down only copy the lettered values or read three more dimensions.
 */
package com.android.mifileexplorer.fileops;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;

public class Dimens {

    /**
     * getDimensionPixelSize converts the dimension to an int pixel count for the current display,
     * rounding as it goes, so callers can pass these straight to layout sizes and paddings.
     */
    public static final int pixelSizeA = AppImpl.appContext.getResources().getDimensionPixelSize(2131099694);
    public static final int pixelSizeB = AppImpl.appContext.getResources().getDimensionPixelSize(2131099695);
    public static final int pixelSizeC = AppImpl.appContext.getResources().getDimensionPixelSize(2131099696);
    public static final int pixelSizeD = AppImpl.appContext.getResources().getDimensionPixelSize(2131099697);
    public static final int pixelSizeE = AppImpl.appContext.getResources().getDimensionPixelSize(2131099698);
    public static final int pixelSizeF = AppImpl.appContext.getResources().getDimensionPixelSize(2131099699);
    public static final int pixelSizeG = AppImpl.appContext.getResources().getDimensionPixelSize(2131099685);
    public static final int pixelSizeH = AppImpl.appContext.getResources().getDimensionPixelSize(2131099684);
    public static final int pixelSizeI = AppImpl.appContext.getResources().getDimensionPixelSize(2131099683);
    public static final int pixelSizeJ = AppImpl.appContext.getResources().getDimensionPixelSize(2131099682);
    public static final int pixelSizeK = AppImpl.appContext.getResources().getDimensionPixelSize(2131099704);
    public static final int pixelSizeL = AppImpl.appContext.getResources().getDimensionPixelSize(2131099650);
    public static final int pixelSizeM = AppImpl.appContext.getResources().getDimensionPixelSize(2131099670);
    public static final int pixelSizeN = AppImpl.appContext.getResources().getDimensionPixelSize(2131099648);

    public static final int pixelSizeO = AppImpl.appContext.getResources().getDimensionPixelSize(2131099649);
    public static final int pixelSizeP = AppImpl.appContext.getResources().getDimensionPixelSize(2131099676);
    public static final int pixelSizeQ = AppImpl.appContext.getResources().getDimensionPixelSize(2131099675);
    public static final int pixelSizeR = AppImpl.appContext.getResources().getDimensionPixelSize(2131099671);

    /*
     * The sizes by their use: each name reads the dimension id above that res/values/public.xml
     * gives that name. The spacings have no fixed id and are read by name.
     */
    public static final int badgeSize = pixelSizeN;
    /**
     * Each alias is a final copy of its lettered source's int, taken during the same class
     * initialization, so the two names always hold the same value.
     */
    public static final int badgeTextSize = pixelSizeO;
    public static final int buttonWidth = pixelSizeL;
    public static final int gridItemWidth = pixelSizeM;
    public static final int largeGridItemWidth = pixelSizeR;
    public static final int detailedGridItemWidth = pixelSizeQ;
    public static final int topBarHeight = pixelSizeP;
    public static final int topBarHeightLandscape = pixelSizeK;
    public static final int spinnerTextSize = pixelSizeJ;
    public static final int textSize = pixelSizeI;
    public static final int summaryTextSize = pixelSizeH;
    public static final int titleTextSize = pixelSizeG;
    public static final int listIconSize = pixelSizeA;
    public static final int listTextSize = pixelSizeB;
    public static final int drawablePadding = pixelSizeC;
    public static final int listPaddingStart = pixelSizeD;
    public static final int listPaddingEnd = pixelSizeE;
    public static final int listPadding = pixelSizeF;
    /**
     * These three are read in declaration order after all the fields above, in the same static
     * initialization, so they share its dependency on AppImpl.appContext.
     */
    public static final int itemSpacing = AppImpl.appContext.getResources().getDimensionPixelSize(R.dimen.item_spacing);
    public static final int messageSpacing = AppImpl.appContext.getResources().getDimensionPixelSize(R.dimen.message_spacing);
    public static final int popupMargin = AppImpl.appContext.getResources().getDimensionPixelSize(R.dimen.popup_margin);
}
