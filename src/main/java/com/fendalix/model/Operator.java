/*
 * Wraps the operator's description as a single string.
 */
package com.fendalix.model;

class Operator {
    public String operatorDesc;
}
