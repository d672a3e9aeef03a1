/*
 * Carries one cart line as plain getter and setter pairs, so it can be filled field by field when
 * copied from a listing and read back from its JSON form. Each field is independent: no setter
 * checks or derives any other field.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * One cart line, copied from a listing (BookEntity) and kept in the session's cart as JSON.
 * itemJsonObject holds the listing's own JSON, which checkout sends to the server.
 */
public class ShoppingCartOrderEntity implements Serializable {
    /**
     * Prices, discount and subtotal are strings, not numbers, so any arithmetic on them must parse
     * them first; each stays null until set.
     */
    private String itemJsonObject, discount, imageSrc, itemName, mrp, priceWithoutTax, subTotal,
            itemId, itemType, category, courseType, publisher;
    /**
     * These default to false, so a line whose flags were never set has no physical goods, allows
     * no reviews and does not hide the package ribbon.
     */
    private boolean hasPhysicalGoods, allowReview, hidePackageRibbon;
    /**
     * Both default to 0.0 when never set, which looks the same as a real zero rating.
     */
    private double totalRatings, rating;
    /**
     * Defaults to 0 when never set.
     */
    private int courseCountInPackage;

    /**
     * Returned exactly as stored, with no parsing or checking here; whatever sends it relies on it
     * being the listing's JSON text.
     */
    public String getItemJsonObject() { return itemJsonObject; }
    public void setItemJsonObject(String v) { itemJsonObject = v; }
    public String getDiscount() { return discount; }
    public void setDiscount(String v) { discount = v; }
    public String getImageSrc() { return imageSrc; }
    public void setImageSrc(String v) { imageSrc = v; }
    public String getItemName() { return itemName; }
    public void setItemName(String v) { itemName = v; }
    public String getMrp() { return mrp; }
    public void setMrp(String v) { mrp = v; }
    public String getPriceWithoutTax() { return priceWithoutTax; }
    public void setPriceWithoutTax(String v) { priceWithoutTax = v; }
    public String getSubTotal() { return subTotal; }
    public void setSubTotal(String v) { subTotal = v; }
    public String getItemId() { return itemId; }
    public void setItemId(String v) { itemId = v; }
    public String getItemType() { return itemType; }
    public void setItemType(String v) { itemType = v; }
    public String getCategory() { return category; }
    public void setCategory(String v) { category = v; }
    public String getCourseType() { return courseType; }
    public void setCourseType(String v) { courseType = v; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String v) { publisher = v; }
    /**
     * The is-prefixed getters keep the fields' own words, giving isHasPhysicalGoods and
     * isAllowReview rather than hasPhysicalGoods or allowReview.
     */
    public boolean isHasPhysicalGoods() { return hasPhysicalGoods; }
    public void setHasPhysicalGoods(boolean v) { hasPhysicalGoods = v; }
    public boolean isAllowReview() { return allowReview; }
    public void setAllowReview(boolean v) { allowReview = v; }
    public boolean isHidePackageRibbon() { return hidePackageRibbon; }
    public void setHidePackageRibbon(boolean v) { hidePackageRibbon = v; }
    public double getTotalRatings() { return totalRatings; }
    public void setTotalRatings(double v) { totalRatings = v; }
    public double getRating() { return rating; }
    public void setRating(double v) { rating = v; }
    public int getCourseCountInPackage() { return courseCountInPackage; }
    public void setCourseCountInPackage(int v) { courseCountInPackage = v; }
}
