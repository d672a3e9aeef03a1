/*
 * Parcels itself as a single JSON string: writeToParcel serialises the whole object with Gson and
 * CREATOR parses it back, so every field travels without writing each one in order.
 */
package com.galridex.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A promo code the server says applies to the cart (promocodes/applicable/get). discountType is
 * "percent" or "flat"; discountValue is the percentage or the amount.
 */
public class ApplicablePromoCodesItem implements Parcelable {
    private String id, code, description, discountType;
    /**
     * Boxed, so it stays null when the server omits it.
     */
    private Double discountValue;

    public String getId() { return id; }
    public String getCode() { return code; }
    public String getDescription() { return description; }
    public String getDiscountType() { return discountType; }
    public Double getDiscountValue() { return discountValue; }

    @Override public int describeContents() { return 0; }
    /**
     * The JSON keys are the Java field names, so the write and the read below must see the same
     * class.
     */
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    public static final Creator<ApplicablePromoCodesItem> CREATOR = new Creator<ApplicablePromoCodesItem>() {
        @Override public ApplicablePromoCodesItem createFromParcel(Parcel in) {
            // Reads back the one string written above, so any parcel holding this item must have
            // been written by writeToParcel.
            return new Gson().fromJson(in.readString(), ApplicablePromoCodesItem.class);
        }
        @Override public ApplicablePromoCodesItem[] newArray(int size) { return new ApplicablePromoCodesItem[size]; }
    };
}
