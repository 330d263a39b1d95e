/*
 * Process-wide registry that hands out ids for canvas images and fonts and forwards id-based calls
 * to the matching object. Unknown ids are logged and answered with 0 or false. A static map shared
 * with PxCanvasFont and RemoteFileDownloadTask caches typefaces by font path or URL. Ptr lazily
 * creates the single instance and initialises PxCanvas; Destroy clears the typeface cache, drops
 * the instance and uninitialises PxCanvas.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Typeface;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PxCanvasMgr {

    /**
     * Keyed by the font path or URL string, not the family name; the first typeface stored for a
     * key is kept.
     */
    private static Map<String, Typeface> g_LoadedFont = new HashMap<String, Typeface>();
    private static PxCanvasMgr g_InstanceCanvasMgr = null;

    public static PxCanvasMgr Ptr(){
        if (g_InstanceCanvasMgr == null) {
            g_InstanceCanvasMgr = new PxCanvasMgr();
            PxCanvas.InitCanvas();
        }
        return g_InstanceCanvasMgr;
    }
    public static void Destroy() {
        if ( g_InstanceCanvasMgr != null) {
            // ClearAll only empties the typeface cache; the image and font lists go away with the
            // dropped instance.
            g_InstanceCanvasMgr.ClearAll();
            g_InstanceCanvasMgr = null;
        }
        PxCanvas.UnitCavnas();
    }

    private List<PxCanvasImage> mListImage = new ArrayList<PxCanvasImage>();
    private List<PxCanvasFont> mListFont = new ArrayList<PxCanvasFont>();

    /**
     * The default font is not added to mListFont, so GetFontById, GetAllFont and the download
     * refresh loop never see it. It is built with weight 200.
     */
    private PxCanvasFont mDefaultFont = new PxCanvasFont(0, "default", 16, 200, 0, EPxFontStyle.EPxFontStyleNormal);
    private String mStrDefaultFontName = "default";
    private int mIntDefaultFontSize = 16;

    /**
     * Images and fonts draw ids from this one pool, so a live image and a live font never share an
     * id.
     */
    private int mBaseId = 0;
    private List<Integer> mListId = new ArrayList<Integer>();
    /**
     * Freed ids are reused oldest first before new ones are issued: after image 1 and font 2 are
     * created and image 1 is deleted, the next CreateFont gets 1.
     */
    private int GetFreeId() {
        if (mListId.size() > 0) {
            Integer id = mListId.remove(0);
            return id.intValue();
        }
        return ++mBaseId;
    }

    private void FreeId(int nId) {
        mListId.add(nId);
    }

    public PxCanvasImage GetImageById(int nId) {
        // A linear search over the list is used.
        for (PxCanvasImage iter : mListImage) {
            if (iter.GetId() == nId) {
                return iter;
            }
        }
        return null;
    }

    public PxCanvasFont GetFontById(int nId) {
        for (PxCanvasFont iter : mListFont) {
            if (iter.GetId() == nId) {
                return iter;
            }
        }
        return null;
    }

    public void ClearAll() {
        // Fonts already built keep their typefaces; only later LoadFont calls reload from their
        // paths.
        g_LoadedFont.clear();
    }

    public static boolean IsFontLoaded(String nskFontName) {
        return g_LoadedFont.containsKey(nskFontName);
    }

    public static void AddLoadedFont(String nskFontName, Typeface pFont) {
        boolean bContains = IsFontLoaded(nskFontName);
        // An existing entry is never overwritten, so a later typeface for the same key is ignored.
        if (!bContains) {
            g_LoadedFont.put(nskFontName, pFont);
        }
    }

    public static Typeface GetLoadedFont(String nskFontName) {
        return g_LoadedFont.get(nskFontName);
    }

    public int CreateImage(String strUrl) {
        // The image starts without a bitmap, so its size reads as 10x10 until UpdateImage
        // succeeds.
        PxCanvasImage image = new PxCanvasImage(GetFreeId(), strUrl);
        mListImage.add(image);
        return image.GetId();
    }

    public boolean UpdateImage(int nImageId, int nWidth, int nHeight, int nFlags, EPxPixelFormat eFormat, byte[] pBuffer) {
        PxCanvasImage image = GetImageById(nImageId);
        boolean bRet = false;
        if (image != null) {
            bRet = image.UpdateImage(nWidth, nHeight, nFlags, eFormat, pBuffer);
        } else {
            PxLog.Error("InitImageByRawData error not found image: " + nImageId);
        }
        return bRet;
    }

    public boolean IsImageExternal(int nId) {
        PxCanvasImage image = GetImageById(nId);
        if (image != null) {
            return image.IsImageExternal();
        } else {
            PxLog.Error("IsImageExternal error not found image: " + nId);
        }
        return false;
    }

    public int GetImageWidth(int nImageId) {
        PxCanvasImage image = GetImageById(nImageId);
        if (image != null) {
            return image.GetImageWidth();
        } else {
            PxLog.Error("GetImageWidth error not found image: " + nImageId);
        }
        return 0;
    }

    public int GetImageHeight(int nImageId) {
        PxCanvasImage image = GetImageById(nImageId);
        if (image != null) {
            return image.GetImageHeight();
        } else {
            PxLog.Error("GetImageHeight error not found image: " + nImageId);
        }
        return 0;
    }

    public boolean DeleteImage(int nImageId) {
        PxCanvasImage image = GetImageById(nImageId);
        if (image != null) {
            // The id is returned to the pool before the bitmap is recycled and the entry removed,
            // so the next Create call can reuse it.
            FreeId(image.GetId());
            image.Clear();
            mListImage.remove(image);
            return true;
        } else {
            PxLog.Error("GetImageHeight error not found image: " + nImageId);
        }
        return false;
    }

    public int CreateFont(String strFamilly, int nFontSize, int nSytle, int nFlags, EPxFontStyle eStyle) {
        // The nSytle argument is passed as the font weight.
        PxCanvasFont font = new PxCanvasFont(GetFreeId(), strFamilly, nFontSize, nSytle, nFlags, eStyle);
        mListFont.add(font);
        return font.GetId();
    }

    public int GetFontHeight(int nFontId) {
        PxCanvasFont font = GetFontById(nFontId);
        if (font != null) {
            return font.GetFontHeight();
        } else {
            PxLog.Error("GetFontHeight error not found font: " + nFontId);
        }
        return 0;
    }

    public int GetFontAscent(int nFontId) {
        PxCanvasFont font = GetFontById(nFontId);
        if (font != null) {
            return font.GetFontAscent();
        } else {
            PxLog.Error("GetFontAscent error not found font: " + nFontId);
        }
        return 0;
    }

    public int GetFontDescent(int nFontId) {
        PxCanvasFont font = GetFontById(nFontId);
        if (font != null) {
            return font.GetFontDescent();
        } else {
            PxLog.Error("GetFontDescent error not found font: " + nFontId);
        }
        return 0;
    }

    public int GetFontXHeight(int nFontId) {
        PxCanvasFont font = GetFontById(nFontId);
        if (font != null) {
            return font.GetFontXHeight();
        } else {
            PxLog.Error("GetFontXHeight error not found font: " + nFontId);
        }
        return 0;
    }

    public boolean GetFontDrawSpaces(int nFontId) {
        PxCanvasFont font = GetFontById(nFontId);
        if (font != null) {
            return font.GetFontDrawSpaces();
        } else {
            PxLog.Error("GetFontDrawSpaces error not found font: " + nFontId);
        }
        return false;
    }

    public boolean DeleteFont(int nFontId ) {
        PxCanvasFont font = GetFontById(nFontId);
        if (font != null) {
            // The id becomes reusable by either a later font or a later image.
            FreeId(font.GetId());
            font.Clear();
            mListFont.remove(font);
            return true;
        } else {
            PxLog.Error("GetImageHeight error not found font: " + nFontId);
        }
        return false;
    }

    public boolean RegFont(String strFontFamily, String strUrl, String strPath, EPxFontStyle eStyle, IPxRegisterFontListener pCall) {
        // The font is registered with PxEmbedMgr under its family before loading, so fonts later
        // created with that family find it through HasCustomFont.
        PxEmbedMgr.AddFontByPath(strFontFamily, strUrl, false);
        // The load is keyed by strUrl. The listener is called here, or after a remote download
        // completes, while this method returns true either way.
        PxCanvasFont.LoadFont(strFontFamily, strUrl, pCall);
        return true;
    }

    public float TextWidth( int nFontId, String strText) {
        PxCanvasFont font = GetFontById(nFontId);
        if (font != null) {
            return font.TextWidth(strText);
        } else {
            PxLog.Error("TextWidth error not found font: " + nFontId);
        }
        return 0.0f;
    }

    public boolean CheckSupport(EPxDrawCapabilitySupportType eType) {
        return false;
    }

    public String DefaultFontName() {
        return mStrDefaultFontName;
    }

    public int DefaultFontSize() {
        return mIntDefaultFontSize;
    }

    public List<PxCanvasFont> GetAllFont() {
        // Returns the live list itself, which RemoteFileDownloadTask iterates to refresh matching
        // fonts.
        return mListFont;
    }

    public PxCanvasFont GetDefaultFont() {
        return mDefaultFont;
    }

    public float PtToPix(int nPt) {
        // One pixel is 0.75 pt, so 12 pt gives 16 px.
        return nPt / 0.75f;
    }

    public void SetDefaultFontName(String strFontName) {
        mStrDefaultFontName = strFontName;
    }

    public void SetDefaultFontSize(int nFontSize) {
        mIntDefaultFontSize = nFontSize;
    }
}
