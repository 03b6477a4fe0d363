package com.zenleria.quankong.model;

/**
 * Data holder for an order, with the user id, the amount as a double and the order number.
 */
public class Order {
    /**
     * userid : 8
     * amount : 2592000
     * ordersn : UBI1831691511
     */

    public String userid;
    public double amount;
    public String ordersn;
}
