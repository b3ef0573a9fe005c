/*
 * Describes one satellite's status, usage flag and sky position, copied by value and passed
 * between Android components as a Parcelable. The Parcel constructor reads the two booleans as
 * bytes in the same order that writeToParcel writes them.
 */
package com.lanveria.gis.dataconvert.gps;

import android.os.Parcel;
import android.os.Parcelable;

public class GpsSatelliteInfo implements Parcelable
{
    /**
     * Stays -1 until an id is given through the int constructor, copy or a parcel.
     */
    public int ID = -1;
    public boolean Used = false;
    public boolean Visible = false;
    public int Signal = 0;
    public int Azimuth = 0;
    public int Elevation = 0;
    public int SNR = 0;


    public GpsSatelliteInfo()
    {

    }
    public GpsSatelliteInfo(int id)
    {
        ID = id;
    }

    public GpsSatelliteInfo(Parcel in) {
        ID = in.readInt();
        Used = in.readByte() != 0;
        Visible = in.readByte() != 0;
        Signal = in.readInt();
        Azimuth = in.readInt();
        Elevation = in.readInt();
        SNR = in.readInt();
    }

    public static final Creator<GpsSatelliteInfo> CREATOR = new Creator<GpsSatelliteInfo>() {
        @Override
        public GpsSatelliteInfo createFromParcel(Parcel in) {
            return new GpsSatelliteInfo(in);
        }

        @Override
        public GpsSatelliteInfo[] newArray(int size) {
            return new GpsSatelliteInfo[size];
        }
    };

    /**
     * With a null source the new object keeps its defaults, including ID -1, because copy ignores
     * null instead of throwing.
     */
    public GpsSatelliteInfo(GpsSatelliteInfo src) { copy(src);     }
    public void copy(GpsSatelliteInfo src)
    {
        if (src != null) {
            ID = src.ID;
            Used = src.Used;
            Visible = src.Visible;
            Signal = src.Signal;
            Azimuth = src.Azimuth;
            Elevation = src.Elevation;
            SNR = src.SNR;
        }
    }

    /**
     * Resets every reading but keeps ID, so the object stays tied to the same satellite and can be
     * reused for the next update.
     */
    public void clear(){
        Used = false;
        Visible = false;
        Signal = 0;
        Azimuth = 0;
        Elevation = 0;
        SNR = 0;
    }

    public GpsSatelliteInfo clone(){
        return new GpsSatelliteInfo(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        // Each boolean takes one byte, matching the readByte calls in the Parcel constructor.
        dest.writeByte((byte) (Used ? 1 : 0));
        dest.writeByte((byte) (Visible ? 1 : 0));
        dest.writeInt(Signal);
        dest.writeInt(Azimuth);
        dest.writeInt(Elevation);
        dest.writeInt(SNR);
    }
}
