/*
 * One purchasable option: price and discount as floats, plus display strings for tips and savings
 * and a selection flag.
 */
package com.mobile.douyin.downloader.bean;

public class Subscribe {

    private float discount;
    private float price;
    private String savings;
    /**
     * Written by SubscribeAdapter on each tap so that only one item in its list is true, and read
     * when binding to choose colors.
     */
    private boolean isSelected;
    private String tips;

    public float getDiscount() {
        return discount;
    }

    public float getPrice() {
        return price;
    }

    public String getSavings() {
        return savings;
    }

    public String getTips() {
        return tips;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setSavings(String savings) {
        this.savings = savings;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

}
