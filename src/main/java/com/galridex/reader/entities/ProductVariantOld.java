/*
 * Holds one variant's id, label, price and mrp, set once through the constructor, plus a selection
 * flag, which is the only field that can change after that.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/** A pricing plan or variant of a product, as the variant picker lists it. */
public class ProductVariantOld implements Serializable {
    private String id, label;
    private Double price, mrp;
    /**
     * isSelected starts false; the no-argument constructor also leaves every other field null.
     */
    private boolean isSelected;

    public ProductVariantOld() { }

    public ProductVariantOld(String id, String label, Double price, Double mrp) {
        this.id = id; this.label = label; this.price = price; this.mrp = mrp;
    }

    public String getId() { return id; }
    public String getLabel() { return label; }
    public Double getPrice() { return price; }
    public Double getMrp() { return mrp; }
    public boolean isSelected() { return isSelected; }
    public void setSelected(boolean selected) { isSelected = selected; }
}
