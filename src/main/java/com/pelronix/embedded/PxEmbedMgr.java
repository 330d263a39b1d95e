/*
 * Drives an embedded native engine from Android. StartUp binds it to an Activity, records the
 * calling thread and starts a main-looper tick that drains queued runnables and advances native
 * frames every 20 ms. Native code reads files through the listener built in StartUp, which serves
 * only app assets. Font, clipboard and hot-update calls use the static state set by StartUp. The
 * font calls and ShutDown only act on the thread that called StartUp, and the setters return -2
 * from any other thread. ShutDown destroys the meta VM before the native engine and releases state
 * only when native shutdown succeeds.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelronix.embedded.Native.IPxNativeEmbedListener;
import com.pelronix.embedded.Native.IPxNativeFileLoadListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class PxEmbedMgr
{
	/**
	 * Guards gRunnables. Any thread may append through runOnUiThread while the main tick drains
	 * the list.
	 */
	private static Object  				gRunnablesLock = new Object();
    private static List<Runnable> 		gRunnables = new LinkedList<Runnable>();
    static private Handler 				gTickHandle;
    static private Map<String, String> 	gMapCustomFonts = null;
	private static Runnable 			gMainRunnable = null;
	static private Handler 				gMainTickTimer = null;
	private static Runnable 			gRunnable = null;
	private static Context 				gContext = null;
	private static IPxNativeEmbedListener	gIPxNativeEmbedListener = null;
	/**
	 * Id of the thread that called StartUp, which IsSafeThread compares against. It is zero until
	 * StartUp runs.
	 */
	private static long 				gMgrStartTid = 0;
	private static String   			gStrCachePath;
	
	/**
	 * Read only when StartUp passes it to native Startup, so SetCoreLibVersionTag affects the
	 * engine only if called before StartUp.
	 */
	private static int					gIntCoreLibVersionTag = 3;
	
	
	/**
	 * Path of the custom font chosen by SetDefaultFont. It stays empty until a font registered
	 * through AddFontByPath is made default.
	 */
	private static String gStrDefaultFontPath = "";

	/**
	 * Only queues the runnable. It runs later, when executeUiRunnables is called, which the
	 * main-looper tick of a successful StartUp does on each run.
	 */
	public static void runOnUiThread(Runnable runnable) {
        synchronized(gRunnablesLock)
        {
            gRunnables.add(runnable);
        }
    }

    /**
     * Takes every queued runnable and runs it while holding the lock; one a runnable queues waits
     * for the next call. Null entries are skipped.
     */
    public static void executeUiRunnables() {
        synchronized(gRunnablesLock)
        {
            List<Runnable> runnables = new LinkedList<Runnable>(gRunnables);
            gRunnables.clear();
            for(ListIterator iterator = runnables.listIterator(); iterator.hasNext();)
            {
            	Runnable runnableItem = (Runnable)iterator.next();
                if(runnableItem != null)
                    runnableItem.run();
            }
        }
    }
	
	/**
	 * Same as the three-argument StartUp with an empty base URL.
	 */
	public static int StartUp(Activity mainActivity,int nInterval)
	{
		return StartUp(mainActivity,nInterval,"");
	}
	
	/**
	 * Delay in milliseconds between main-looper ticks, used when MainUIFrameTick reposts itself.
	 */
	private static int gIntervalMS = 20;
	private static float gNumDpiRatio = 1.0f;
	private static int gDpiRatio = 0;
	public static int StartUp(Activity mainActivity,int nInterval,String baseURL)
	{
		// A second StartUp returns 0 without changing any state.
		if(IsStartUp())
		{
			PxLog.Warn("PxEmbedMgr StartUp error already startup@!!!!!!!!!!!!!!!!!!!!");	
			return 0;
		}
		
		// Every thread check in this class compares against this id, so later font calls and
		// ShutDown must come from this same thread.
		gMgrStartTid = Thread.currentThread().getId();
				
		gIPxNativeEmbedListener = new IPxNativeEmbedListener() {
		
			@Override
			public boolean StartLoadFile(int fileId, String filePath, int loadType, IPxNativeFileLoadListener listener) throws IOException {
				boolean bOK = false;
				if(gContext != null)
				{
					InputStream fis = null;
					try
					{
						// Remote paths, and paths longer than 2048 characters, are refused with
						// false.
						if (filePath.startsWith("http"))
						{
							return false;
						}
						else
						{
							if (filePath.length() > 2048)
							{
								return false;
							}
							
							if(filePath.startsWith("asset://"))
							{
								filePath = filePath.substring(8);
							}
							
							fis = gContext.getAssets().open(filePath);
							if(fis != null)
							{
								// The asset is read to its end; available() may give less than
								// its size. An empty asset counts as not loaded and the listener
								// is not called.
								int size = fis.available();	
								if (size > 0)
								{
									ByteArrayOutputStream buffer = new ByteArrayOutputStream(size);
									byte[] chunk = new byte[8192];
									for (int n; (n = fis.read(chunk)) != -1; )
									{
										buffer.write(chunk, 0, n);
									}
									byte[] content = buffer.toByteArray();
									listener.OnLoadedCall(fileId, filePath, loadType, content);
									bOK = true;
									fis.close();
									fis = null;
								}
							}
						}
					}
					catch(Exception e)
					{
						// a failed load is reported through the return value
					}
					finally
					{
						if(fis != null)
						{
							fis.close();
							fis = null;
						}
					}
				}
				
				// True only when a non-empty asset was read and handed to the listener. A null
				// gContext, as before StartUp or after ShutDown, also gives false.
				return bOK;
			}
			
			@Override
			public boolean OnJniLog(EPxLogGroupType logGroup,EPxLogLevelType logLevel, String logMessage) throws IOException {
				// Native log lines are routed to PxLog, whose result is passed back to native
				// code.
				return PxLog.OutPutLog(logGroup, logLevel, logMessage);
			}
			
			@Override
			public boolean StopLoadFile(int hfile, String strFileName, int ret) throws IOException {
				return false;
			}
		};

		// Cache files live in a pelronix folder under PxUtil's cache path. mkdir creates only that
		// last folder level.
		gStrCachePath = PxUtil.getCachePath (mainActivity) + "/pelronix" ;
        
        File cacheDir = new File(gStrCachePath);
		if (!cacheDir.exists()) 
		{
			cacheDir.mkdir();
		}

		DisplayMetrics display = mainActivity.getResources().getDisplayMetrics();
        int nWidth = display.widthPixels;
        int nHeight = display.heightPixels;
        // densityDpi / 72 is integer division done before the float store, so 480 dpi gives 6.0
        // and 420 dpi gives 5.0.
        gNumDpiRatio = display.densityDpi/72;
        gContext = mainActivity;
		// A result of 0 means success. Any other value is returned to the caller unchanged, and no
		// tick is started.
		int nRet = PxEmbedNative.Startup(mainActivity,gIPxNativeEmbedListener,gStrCachePath,gIntCoreLibVersionTag,nWidth,nHeight,true,false,baseURL);
		if(nRet == 0)
		{
			// The tick always runs on the main looper, whatever thread called StartUp. Each run
			// drains queued runnables and then calls MainUIFrameTick, which reposts it.
			gMainTickTimer = new Handler(Looper.getMainLooper());
			gMainRunnable = new Runnable() 
			{
				@Override
				public void run() 
				{
					PxEmbedMgr.executeUiRunnables();
					PxEmbedMgr.MainUIFrameTick();
				}
			};
			gMainTickTimer.post(gMainRunnable);
			
			gMapCustomFonts = new HashMap<String,String>();
			
			// When native code reports that StartUp was not on the main thread, the caller must
			// also call FrameTick from the StartUp thread.
			if(PxEmbedNative.IsInMainThread() == false)
			{
				PxLog.Warn("PxEmbedMgr StartUp not in main UI thread, need custom to call FrameTick");
			}
		}
		else
		{
			PxLog.Warn("PxEmbedMgr StartUp error Code: " + nRet);
		}
		
		return nRet;
	}
	
	/**
	 * Acts only on the StartUp thread, after startup, and when native code reports that thread is
	 * not the main one. Otherwise it does nothing, and frames advance through the main-looper tick
	 * alone.
	 */
	public static void FrameTick()
	{
		if(IsSafeThread())
		{
			if(PxEmbedNative.IsInMainThread() == false)
			{
				if(IsStartUp() == true)
				{
					PxEmbedNative.MainFrameTick();
				}
			}
		}
	}
	
	public static boolean IsSafeThread()
	{
		return (gMgrStartTid == Thread.currentThread().getId());
	}
	
	public static boolean IsStartUp()
	{
		return PxEmbedNative.IsStartUp();
	}
	
	public static String Version()
	{
		String strRet = "";
		if(IsStartUp()==false)
		{
			PxLog.Warn("PxEmbedMgr Get Version error not startup");
		}
		else
		{
			strRet = PxEmbedNative.Version();
		}
		return strRet;
	}
	
	
	static public void OnStarted(Activity mainActivity)
	{
		if(IsStartUp()==false)
		{
			return;
		}
	}
	
	static public void OnResumed(Activity mainActivity)
	{
		if(IsStartUp()==false)
		{
			return;
		}
	}
	
	
	static public void OnPaused(Activity mainActivity)
	{
		if(IsStartUp()==false)
		{
			return;
		}
	}
	
	static public void OnStopped(Activity mainActivity)
	{
		if(IsStartUp()==false)
		{
			return;
		}
	}
	
	public static boolean HasCustomFont(String name)
	{
		// The map exists only after a successful StartUp. Before that, every font counts as
		// missing.
		if (gMapCustomFonts == null) return false;
		return gMapCustomFonts.containsKey(name);
	}
	/**
	 * Needs a successful StartUp, which creates the map. Returns null for a name not added through
	 * AddFontByPath.
	 */
	public static String GetCustomFontPath(String name)
	{
		return gMapCustomFonts.get(name);
	}
	
	public static int SetDefaultFont(String fontName)
	{
		// -11 is only an initial value, since both branches overwrite it.
		int nRet = -11;
		if(IsSafeThread() == false)
		{
			PxLog.Error("PxEmbedMgr SetDefaultFont  must call same as StartUp thread");
			nRet = -2;
		}
		else
		{
			// Only fonts registered through AddFontByPath change the path reported by
			// GetNativeDefaultFontPath. In every case the name is still passed to native code and
			// to the canvas manager.
			if(HasCustomFont(fontName)) gStrDefaultFontPath = gMapCustomFonts.get(fontName);
			nRet = PxEmbedNative.SetInnerDefaultFont(fontName);
			
			PxCanvasMgr.Ptr().SetDefaultFontName(fontName);
		}
		return nRet;
	}
	
	public static String GetDefaultFont()
	{
		String fontName = "";
		if(IsSafeThread() == true)
		{
			fontName = PxEmbedNative.GetInnerDefaultFont();
			// Falls back to the canvas manager's default name when native code has none. Off the
			// StartUp thread the result stays empty.
			if(fontName.length() <= 0)
			{
				fontName = PxCanvasMgr.Ptr().DefaultFontName();
			}
		}
		else
		{
			PxLog.Error("PxEmbedMgr GetDefaultFont  must call same as StartUp thread");
		}
		
		return fontName;
	}
	
	public static int SetDefaultFontSize(int fontsize)
	{
		int ret=-1;
		if(IsSafeThread() == true)
		{
			ret = PxEmbedNative.SetInnerDefaultFontSize(fontsize);
			
			PxCanvasMgr.Ptr().SetDefaultFontSize(fontsize);
		}
		else
		{
			ret = -2;
			PxLog.Error("PxEmbedMgr v  must call same as StartUp thread");
		}
		return ret;
	}
	
	public static int GetDefaultFontSize()
	{
		int nRet = 0;
		if(IsSafeThread() == true)
		{
			nRet = PxEmbedNative.InnerGetDefaultFontSize();
			// A native size of zero or less falls back to the canvas manager's size. Off the
			// StartUp thread 0 is returned.
			if(nRet<=0)
			{
				nRet = PxCanvasMgr.Ptr().DefaultFontSize();
			}
		}
		else
		{
			PxLog.Error("PxEmbedMgr GetDefaultFontSize  must call same as StartUp thread");
		}	
		return nRet;
	}
	
	public static int AddFontByBuffer(String fontName,byte[] buffer)
	{
		int nRet = -1;
		if(IsSafeThread() == true)
		{
			nRet = PxEmbedNative.AddInnerFontByBuffer(fontName,buffer);
		}
		else
		{
			nRet = -2;
			PxLog.Error("PxEmbedMgr AddFontByBuffer must call same as StartUp thread");
		}	
		return nRet;
	}
	
	public static int AddFontByPath(String fontName,String filePath,boolean bDefault)
	{
		int nRet = -1;
		if(IsSafeThread() == true)
		{
			// The name-to-path entry is recorded before the native call and kept whatever that
			// call returns. A repeated name replaces its earlier path.
			gMapCustomFonts.put(fontName, filePath);
			nRet = PxEmbedNative.AddInnerFontByPath(fontName,filePath,bDefault);
		}
		else
		{
			nRet = -2;
			PxLog.Error("PxEmbedMgr AddFontByPath must call same as StartUp thread");
		}	
		return nRet;
	}
	
	public static int ShutDown()
	{
		int nRet = -11;
		// Return codes: -3 when not started, -2 from another thread, otherwise the native Shutdown
		// result, where 0 means success.
		if(IsStartUp() == false)
		{
			PxLog.Warn("PxEmbedMgr ShutDown error not startup !!!!!!!!!!!!!!!!!!!!");
			nRet = -3;
			return nRet;
		}
		else if(IsSafeThread() == false)
		{
			PxLog.Error("PxEmbedMgr ShutDown must call same as StartUp thread");
			nRet = -2;
			return nRet;
		}
		
		// The meta VM is destroyed before the native engine shuts down. It stays dropped even if
		// native Shutdown then fails.
		if(gPxMetaVm != null)
		{
			gPxMetaVm.Destroy(-1);
			gPxMetaVm = null;
		}
		
		nRet = PxEmbedNative.Shutdown();
		if(nRet == 0)
		{
			// Removing the pending callback ends the tick chain. This release step, and the
			// clearing below, happen only when native Shutdown returns 0.
			if(gMainTickTimer != null)
			{
				gMainTickTimer.removeCallbacks(gMainRunnable);
				gMainRunnable = null;
				gMainTickTimer = null;
			}
			
			PxCanvasMgr.Destroy();
			PxInputSystem.UnInit(gContext);
			gMapCustomFonts.clear();
			gIPxNativeEmbedListener = null;
			gContext = null;
		}
		else
		{
			PxLog.Error("PxEmbedMgr ShutDown PxEmbedNative.Shutdown error ret:"+nRet);
		}
		
		return nRet;
	}
	
	
	/**
	 * Runs native MainFrameTick on the StartUp thread and the UI variant on any other thread. It
	 * then reposts itself after gIntervalMS while the engine is started, so once IsStartUp turns
	 * false the chain ends until a new StartUp.
	 */
	private static void MainUIFrameTick()
	{
		if(IsStartUp() == true)
		{
			if(IsSafeThread() == true)
			{
				PxEmbedNative.MainFrameTick();
			}
			else
			{
				PxEmbedNative.MainUIFrameTick();
			}
			
			if(gMainTickTimer != null)
			{
				gMainTickTimer.postDelayed(gMainRunnable, gIntervalMS);	
			}
		}
	}

	private static PxVm gPxMetaVm = null;
	/**
	 * Created lazily on first use. The entrance script is run, and a ready message must be
	 * answered with ok within 5000 ms. Otherwise the VM is destroyed and null is returned, so the
	 * next call tries again. The listener is only applied when a VM is created, and later calls
	 * ignore it.
	 */
	static public PxVm getMetaVM(IPxVmListener listener)
	{
		if(gPxMetaVm == null)
		{
			gPxMetaVm = new PxVm(); 
			gPxMetaVm.SetPxVmListener(listener);
			gPxMetaVm.Init(true,-1);
			gPxMetaVm.DoFile("asset://metaJs/applet_loader_entrance", -1);
			String ret = gPxMetaVm.SendMessage("ready", gPxMetaVm.VmId(), 5000);
			if(!ret.equals("ok"))
			{
				gPxMetaVm.Destroy(-1);
				gPxMetaVm = null;
				PxLog.Error("PxEmbedMgr getMetaVM Create MetaVM failed "+ret);
			}
		}
		
		return gPxMetaVm;
	}
	
	static public String HotUpdate(String msgInfo,int nTimeOut)
	{
		String strRet = null;
		if(IsStartUp() == true)
		{
			// Passes no listener, so a meta VM first created here has none. Returns null when not
			// started or when the VM cannot be created.
			PxVm metaVM = getMetaVM(null);
			if(metaVM != null)
			{
				strRet = gPxMetaVm.SendMessage(msgInfo, gPxMetaVm.VmId(), nTimeOut);
			}
		}
		else
		{
			PxLog.Error("PxEmbedMgr HotUpdate not startup!!!");	
		}
		return strRet;
	}
	
	public static String GetClipboard() 
	{
		// Needs the Activity kept by StartUp, since GetMainContext returns null before StartUp and
		// after a successful ShutDown.
		ClipboardManager cbm = (ClipboardManager)(GetMainContext().getSystemService(Context.CLIPBOARD_SERVICE));
		if (cbm!=null)
		{
			if (cbm.hasPrimaryClip())
			{
				ClipData cd = cbm.getPrimaryClip();
				// Only the first clip item is read. A clip with no items gives an empty string.
				if(cd.getItemCount()>0)
				{
					ClipData.Item item = cd.getItemAt(0);
					// non-text clips (uri or intent) have no text
					CharSequence text = item.getText();
			
					return text != null ? text.toString() : "";
				}
			}
		}
		return "";
	}
	
	
	public static void SetClipboard(String text)
	{
		ClipboardManager cbm = (ClipboardManager)(GetMainContext().getSystemService(Context.CLIPBOARD_SERVICE));
		if (cbm != null) 
		{
			// Replaces the primary clip with a plain-text clip that has no label.
			cbm.setPrimaryClip(ClipData.newPlainText(null,text));
		}
	}
	
	public static void ThreadInit()
	{
		if(IsStartUp()==true)
		{
			PxEmbedNative.nativeThreadInit();	
		}
		else
		{
			PxLog.Error("PxEmbedMgr ThreadInit not startup!!!");	
		}
	}
	
	public static void ThreadUnInit()
	{
		if(IsStartUp()==true)
		{
			PxEmbedNative.nativeThreadUnInit();	
		}
		else
		{
			PxLog.Error("PxEmbedMgr ThreadUnInit not startup!!!");	
		}
	}

	/**
	 * Both steps run later on the main looper, so StartUp records the main thread as the StartUp
	 * thread. This method returns before startup has happened.
	 */
	public static void MainThreadStartUp(final Activity mainActivity,final int nInterval)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			   @Override
			   public void run() {
				   PxEmbedMgr.ThreadInit();
				   PxEmbedMgr.StartUp(mainActivity,nInterval);
			   }
		});
	}
	
	public static void MainThreadShutDown()
	{
		// ShutDown runs on the main looper, so it passes its thread check only when StartUp also
		// ran there, as it does through MainThreadStartUp.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			   @Override
			   public void run() {
				   PxEmbedMgr.ShutDown();
				   PxEmbedMgr.ThreadUnInit();
			   }
		});
	}
	
    static PxView gPxEmbedView = null;
	/**
	 * Runs later on the main looper and does nothing unless the engine is started. Any earlier
	 * view is removed first, so at most one such PxView sits in the content frame, sized nWidth by
	 * nHeight and offset by margins nX, nY.
	 */
	public static void MainThreadCreatePxViewToMainUI(final Activity mainActivity,final int nX,final int nY,final int nWidth,final int nHeight,final boolean bNativeRender,final boolean bAsync,final String strUrl)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			   @Override
			   public void run() {
				   if(PxEmbedMgr.IsStartUp() == false)
				   {
					   return;
				   }
				   FrameLayout frameLayout = (FrameLayout) mainActivity.findViewById(android.R.id.content);
			       if(gPxEmbedView != null)
			       {
			    	   frameLayout.removeView(gPxEmbedView);
			    	   gPxEmbedView = null;
			       }
			       gPxEmbedView = new PxView(mainActivity);
			       RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nWidth, nHeight);
					   // 设置margin
			       layoutParams.setMargins(nX, nY, 0, 0);
			       gPxEmbedView.setLayoutParams(layoutParams);
			       gPxEmbedView.InitPxView(bNativeRender,bAsync);
				   frameLayout.addView(gPxEmbedView);
				   gPxEmbedView.LoadUrl(strUrl);
			   }
		});
	}
	
	public static void MainThreadDeletePxViewToMainUI(final Activity mainActivity)
	{
		// Removes the view added by MainThreadCreatePxViewToMainUI from the Activity's content
		// frame. Nothing happens when there is none.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			   @Override
			   public void run() {
				   if(gPxEmbedView != null)
				   {
					   FrameLayout frameLayout = (FrameLayout) mainActivity.findViewById(android.R.id.content);
					   frameLayout.removeView(gPxEmbedView);
					   gPxEmbedView=null;
				   }
			   }
		});
	}
	
	public static String GetCachePath()
	{
		return gStrCachePath;
	}
	
	public static int GetCoreLibVersionTag()
	{
		return gIntCoreLibVersionTag;
	}
	
	public static void SetCoreLibVersionTag(int nTag)
	{
		gIntCoreLibVersionTag = nTag;
	}
	
	/**
	 * The ratio computed in StartUp, which always holds a whole number. It is 1.0 until StartUp
	 * runs.
	 */
	public static float GetDPIRatio()
	{
		return gNumDpiRatio;
	}
	
	public static Context GetMainContext()
	{
		return gContext;
	}
	
	public static String GetNativeDefaultFontPath()
	{
		return gStrDefaultFontPath;
	}
}
