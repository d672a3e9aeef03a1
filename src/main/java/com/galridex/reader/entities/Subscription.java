/*
 * Read-only view of one billing period: it has getters but no setters or constructor arguments, so
 * whatever fills it must set the fields directly, as a JSON deserialiser does.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/** One billing period of a membership plan: monthly, quarterly or yearly, with its price. */
public class Subscription implements Serializable {
    private String id, subscriptionRecurPeriod;
    /**
     * Boxed, so each getter returns null when the field was never set, and unboxing that without a
     * check throws.
     */
    private Boolean enabled;
    private Double subscriptionAmount, subscriptionDiscount, subscriptionDiscountedAmount;

    public String getId() { return id; }
    public String getSubscriptionRecurPeriod() { return subscriptionRecurPeriod; }
    public Boolean getEnabled() { return enabled; }
    public Double getSubscriptionAmount() { return subscriptionAmount; }
    public Double getSubscriptionDiscount() { return subscriptionDiscount; }
    public Double getSubscriptionDiscountedAmount() { return subscriptionDiscountedAmount; }
}
