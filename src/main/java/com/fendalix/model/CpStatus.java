/*
 * Holds a status id and code with an untyped update date.
 */
package com.fendalix.model;

class CpStatus {
    public Object updateDate;
    public int statusId;
    public String statusCode;
}
