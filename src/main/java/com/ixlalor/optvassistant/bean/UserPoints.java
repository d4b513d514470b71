/*
 * Holds a point amount as an int and a pointPage string, with plain getters and setters and no
 * logic.
 */
package com.ixlalor.optvassistant.bean;

public class UserPoints {


    private int amount;
    private String pointPage;


    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getPointPage() {
        return pointPage;
    }

    public void setPointPage(String pointPage) {
        this.pointPage = pointPage;
    }
}
