/*
 * Data holder for an account entry, with id, number and price all kept as strings.
 */
package com.zenleria.quankong.model;

public class Account {
    /**
     * id : 35
     * number : 4651
     * price : 50.00
     */

    public String id;
    public String number;
    public String price;
}
