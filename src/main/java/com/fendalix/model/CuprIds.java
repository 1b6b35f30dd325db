/*
 * Mirrors a response envelope and turns its entity list into a map from each entry's location name
 * to its numeric id.
 */
package com.fendalix.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CuprIds {
    public boolean seguro;
    public Object errorAjax;
    public long tiempo;
    public Object seg;
    public ArrayList<Entidad> entidad;
    public Object errores;
    public Object serviceException;

    public Map<String, Integer> getCuprIds(){
        Map<String, Integer> cuprIds = new HashMap<>();
        // A null entidad throws NullPointerException, and a repeated name keeps the id put last.
        for (Entidad e: entidad){
            cuprIds.put(e.locationData.cuprName, e.cpId);
        }
        return cuprIds;
    }
}
