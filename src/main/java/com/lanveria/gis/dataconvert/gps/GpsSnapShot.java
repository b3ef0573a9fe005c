/*
 * Bundles a GPS state byte, one position and an optional satellite array into a single Parcelable
 * snapshot. copy makes a deep copy: it creates new satellite objects and copies the position into
 * this object's own GpsPoint, and clone relies on it.
 */
package com.lanveria.gis.dataconvert.gps;

import android.os.Parcel;
import android.os.Parcelable;

public class  GpsSnapShot implements Parcelable {

    public byte GpsState = 0;
    /**
     * Must stay non-null, because copy writes into this object instead of replacing it.
     */
    public GpsPoint Position = new GpsPoint();
    public GpsSatelliteInfo[] SatelliteInfos = null;

    public GpsSnapShot() {

    }

    public GpsSnapShot(Parcel in) {
        GpsState = in.readByte();
        Position = in.readParcelable(GpsPoint.class.getClassLoader());
        SatelliteInfos = in.createTypedArray(GpsSatelliteInfo.CREATOR);
    }

    public void copy(GpsSnapShot src) {
        GpsState = src.GpsState;
        Position.copy(src.Position);

        // Reset first so that a null source array leaves this snapshot with null too, not with its
        // old array.
        SatelliteInfos = null;
        if (src.SatelliteInfos != null) {
            SatelliteInfos = new GpsSatelliteInfo[src.SatelliteInfos.length];
            for (int n=0; n<src.SatelliteInfos.length; n++) {
                SatelliteInfos[n] = new GpsSatelliteInfo(src.SatelliteInfos[n]);
            }
        }
    }

    public GpsSnapShot clone() {
        GpsSnapShot clone = new GpsSnapShot();
        clone.copy(this);
        return clone;
    }

    public boolean IsEnable(){
        // Only a positive state counts as enabled; 0 and any negative byte do not.
        return GpsState > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(GpsState);
        dest.writeParcelable(Position, flags);
        // A null array is written as length -1 and read back as null by createTypedArray.
        dest.writeTypedArray(SatelliteInfos, flags);
    }

    public static final Creator<GpsSnapShot> CREATOR = new Creator<GpsSnapShot>() {
        @Override
        public GpsSnapShot createFromParcel(Parcel in) {
            return new GpsSnapShot(in);
        }

        @Override
        public GpsSnapShot[] newArray(int size) {
            return new GpsSnapShot[size];
        }
    };
}
