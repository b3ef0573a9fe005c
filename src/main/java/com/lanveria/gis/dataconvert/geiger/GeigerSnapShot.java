/*
 * Holds one Geiger counter reading together with the position and time it was taken, and passes it
 * between Android components as a Parcelable. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, so adding or reordering a field means changing both
 * together. copy overwrites an existing instance field by field, while clone builds a new one
 * through the Date-taking constructor.
 */
package com.lanveria.gis.dataconvert.geiger;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class GeigerSnapShot implements Parcelable
{
    /**
     * Sent through the parcel as a single byte, 1 for true and 0 for false.
     */
    public boolean  GeigerEnable = false;

    public int      GeigerCpm = 0;
    public double   GeigerSv = 0.0;     //µSv/h
    public int      Warmup = 0;         //0～10,10が準備完了
    public int      Battery = 0;        //バッテリー残量,単位不明

    /**
     * Milliseconds since the epoch, as returned by Date.getTime.
     */
    public long     UtcTimeTicks = 0;
    public double   Lon = 0.0;
    public double   Lat = 0.0;

    /**
     * Reads one byte for the flag, and any nonzero value is taken as true.
     */
    public GeigerSnapShot(Parcel in) {
        GeigerEnable = in.readByte() != 0;
        GeigerCpm = in.readInt();
        GeigerSv = in.readDouble();
        Warmup = in.readInt();
        Battery = in.readInt();
        UtcTimeTicks = in.readLong();
        Lon = in.readDouble();
        Lat = in.readDouble();
    }

    /**
     * utcTime must not be null; only its millisecond value is kept.
     */
    public GeigerSnapShot(boolean geigerEnable, int cpm, double geigerSv, int warmup, int battery, Date utcTime, double lon, double lat)
    {
        GeigerEnable = geigerEnable;
        GeigerCpm = cpm;
        GeigerSv = geigerSv;
        Warmup = warmup;
        Battery = battery;
        UtcTimeTicks = utcTime.getTime();
        Lon = lon;
        Lat = lat;
    }

    public void copy(GeigerSnapShot src)
    {
        GeigerEnable = src.GeigerEnable;
        GeigerCpm = src.GeigerCpm;
        GeigerSv = src.GeigerSv;
        Warmup = src.Warmup;
        Battery = src.Battery;
        UtcTimeTicks = src.UtcTimeTicks;
        Lon = src.Lon;
        Lat = src.Lat;
    }
    public GeigerSnapShot clone()
    {
        // The stored milliseconds are wrapped in a new Date only because the constructor takes a
        // Date; it unwraps them again, so the clone gets the same value.
        return new GeigerSnapShot(GeigerEnable, GeigerCpm, GeigerSv, Warmup, Battery, new Date(UtcTimeTicks), Lon, Lat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (GeigerEnable ? 1 : 0));
        dest.writeInt(GeigerCpm);
        dest.writeDouble(GeigerSv);
        dest.writeInt(Warmup);
        dest.writeInt(Battery);
        dest.writeLong(UtcTimeTicks);
        dest.writeDouble(Lon);
        dest.writeDouble(Lat);
    }

    public static final Creator<GeigerSnapShot> CREATOR = new Creator<GeigerSnapShot>() {
        @Override
        public GeigerSnapShot createFromParcel(Parcel in) {
            return new GeigerSnapShot(in);
        }

        @Override
        public GeigerSnapShot[] newArray(int size) {
            return new GeigerSnapShot[size];
        }
    };
}
