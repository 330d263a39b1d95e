/*
 * Abstract base for internal callbacks that carry the sequence id of the call they answer, empty
 * by default, and take a typed notification through onNotify.
 */
package com.syrotro.gcloud.msdk.core;

import com.syrotro.gcloud.msdk.api.MSDKResultCallback;
import com.tencent.gcloud.msdk.api.MSDKRet;

public abstract class MSDKInnerCallback<T> implements MSDKResultCallback<MSDKRet> {

    protected String mInvokeSeqId;
    public MSDKInnerCallback(){
      mInvokeSeqId = "";
    }

    public MSDKInnerCallback(String seqId){
        mInvokeSeqId = seqId;
    }

    public String getInvokeSeqId(){
        return mInvokeSeqId;
    }

    public abstract void onNotify(T in);


}
