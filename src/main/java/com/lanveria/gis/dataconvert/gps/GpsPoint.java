/*
 * Holds one position fix with height, PDOP and satellite count, plus its UTC time kept as epoch
 * milliseconds behind Date getters and setters. Instances are copied by value through copy, the
 * copy constructor and clone. They pass between Android components as a Parcelable whose read
 * order mirrors writeToParcel.
 */
package com.lanveria.gis.dataconvert.gps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanveria.gis.utils.DateUtils;

import java.util.Date;

public class GpsPoint implements Parcelable
{
    public double X=0;
    public double Y=0;
    public double H=0;
    public double PDOP=0;
    public int SatN=0;

    /**
     * Private so callers deal only in Date objects; it stays 0 until a time is set, which
     * getUtcTime then returns as the epoch.
     */
    private long tickUtc=0;

    /**
     * Leaves every field at zero, including the time.
     */
    public GpsPoint() {

    }

    public GpsPoint(double x, double y, double h, Date utcTime){
        X=x;
        Y=y;
        H=h;
        tickUtc = utcTime.getTime();
    }

    public GpsPoint(double x, double y, double h, Date utcTime, int satN, double pdop){
        X=x;
        Y=y;
        H=h;
        tickUtc = utcTime.getTime();
        SatN = satN;
        PDOP = pdop;
    }

    /**
     * The read order X, Y, H, PDOP, SatN, time differs from the constructor argument order but
     * must match writeToParcel.
     */
    public GpsPoint(Parcel in) {
        X = in.readDouble();
        Y = in.readDouble();
        H = in.readDouble();
        PDOP = in.readDouble();
        SatN = in.readInt();
        tickUtc = in.readLong();
    }

    public GpsPoint(GpsPoint src) { copy(src);     }
    public void copy(GpsPoint src){
        X=src.X;
        Y=src.Y;
        H=src.H;
        tickUtc = src.tickUtc;
        SatN = src.SatN;
        PDOP = src.PDOP;
    }
    public GpsPoint clone(){
        return new GpsPoint(this);
    }

    /**
     * UTC日時を取得する.
     * @return UTC日時
     */
    public Date getUtcTime(){
        // Returns a new Date on each call, so changing the result does not change this point.
        return new Date(tickUtc);
    };

    /**
     * UTC日時を設定する.
     * @param utcTime  UTC日時
     */
    public void setUtcTime(Date utcTime){
        tickUtc = utcTime.getTime();
    };

    /**
     * システムローカル日時を取得する.
     * @return システムローカル日時
     */
    public Date getSysTime(){
        // Conversion of the stored UTC milliseconds is left to DateUtils.
        return DateUtils.utcToLocalDate(tickUtc);
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(X);
        dest.writeDouble(Y);
        dest.writeDouble(H);
        dest.writeDouble(PDOP);
        dest.writeInt(SatN);
        dest.writeLong(tickUtc);
    }

    public static final Creator<GpsPoint> CREATOR = new Creator<GpsPoint>() {
        @Override
        public GpsPoint createFromParcel(Parcel in) {
            return new GpsPoint(in);
        }

        @Override
        public GpsPoint[] newArray(int size) {
            return new GpsPoint[size];
        }
    };
}
