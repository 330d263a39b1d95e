package com.mediatek.magt;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Length-prefixed Parcelable carrying client identity, versions, credentials, a death-listener
 * binder and feature flags. Field order in writeToParcel and readFromParcel must match exactly;
 * new fields go only at the end so older readers can stop early.
 */
public class SystemInit implements Parcelable
{
  public int pid;
  public int tid;
  public String packageName;
  public String clientVersion;
  public String systemVersion;
  public int render_tid;
  public byte[] signature;
  public byte[] appLicense;
  public IBinder clientDeathListener;
  public int featureReq;
  public int featureInst;
  
  public SystemInit()
  {
    this.pid = 0;
    this.tid = 0;
    this.render_tid = 0;  
    this.clientDeathListener = null;  
    this.featureReq = 0;  
    this.featureInst = 0;  
  }
  
    /**
    Internal method used to handle the parcelling and unparcelling
    of the data members of this object. When adding new fields,
    this method must be extended in the same way as writeToParcel.<p>
    In order to ensure that future API revisions are able to transmit
    new fields, the block of data is preceded by an int indicating
    its total size. When reading, we can skip any
    fields that we don't understand in straight forward manner.
    */
    public final void readFromParcel(Parcel in) {
        // Everything is measured from this position, which lies before the size prefix, so the
        // recorded length includes the 4-byte prefix.
        int pos = in.dataPosition(); // save off current position in case we encounter a problem and have to bail out
        int myLength = in.readInt();
        
        // A negative size leaves every field as constructed: strings and arrays null, ints zero.
        if (myLength < 0) {
            // do nothing. field data will be set to default values
            return; 
        }
    
        // read as many fields as we understand from this passed parcelable object
        try {
            pid = in.readInt();
            if ((in.dataPosition() - pos) >= myLength)
                return;
            
            tid = in.readInt();
            if ((in.dataPosition() - pos) >= myLength)
                return;
            
            // String and array sizes vary, so the end check has to use the actual parcel position
            // rather than a fixed field count.
            packageName = in.readString();
            if ((in.dataPosition() - pos) >= myLength)
                return;
            
            clientVersion = in.readString();
            if ((in.dataPosition() - pos) >= myLength)
                return;
            
            systemVersion = in.readString();
            if ((in.dataPosition() - pos) >= myLength)
                return;
                
            render_tid = in.readInt();
            if ((in.dataPosition() - pos) >= myLength)
                return;
            
            signature = in.createByteArray();
            if ((in.dataPosition() - pos) >= myLength)
                return;
            
            appLicense = in.createByteArray();
            if ((in.dataPosition() - pos) >= myLength)
                return;

            // The binder is read in stream order like any field; fields after it arrive only from
            // writers that wrote them.
            clientDeathListener = in.readStrongBinder();
            if ((in.dataPosition() - pos) >= myLength)
                return;
                
            featureReq = in.readInt();
            if ((in.dataPosition() - pos) >= myLength)
                return;
            
            featureInst = in.readInt();
            if ((in.dataPosition() - pos) >= myLength)
                return;            
         } finally {
            // even if the reads fail we still know where the next part should start
            in.setDataPosition(pos+myLength);         
        }
    }
    
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int pos = out.dataPosition();
    
        out.writeInt(0); // placeholder so we can go back and write the size in later
    
        out.writeInt(pid);
        out.writeInt(tid);
        // Null strings and arrays are written with the parcel's null marker, so the reader gets
        // null back.
        out.writeString(packageName);
        out.writeString(clientVersion);
        out.writeString(systemVersion);        
        out.writeInt(render_tid);
        out.writeByteArray(signature);
        out.writeByteArray(appLicense);
        out.writeStrongBinder(clientDeathListener);
        out.writeInt(featureReq);
        out.writeInt(featureInst);
    
        int len = out.dataPosition(); // so we can go back and write real data size
    
        out.setDataPosition(pos);
        // The size is backfilled over the placeholder, then the position goes back to the end so
        // later writes follow the block.
        out.writeInt(len - pos);
        out.setDataPosition(len);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Parcelable.Creator<SystemInit> CREATOR
        = new Parcelable.Creator<SystemInit>() {
        public SystemInit createFromParcel(Parcel in) {
            final SystemInit result =
                new SystemInit();
            result.readFromParcel(in);
            return result;
        }
    
        public SystemInit[] newArray(int size) {
            return new SystemInit[size];
        }
    };
}
