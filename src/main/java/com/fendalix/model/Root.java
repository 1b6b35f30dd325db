/*
 * Mirrors the same envelope as CuprIds and reads text out of its entity tree. toString writes each
 * entry's address line followed by one line per physical socket with its code and status. The
 * other methods index into the list for one status, the address or the town. A null anywhere along
 * a path throws NullPointerException.
 */
package com.fendalix.model;

import java.util.ArrayList;

public class Root {
    public boolean seguro;
    public Object errorAjax;
    public long tiempo;
    public Object seg;
    public ArrayList<Entidad> entidad;
    public Object errores;
    public Object serviceException;

    @Override
    public String toString() {
        String salida = "";
        for (Entidad e : entidad) {
            salida += getSupplyPointData(e) + "\n";
            for (LogicalSocket ls : e.logicalSocket) {
                for (PhysicalSocket ph : ls.physicalSocket) {
                    salida += ph.physicalSocketCode + " " + ph.status.statusCode + "\n";
                }
            }
        }
        return salida;
    }

    public String getStatus(int entidad, int logicalSocket) {
        // Reads only the first physical socket of the chosen logical socket; both indexes are
        // zero-based, and one out of range throws IndexOutOfBoundsException.
        return this.entidad.get(entidad).logicalSocket.get(logicalSocket).physicalSocket.get(0).status.statusCode;
    }

    public String getSupplyPointData(int entidad) {
        return getSupplyPointData(this.entidad.get(entidad));
    }

    public String direccion() {
        // Uses only the first entry, so streetName "C/ Montiel" with streetNum "57" gives "C/
        // Montiel 57".
        CpAddress cpa = entidad.get(0).locationData.supplyPointData.cpAddress;
        return cpa.streetName + " " + cpa.streetNum;
    }

    public String getPoblacion() {
        CpAddress cpa = entidad.get(0).locationData.supplyPointData.cpAddress;
        return cpa.townName;
    }

    public String getSupplyPointData(Entidad entidad) {
        CpAddress cpa = entidad.locationData.supplyPointData.cpAddress;
        // Street "C/ Serra", number "10" and town "Benaguacil" give "C/ Serra 10, Benaguacil".
        return cpa.streetName + " " + cpa.streetNum + ", " + cpa.townName;
    }
}
