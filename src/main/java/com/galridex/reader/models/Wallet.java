package com.galridex.reader.models;

import java.util.List;

/**
 * The server's answer to transactions/credits/applicable/get: the credits that apply to an amount,
 * their money value, and the price of each cart item after credits.
 */
public class Wallet {
    private Double creditsApplicable, creditsValue, monetaryValue;
    private List<CartItem> afterCreditCartItems;

    public Double getCreditsApplicable() { return creditsApplicable; }
    public void setCreditsApplicable(Double v) { creditsApplicable = v; }
    public Double getCreditsValue() { return creditsValue; }
    public void setCreditsValue(Double v) { creditsValue = v; }
    public Double getMonetaryValue() { return monetaryValue; }
    public void setMonetaryValue(Double v) { monetaryValue = v; }
    public List<CartItem> getAfterCreditCartItems() { return afterCreditCartItems; }

    public static class CartItem {
        private Double price, creditsValue, pgChargesLearnerPercent;

        public Double getPrice() { return price; }
        public Double getCreditsValue() { return creditsValue; }
        public Double getPgChargesLearnerPercent() { return pgChargesLearnerPercent; }
    }
}
