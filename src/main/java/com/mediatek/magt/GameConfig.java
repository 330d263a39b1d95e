/*
 * Holds one integer setting, an id and a value, and carries it across a Parcel as a size-prefixed
 * record so that a reader can skip fields it does not expect; CREATOR builds each instance by
 * calling readFromParcel.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

public class GameConfig implements Parcelable {
    public int configId;
    public int value;


    public GameConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Reads the leading size, which counts its own 4 bytes, and then configId. value is read only
     * if the record still has bytes left, so an 8-byte record leaves value unchanged while a
     * 12-byte record fills it.
     */
    public final void readFromParcel(Parcel in) {

        int parcel_size = 0;
        int start_pos = in.dataPosition();
        parcel_size = in.readInt();
        if (parcel_size < 0) {
            return;
        }

        try {
            this.configId = in.readInt();
            if (in.dataPosition() - start_pos < parcel_size) {
                this.value = in.readInt();
            }
        } finally {
            // Jumps to the record's end even when a read throws, which skips any trailing fields
            // that a larger record holds.
            in.setDataPosition(start_pos + parcel_size);
        }
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start_pos = out.dataPosition();
        // This is a placeholder for the size, patched once the fields are written; with two ints
        // after it, the stored size is 12.
        out.writeInt(0);
        out.writeInt(this.configId);
        out.writeInt(this.value);
        int end_pos = out.dataPosition();
        out.setDataPosition(start_pos);
        out.writeInt(end_pos - start_pos);
        out.setDataPosition(end_pos);
    }

    public static final Creator<GameConfig> CREATOR = new Creator() {
        public GameConfig createFromParcel(Parcel source) {
            GameConfig magtSysIndex = new GameConfig();
            magtSysIndex.readFromParcel(source);
            return magtSysIndex;
        }

        public GameConfig[] newArray(int size) {
            return new GameConfig[size];
        }
    };
}
