/*
 * Loads the PxExtJava native library once, when the class initializes, and exposes static bridges
 * into it. Messages and listener invocations are handed to native code, and native result getters
 * are declared for callers to read. A failed library load is only logged, so later native calls
 * fail when they are made.
 */
package com.pelronix;

import android.util.Log;

public class PxNative {

	private static String Tag = "Tag pelronix PxExtJava PxNative";
	static {
		try {
			System.loadLibrary("PxExtJava");
		} catch(UnsatisfiedLinkError e){
			Log.e(Tag,e.toString());

			Log.e(Tag,"PxExtJava library not loaded and required!");
		}
	}
	
	private static PxNative instance ;
	
	/**
	 * The instance is created on the first call and reused afterwards. Every other member is
	 * static and does not need it.
	 */
	static public PxNative getInstance() {
		if( instance == null ) instance = new PxNative();
		return instance;
	}

	private static String PxExt_Version = "0.2.0";
	
	static public void pxPostMessage(int msgId, int msgInt, String msgStr)
	{
		// Only Exception subclasses are caught and logged here. An Error such as
		// UnsatisfiedLinkError from an unloaded library reaches the caller.
		try {
			nativePostMessage(msgId,msgInt,msgStr);
	    } catch (Exception e) {
	    	e.printStackTrace();
	        Log.e(Tag,"PxExtJava library call nativePostMessage exception");
	    }
	    
	}

	static public void pxListenerInvoke(String invoker,String methodName,int argCount,
			String returnID,Object[] argValueArray,Object[] argTypeArray,int bcb)
	{
		// As in pxPostMessage, an Error thrown by the native call is not caught here.
		try {
			nativeListenerInvoke(invoker,methodName,argCount,returnID,argValueArray,argTypeArray,bcb);
	    } catch (Exception e) {
	    	e.printStackTrace();
	        Log.e(Tag,"PxExtJava library call pxListenerInvoke exception");
	    }
	}

	static public int pxInvokeResultType() {
		return 0;
	}
	
	static public native void nativePostMessage(int msgId, int msgInt, String msgStr);
	
	static public native void nativeListenerInvoke(String invoker,String methodName,int argCount,
			String returnID,Object[] argValueArray,Object[] argTypeArray,int bcb);
	
	static public native boolean nativeListenerResultBoolean();
	static public native double nativeListenerResultNumber();
	static public native Object nativeListenerResultObject();
	static public native String nativeListenerResultString();
	
	static public String Version() {return PxExt_Version;}
}
