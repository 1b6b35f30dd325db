/*
 * Holds one physical socket's code, id, maximum power, type, status, speed and applied rate.
 */
package com.fendalix.model;

class PhysicalSocket {
    public SocketType socketType;
    public AppliedRate appliedRate;
    public int physicalSocketId;
    public String physicalSocketCode;
    public int maxPower;
    public Status status;
    public ChargeSpeed chargeSpeed;
}
