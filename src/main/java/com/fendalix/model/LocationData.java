/*
 * Holds an entry's location details: coordinates, names and codes, operator, access and schedule
 * types, last notification, and supply point data that carries the address.
 */
package com.fendalix.model;

import java.util.ArrayList;

class LocationData {
    public boolean cuprReservationIndicator;
    public boolean energyLimitSupported;
    public String level;
    public double latitude;
    /**
     * CuprIds.getCuprIds uses this as its map key, so entries that share a name collapse into one.
     */
    public String cuprName;
    public ArrayList<Object> lstAdditionalServices;
    public String situationCode;
    public Operator operator;
    public AccessType accessType;
    public String number;
    public LastNotification lastNotification;
    public Object isInstalledInParking;
    public ScheduleType scheduleType;
    public int cuprRoleId;
    public String chargePointTypeCode;
    public Object chargePointPicture;
    public int cuprId;
    public ArrayList<Object> lstSchedules;
    public SupplyPointData supplyPointData;
    public boolean favorite;
    public double longitude;
    public Object additionalInfoAddress;
}
