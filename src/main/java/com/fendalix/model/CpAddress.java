/*
 * Holds an address's street name, street number, town and region as strings.
 */
package com.fendalix.model;

class CpAddress {
    public String streetName;
    public String townName;
    public String regionName;
    public String streetNum;
}
