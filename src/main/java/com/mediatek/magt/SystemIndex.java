package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of three ints written as a length-prefixed block, so a reader that knows fewer
 * fields can skip the rest. With three ints the block is 16 bytes: a 4-byte size plus 12 bytes of
 * fields.
 */
public class SystemIndex implements Parcelable
{
    public int indexId;
    public int value0;
    public int value1;
    
    public SystemIndex() 
    {
        indexId = 0;
        value0 = 0;
        value1 = 0;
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
        int pos = in.dataPosition(); // save off current position in case we encounter a problem and have to bail out
        int myLength = in.readInt();
        
        if (myLength < 0) {
            // do nothing. field data will be set to default values
            return; 
        }
    
        // read as many fields as we understand from this passed parcelable object
        try {
            indexId = in.readInt();
            // Each check stops once the recorded size is used up, so a block from a writer with
            // fewer fields leaves the remaining fields at their defaults.
            if ((in.dataPosition() - pos) >= myLength)
                return;
            
            value0 = in.readInt();
            if ((in.dataPosition() - pos) >= myLength)
                return;
            
            value1 = in.readInt();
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
    
        // The size must come first so readers can bound the block; it is patched below once the
        // block's length is known.
        out.writeInt(0); // placeholder so we can go back and write the size in later
    
        out.writeInt(indexId);
        out.writeInt(value0);
        out.writeInt(value1);
    
        int len = out.dataPosition(); // so we can go back and write real data size
    
        out.setDataPosition(pos);
        // The size counts the prefix itself, since readers measure from the position before the
        // prefix.
        out.writeInt(len - pos);
        out.setDataPosition(len);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Parcelable.Creator<SystemIndex> CREATOR
        = new Parcelable.Creator<SystemIndex>() {
        public SystemIndex createFromParcel(Parcel in) {
            final SystemIndex result =
                new SystemIndex();
            result.readFromParcel(in);
            return result;
        }
    
        public SystemIndex[] newArray(int size) {
            return new SystemIndex[size];
        }
    };
}
