package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holding a thread id, group and priority, sent as one length-prefixed block so newer
 * writers can append fields without breaking older readers.
 */
public class ThreadLoad implements Parcelable
{
    public int tid;
    public int tidGroup;
    public int priority;
        
    public ThreadLoad() {
        tid = 0;
        tidGroup = 0;
        priority = 0;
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
        // The recorded length is measured from here, so it includes its own 4-byte prefix.
        int pos = in.dataPosition(); // save off current position in case we encounter a problem and have to bail out
        int myLength = in.readInt();
        
        if (myLength < 0) {
            // do nothing. field data will be set to default values
            return; 
        }
        
        // read as many fields as we understand from this passed parcelable object
        try {
            tid = in.readInt();
            // Stopping here lets a shorter block from an older writer leave tidGroup and priority
            // at zero.
            if ((in.dataPosition() - pos) >= myLength)
                return;
            
            tidGroup = in.readInt();
            if ((in.dataPosition() - pos) >= myLength)
                return;            
            
            priority = in.readInt();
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
    
        out.writeInt(tid);
        out.writeInt(tidGroup);
        out.writeInt(priority);
    
        int len = out.dataPosition(); // so we can go back and write real data size
    
        // Go back to overwrite the zero placeholder with the real block size, for example 16 for
        // four ints, then go back to the end.
        out.setDataPosition(pos);
        out.writeInt(len - pos);
        out.setDataPosition(len);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Parcelable.Creator<ThreadLoad> CREATOR
        = new Parcelable.Creator<ThreadLoad>() {
        public ThreadLoad createFromParcel(Parcel in) {
            final ThreadLoad result =
                new ThreadLoad();
            result.readFromParcel(in);
            return result;
        }
    
        public ThreadLoad[] newArray(int size) {
            return new ThreadLoad[size];
        }
    };
}
