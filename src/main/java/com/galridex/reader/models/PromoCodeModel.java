/*
 * Bundles what the sheet shows and passes it through a parcel as one Gson JSON string. The nested
 * ApplicablePromoCodesItem list travels inside that JSON rather than through its own parcel code.
 */
package com.galridex.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/** What the promo code sheet shows: the applicable codes and the best one. */
public class PromoCodeModel implements Parcelable {
    private String bestPromoCode, message;
    private ArrayList<ApplicablePromoCodesItem> applicablePromoCodes;
    private Double bestDiscount;

    /**
     * Stores the caller's list itself, so later changes to it show here; a copy rebuilt by CREATOR
     * has its own list.
     */
    public PromoCodeModel(String bestPromoCode, String message,
                          ArrayList<ApplicablePromoCodesItem> applicablePromoCodes, Double bestDiscount) {
        this.bestPromoCode = bestPromoCode;
        this.message = message;
        this.applicablePromoCodes = applicablePromoCodes;
        this.bestDiscount = bestDiscount;
    }

    public String getBestPromoCode() { return bestPromoCode; }
    public String getMessage() { return message; }
    public ArrayList<ApplicablePromoCodesItem> getApplicablePromoCodes() { return applicablePromoCodes; }
    /**
     * Boxed, and null when no discount was given.
     */
    public Double getBestDiscount() { return bestDiscount; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    public static final Creator<PromoCodeModel> CREATOR = new Creator<PromoCodeModel>() {
        @Override public PromoCodeModel createFromParcel(Parcel in) {
            // Gson fills the fields directly, without calling the four-argument constructor.
            return new Gson().fromJson(in.readString(), PromoCodeModel.class);
        }
        @Override public PromoCodeModel[] newArray(int size) { return new PromoCodeModel[size]; }
    };
}
