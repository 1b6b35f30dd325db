/*
 * Holds one entry of the entity list, joining location data, logical sockets and a status with the
 * serial number, ids and flags.
 */
package com.fendalix.model;

import java.util.ArrayList;
import java.util.Date;

class Entidad {
    public LocationData locationData;
    public boolean advantageous;
    public boolean emergencyStopButtonPressed;
    public String serialNumber;
    public int cpId;
    public Object messageKeys;
    public boolean sameCourtesyTime;
    public ArrayList<LogicalSocket> logicalSocket;
    public Date creationDate;
    public boolean fullRequired;
    public String chargePointInternalId;
    public CpStatus cpStatus;
}
