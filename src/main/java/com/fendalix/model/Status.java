/*
 * Holds a status id, code and update date; toString shows only the code, as
 * statusCode='AVAILABLE'.
 */
package com.fendalix.model;

import java.util.Date;

class Status {
    public Date updateDate;
    public int statusId;
    public String statusCode;

    @Override
    public String toString() {
        return "statusCode='" + statusCode + '\'';
    }
}
