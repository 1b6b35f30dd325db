/*
 * Holds a socket type's id and name as two strings.
 */
package com.fendalix.model;

class SocketType {
    public String socketName;
    public String socketTypeId;
}
