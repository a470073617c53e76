/*
 * Parcelable holder for a single int, gindex, so it can travel in an Intent or Bundle. The Parcel
 * constructor and writeToParcel must read and write fields in the same order.
 */
package com.velnelia.cgad.ad.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CgAdUserParam implements Parcelable {
    public int gindex;

    public CgAdUserParam() {

    }

    /**
     * Reads gindex as the parcel's first int, which matches the single write in writeToParcel.
     */
    public CgAdUserParam(Parcel in) {
        this.gindex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gindex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getGindex() {
        return gindex;
    }

    public void setGindex(int gindex) {
        this.gindex = gindex;
    }

    public static final Creator<CgAdUserParam> CREATOR = new Creator<CgAdUserParam>() {
        @Override
        public CgAdUserParam createFromParcel(Parcel in) {
            return new CgAdUserParam(in);
        }

        @Override
        public CgAdUserParam[] newArray(int size) {
            return new CgAdUserParam[size];
        }
    };
}
