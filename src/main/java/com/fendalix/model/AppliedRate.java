/*
 * Groups recharge and reservation rates with two untyped status values.
 */
package com.fendalix.model;

class AppliedRate {
    public Object tariffStatus;
    public Recharge recharge;
    public Reservation reservation;
    public Object remainingKwhSuscription;
}
