/*
 * Wraps the address of a supply point as a single field.
 */
package com.fendalix.model;

class SupplyPointData {
    public CpAddress cpAddress;
}
