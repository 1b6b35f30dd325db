/*
 * Wraps a single integer charge speed id.
 */
package com.fendalix.model;

class ChargeSpeed {
    public int chargeSpeedId;
}
