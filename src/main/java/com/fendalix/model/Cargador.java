/*
 * A charger value holding an address, a town and a fixed id. Equality and hash use only the id, so
 * a charger whose address or town was edited still matches the same entry in sets and maps.
 */
package com.fendalix.model;

import java.util.Objects;

public class Cargador {
    private String direccion;
    private String poblacion;
    private final String cuprId;

    public Cargador(String direccion, String poblacion, String cuprId) {
        this.direccion = direccion;
        this.poblacion = poblacion;
        this.cuprId = cuprId;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getPoblacion() {
        return poblacion;
    }

    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    public String getCuprId() {
        return cuprId;
    }

    // Two chargers with the same Iberdrola id are the same charger
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        return o instanceof Cargador && cuprId.equals(((Cargador) o).cuprId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(cuprId);
    }
}
