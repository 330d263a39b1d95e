/*
 * Builds a text paint for one canvas font and answers measurement queries from it. The constructor
 * resolves the family to a typeface through LoadFont, which reads asset, local, cached or remote
 * paths and keys each result by path in PxCanvasMgr's shared font map. It then applies weight and
 * italic through the API 28 weight API, or on older systems through the coarse NORMAL/BOLD styles.
 * When a remote font finishes downloading later, RemoteFileDownloadTask calls RefreshTypeFace to
 * swap in the real typeface with the same stored weight and italic.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.io.File;

public class PxCanvasFont {
    /**
     * The prefix of a font path decides how LoadFont reads it; a path with none of these four
     * prefixes resolves to Typeface.DEFAULT.
     */
    private static final String ASSET_PREFIX = "asset://";
    private static final String LOCAL_PREFIX = "file://";
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    /**
     * Only this family name makes the constructor load the native default font path; a custom font
     * registered under the same name replaces it on either branch below.
     */
    private static final String DEFAULT_NAME = "default";

    private String mFontName;
    private int mFontId;
    private int mFontSize;
    /**
     * Holds the weight after clamping, so RefreshTypeFace reapplies exactly what the constructor
     * used.
     */
    private int mFontWeight = 300;
    /**
     * Every metric getter and TextWidth reads this paint, and GetFontPaint hands it out, so its
     * size and typeface are what callers draw with.
     */
    private TextPaint mFontPaint = new TextPaint();
    private boolean mItalic = false;

    public PxCanvasFont(int nId, String strFontName, int nFontSize, int nWeight, int nFlags, EPxFontStyle style) {
        mFontId = nId;
        mFontSize = nFontSize;
        mFontName = strFontName;
        mFontPaint.setTextSize(nFontSize);
        mFontPaint.setAntiAlias(true);
        Typeface typeFace = null;

        if (strFontName.equals(DEFAULT_NAME)) {
            typeFace = LoadFont(strFontName, PxEmbedMgr.GetNativeDefaultFontPath(), null);
        }
        boolean italic = style == EPxFontStyle.EPxFontStyleItalic;
        // On API 28 and above the weight is clamped before use: 1200 becomes 1000 and -5 becomes
        // 100.
        if (SupportCustomTypeFace()) {
            if (nWeight > 1000) {
                PxLog.Warn("PxCanvasFont nWeight more 1000, to 1000");
                nWeight = 1000;
            } else if (nWeight < 0) {
                PxLog.Warn("PxCanvasFont nWeight less 0, to 100");
                nWeight = 100;
            }
            if (PxEmbedMgr.HasCustomFont(strFontName)) {
                // A remote font that is not yet cached comes back as Typeface.DEFAULT here, so the
                // paint starts with a weighted default face until the download refreshes it.
                typeFace = LoadFont(strFontName, PxEmbedMgr.GetCustomFontPath(strFontName), null);
                typeFace = Typeface.create(typeFace, nWeight, italic);
            } else {
                typeFace = Typeface.create(typeFace, nWeight, italic);
            }
        } else {
            if (PxEmbedMgr.HasCustomFont(strFontName)) {
                typeFace = LoadFont(strFontName, PxEmbedMgr.GetCustomFontPath(strFontName), null);
            }
            // Before API 28 only two styles are possible: weight 300 gives NORMAL, and weight 600
            // with italic gives BOLD_ITALIC. Weights of 800 or more apply no style, so the loaded
            // typeface, or null, is used as is.
            if (nWeight < 450) {
                typeFace = Typeface.create(typeFace, italic ? Typeface.ITALIC : Typeface.NORMAL);
            } else if (nWeight < 800) {
                typeFace = Typeface.create(typeFace, italic ? Typeface.BOLD_ITALIC : Typeface.BOLD);
            }
        }
        mFontPaint.setTypeface(typeFace);
        // The weight is stored after the branches above, so on API 28 and above it holds the
        // clamped value.
        mFontWeight = nWeight;
        mItalic = italic;
    }

    private static Typeface LoadFontAssetByPath(String strFontPath) {
        return Typeface.createFromAsset(PxEmbedMgr.GetMainContext().getAssets(), strFontPath.substring(ASSET_PREFIX.length()));
    }

    private static boolean IsAssetFile(String strFontPath) {
        return strFontPath.startsWith(ASSET_PREFIX);
    }

    private static boolean IsLocalFile(String strFontPath) {
        return strFontPath.startsWith(LOCAL_PREFIX);
    }

    private static boolean IsRemoteFile(String strFontPath) {
        return strFontPath.startsWith(HTTP_PREFIX) || strFontPath.startsWith(HTTPS_PREFIX);
    }

    private static String GetCachePathForUrl(String strFontPath) {
        String[] arUrlInfo = strFontPath.split("/");
        if (arUrlInfo.length > 1) {
            String strFileName = arUrlInfo[arUrlInfo.length - 1];
            String strCachePath = PxEmbedMgr.GetCachePath() + File.separator + "font" + File.separator + strFileName;
            if (new File(strCachePath).exists()) {
                return strCachePath;
            }
        }
        return "";
    }

    private static boolean IsFontInCache(String strFontUrl) {
        return (!GetCachePathForUrl(strFontUrl).isEmpty());
    }

    /**
     * Returns the typeface for a path and caches it in PxCanvasMgr under that exact path string,
     * so a path that is already cached is never read again. A listener, if given, is told whether
     * a typeface was found, except when a download is started.
     */
    public static Typeface LoadFont(String nskFontName, String nskFontPath, IPxRegisterFontListener pListener) {
        Typeface nTypeFace = null;
        if (!PxCanvasMgr.IsFontLoaded(nskFontPath)) {
            if (IsAssetFile(nskFontPath)) {
                nTypeFace = LoadFontAssetByPath(nskFontPath);
                PxCanvasMgr.AddLoadedFont(nskFontPath, nTypeFace);
            } else if (IsRemoteFile(nskFontPath)) {
                // An uncached remote font returns Typeface.DEFAULT without storing it or calling
                // the listener. The download task later stores the file under the same URL key and
                // calls the listener itself.
                if (!IsFontInCache(nskFontPath)) {
                    RemoteFileDownloadTask downloadTask = new RemoteFileDownloadTask(nskFontName, pListener);
                    downloadTask.execute(nskFontPath);
                    return Typeface.DEFAULT;
                } else {
                    nTypeFace = Typeface.createFromFile(GetCachePathForUrl(nskFontPath));
                    PxCanvasMgr.AddLoadedFont(nskFontPath, nTypeFace);
                }
            } else if (IsLocalFile(nskFontPath)) {
                nTypeFace = Typeface.createFromFile(GetLocalPathFromUrl(nskFontPath));
                PxCanvasMgr.AddLoadedFont(nskFontPath, nTypeFace);
            } else {
                // Caching DEFAULT under an unrecognised path means later calls with that path
                // return DEFAULT without trying to load again.
                nTypeFace = Typeface.DEFAULT;
                PxCanvasMgr.AddLoadedFont(nskFontPath, nTypeFace);
            }
        }
        // The result is read back from the shared map, so a typeface stored earlier for this path
        // wins over anything loaded in this call.
        nTypeFace = PxCanvasMgr.GetLoadedFont(nskFontPath);

        if (pListener != null) {
            pListener.OnRegisterCall(nTypeFace != null);
        }
        return nTypeFace;
    }

    private static String GetLocalPathFromUrl(String strUrl) {
        return strUrl.substring(LOCAL_PREFIX.length());
    }

    /**
     * Re-derives the paint's typeface from a newly available base face, using the stored weight
     * and italic flag and the same API level split as the constructor.
     */
    public void RefreshTypeFace(Typeface typeFace) {
        Typeface nTypeFace = null;
        if (SupportCustomTypeFace()) {
            nTypeFace = Typeface.create(typeFace, mFontWeight, mItalic);
        } else {
            if (mFontWeight < 450) {
                nTypeFace = Typeface.create(typeFace, mItalic ? Typeface.ITALIC : Typeface.NORMAL);
            } else if (mFontWeight < 800) {
                nTypeFace = Typeface.create(typeFace, mItalic ? Typeface.BOLD_ITALIC : Typeface.BOLD);
            }
        }
        mFontPaint.setTypeface(nTypeFace);
    }

    public float TextWidth(String strText) {
        return mFontPaint.measureText(strText);
    }

    public int GetFontHeight() {
        Paint.FontMetrics metrics = mFontPaint.getFontMetrics();
        // top is negative, so bottom - top is the full line height; for example, top -20 and
        // bottom 5 give 25.
        return (int) (metrics.bottom - metrics.top);
    }

    public int GetOffset() {
        Paint.FontMetrics metrics = mFontPaint.getFontMetrics();
        // The expression reduces to -top, the distance from the top of the line to the baseline;
        // for example, top -20 gives 20.
        return (int) (metrics.bottom - metrics.top - metrics.bottom);
    }

    public int GetFontAscent() {
        Paint.FontMetrics metrics = mFontPaint.getFontMetrics();
        // ascent is negative above the baseline, so its absolute value is returned; the cast
        // truncates toward zero.
        return Math.abs((int) metrics.ascent);
    }

    public int GetFontDescent() {
        Paint.FontMetrics metrics = mFontPaint.getFontMetrics();
        return (int) metrics.descent;
    }

    public int GetFontXHeight() {
        Paint.FontMetrics metrics = mFontPaint.getFontMetrics();
        // ascent is negative, so this is the sum of the ascent and descent magnitudes; for
        // example, ascent -18 and descent 4 give 22.
        return (int) (metrics.descent - metrics.ascent);
    }

    /**
     * API 28 (P) is the first level with Typeface.create taking a numeric weight and an italic
     * flag.
     */
    private boolean SupportCustomTypeFace() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Only resets the id; the manager removes the font from its list and reuses the id.
     */
    public void Clear() {
        mFontId = 0;
    }

    public boolean GetFontDrawSpaces() {
        return false;
    }

    public String GetFontName() {
        return mFontName;
    }

    public Paint GetFontPaint() {
        return mFontPaint;
    }

    public int GetFontSize() {
        return mFontSize;
    }

    public int GetId() {
        return mFontId;
    }
}
