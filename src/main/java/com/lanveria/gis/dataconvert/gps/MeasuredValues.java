/*
 * Holds one set of values measured by an instrument, stamped with a UTC time kept as epoch
 * milliseconds, and passes them between Android components as a Parcelable. updateTime stamps the
 * current moment after conversion by DateUtils, while setUtcTime stores a given Date as it is, and
 * getSysTime converts back. clear, copy and clone reset or duplicate all six fields, time
 * included.
 */
package com.lanveria.gis.dataconvert.gps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanveria.gis.utils.DateUtils;

import java.util.Date;

/**
 * 測定値.
 * 機器からの出力値を示す.
 */
public class MeasuredValues implements Parcelable {
    public double HD=0;     //斜距離,単位はm
    public double AZ=0;     //方位角,単位はdeg
    public double IC=0;     //高度角（傾斜角）,単位はdeg  HT = SD * tan(IC)
    public double SD=0;     //斜高,単位はm
    public double HT=0;     //高さ,単位はm

    /**
     * 0 means no time has been set, and clear puts it back to 0.
     */
    private long tickUtc=0;

    public MeasuredValues() {
    }

    /**
     * Reads in the order HD, AZ, IC, SD, HT, time, which must match writeToParcel.
     */
    public MeasuredValues(Parcel in) {
        HD = in.readDouble();
        AZ = in.readDouble();
        IC = in.readDouble();
        SD = in.readDouble();
        HT = in.readDouble();
        tickUtc = in.readLong();
    }

    public MeasuredValues(MeasuredValues src) {
        copy(src);
    }

    /**
     * Resets the time as well, so a cleared object reports the epoch from getUtcTime.
     */
    public void clear(){
        HT=0;
        SD=0;
        IC=0;
        AZ=0;
        HD=0;
        tickUtc=0;
    }

    public void copy(MeasuredValues src) {
        HD = src.HD;
        AZ = src.AZ;
        IC = src.IC;
        SD = src.SD;
        HT = src.HT;
        tickUtc = src.tickUtc;
    }

    public void updateTime(){
        // new Date() goes through DateUtils.localToUtc before its milliseconds are kept, unlike
        // setUtcTime, which stores the argument's value directly.
        tickUtc = DateUtils.localToUtc(new Date()).getTime();
    }

    public MeasuredValues clone() {
        return new MeasuredValues(this);
    }

    /**
     * UTC日時を取得する.
     * @return UTC日時
     */
    public Date getUtcTime(){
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
        return DateUtils.utcToLocalDate(tickUtc);
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(HD);
        dest.writeDouble(AZ);
        dest.writeDouble(IC);
        dest.writeDouble(SD);
        dest.writeDouble(HT);
        dest.writeLong(tickUtc);
    }

    public static final Creator<MeasuredValues> CREATOR = new Creator<MeasuredValues>() {
        @Override
        public MeasuredValues createFromParcel(Parcel in) {
            return new MeasuredValues(in);
        }

        @Override
        public MeasuredValues[] newArray(int size) {
            return new MeasuredValues[size];
        }
    };
}
