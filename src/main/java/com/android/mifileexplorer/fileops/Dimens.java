package com.android.mifileexplorer.fileops;

import com.android.mifileexplorer.AppImpl;

/**
 * Pixel sizes read once from the app's dimension resources when the class is first touched.
 * AppImpl.appContext must already be set by then, or class initialization fails and every later
 * access to Dimens fails too.
 */
public class Dimens {

    /**
     * getDimensionPixelSize rounds to whole pixels for the current density and gives at least 1
     * for any non-zero size. The values are fixed for the process and are not re-read on a
     * configuration change.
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
     * The sizes by their use. Each name reads one of the dimension ids above; the ids carry no
     * names in the code, so the pairing follows their grouping: N, O, L grid items, G to J text
     * sizes, A to F paddings and spacings.
     */
    public static final int detailedGridItemWidth = pixelSizeN;
    public static final int gridItemWidth = pixelSizeO;
    public static final int largeGridItemWidth = pixelSizeL;
    public static final int buttonWidth = pixelSizeM;
    public static final int badgeSize = pixelSizeR;
    public static final int listIconSize = pixelSizeP;
    public static final int topBarHeightLandscape = pixelSizeQ;
    public static final int topBarHeight = pixelSizeK;
    public static final int titleTextSize = pixelSizeJ;
    public static final int textSize = pixelSizeI;
    public static final int listTextSize = pixelSizeI;
    public static final int summaryTextSize = pixelSizeH;
    public static final int spinnerTextSize = pixelSizeG;
    public static final int badgeTextSize = pixelSizeG;
    public static final int itemSpacing = pixelSizeA;
    public static final int messageSpacing = pixelSizeB;
    public static final int drawablePadding = pixelSizeC;
    public static final int popupMargin = pixelSizeD;
    public static final int listPaddingStart = pixelSizeE;
    public static final int listPaddingEnd = pixelSizeE;
    public static final int listPadding = pixelSizeF;
}
