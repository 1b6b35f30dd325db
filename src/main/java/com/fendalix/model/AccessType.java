/*
 * Holds an access type's code and description as two public strings.
 */
package com.fendalix.model;

class AccessType{
    public String accessCodeType;
    public String accessTypeDesc;
}
