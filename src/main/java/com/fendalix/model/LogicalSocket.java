/*
 * Holds a logical socket's id, speed id, status and reservation flag, and the physical sockets it
 * contains.
 */
package com.fendalix.model;

import java.util.ArrayList;

class LogicalSocket {
    public Object evseId;
    public ArrayList<Object> parkingRestriction;
    public ArrayList<PhysicalSocket> physicalSocket;
    public int chargeSpeedId;
    public boolean reservationInProgress;
    public int logicalSocketId;
    public Status status;
    public Object logicalSocketCode;
}
