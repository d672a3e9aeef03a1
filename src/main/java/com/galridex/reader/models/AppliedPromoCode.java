/*
 * Uses the same scheme as ApplicablePromoCodesItem: the whole object goes into the parcel as one
 * Gson JSON string and CREATOR parses it back.
 */
package com.galridex.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** The server's answer to promocodes/{code}/redeem: valid, id, code, new total and discount, or an error. */
public class AppliedPromoCode implements Parcelable {
    /**
     * valid is a Boolean, so it can be null; a check such as Boolean.TRUE.equals(getValid())
     * avoids an unboxing exception.
     */
    private Boolean valid;
    private String id, code, error;
    /**
     * Both are boxed and stay null when the answer leaves them out.
     */
    private Double total, discount;

    public Boolean getValid() { return valid; }
    public String getId() { return id; }
    public String getCode() { return code; }
    public String getError() { return error; }
    public Double getTotal() { return total; }
    public Double getDiscount() { return discount; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    public static final Creator<AppliedPromoCode> CREATOR = new Creator<AppliedPromoCode>() {
        @Override public AppliedPromoCode createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), AppliedPromoCode.class);
        }
        @Override public AppliedPromoCode[] newArray(int size) { return new AppliedPromoCode[size]; }
    };
}
