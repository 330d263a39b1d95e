/*
 * Wraps one native script VM by its id. Init creates the VM once. Tick, DoFile, DoBuffer,
 * SendMessage and Close call the native side only while the id is positive. Otherwise they return
 * -1, or an empty string for SendMessage, and all but Tick also log an error. Destroy resets the
 * id to 0 so Init can create a new VM. The listener must be set before Init because it is passed
 * only at creation.
 */
package com.pelronix.embedded;

import com.pelronix.embedded.Native.PxEmbedNative;

public class PxVm {

    /**
     * 0 means no VM; positive ids come from native creation.
     */
    private int                     mIntPxVmId = 0;
    private IPxVmListener           mIPxVmListener = null;

    public void Init( boolean beLoadBase, int intLoadType )
    {
        // If native creation returns 0 or less, the id stays unusable and every other call reports
        // the VM as not initialized.
        if( mIntPxVmId<=0 ) mIntPxVmId = PxEmbedNative.ScriptVMCreate( mIPxVmListener, beLoadBase, intLoadType );
    }

    public int Tick(){

        if( mIntPxVmId>0 ) return PxEmbedNative.ScriptVMFrameTick( mIntPxVmId );

        return -1;
    }

    public int DoFile( String strFilePath, int intRet ) {

        if( mIntPxVmId>0 ) return PxEmbedNative.ScriptVMDoFile( mIntPxVmId, strFilePath, intRet );

        PxLog.Error("PxVm DoFile vm not init!!!!!");

        return -1;
    }

    public int DoBuffer( byte[] szBuffer, String strExName,  boolean isOpenFileSys, int intRet ) {

        if( mIntPxVmId>0 ) PxEmbedNative.ScriptVMDoBuffer( mIntPxVmId, szBuffer, strExName, isOpenFileSys, intRet );
        else PxLog.Error("PxVm DoBuffer vm not init!!!!!");

        return -1;
    }

    public String SendMessage( String strMess, int intType, int intRet ) {

        if( mIntPxVmId>0 ) return PxEmbedNative.ScriptVMSendMessage( mIntPxVmId, strMess, intType, intRet );

        PxLog.Error("PxVm SendMessage vm not init!!!!!");

        return "";
    }

    public int Close(int intType ) {

        if( mIntPxVmId>0 )return PxEmbedNative.ScriptVMFrameClose( mIntPxVmId, intType );

        PxLog.Error("PxVm Close vm not init!!!!!");

        return -1;
    }

    public int Destroy(int intType ) {

        if( mIntPxVmId>0 ) {

            int intRet = PxEmbedNative.ScriptVMDestroy( mIntPxVmId, intType );

            // Reset after destruction so later calls report not initialized and Init can create a
            // fresh VM.
            mIntPxVmId = 0;

            return intRet;
        }

        PxLog.Error("PxVm Destroy vm not init!!!!!");

        return -1;
    }

    public void SetPxVmListener( IPxVmListener pxVMListener )
    {
        // Takes effect only at the next Init that actually creates a VM.
        mIPxVmListener = pxVMListener;
    }

    public int VmId()
    {
        return mIntPxVmId;
    }
}
