/*
 * Holds a reservation rate's type with its price and final price.
 */
package com.fendalix.model;

class Reservation {
    public String typeRate;
    public double price;
    public double finalPrice;
}
