/*
 * Holds a recharge rate's type with its price and final price.
 */
package com.fendalix.model;

class Recharge {
    public String typeRate;
    public double price;
    public double finalPrice;
}
