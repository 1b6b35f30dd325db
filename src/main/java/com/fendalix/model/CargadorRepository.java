/*
 * Keeps one lazily created repository that holds three fixed chargers and looks chargers up by id.
 * Callers of getCargadorList get a new ArrayList, so changing it leaves the stored list as it was.
 * Lookup by id never returns null.
 */
package com.fendalix.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CargadorRepository {
    private static CargadorRepository instance;

    public static CargadorRepository getInstance() {
        if (instance == null) {
            instance = new CargadorRepository();
        }
        return instance;
    }

    private CargadorRepository() {
    }

    /**
     * Copied into a LinkedList because the list from Arrays.asList alone has a fixed size.
     */
    private List<Cargador> cargadorList = new LinkedList<>(
            Arrays.asList(
                    new Cargador("Generalitat Valenciana 2", "Benisano", "5542"),
                    new Cargador("C/ Serra 10 (Piscina)", "Benaguacil", "86937"),
                    new Cargador("C/ Montiel 57", "Benaguacil", "8315")
            )
    );

    public int getSize() {
        return cargadorList.size();
    }
    public List<Cargador> getCargadorList(){
        return new ArrayList<>(cargadorList);
    }

    public Cargador getCargador(String cuprId){
        for (Cargador c : cargadorList){
            // Scans in list order, so when ids repeat the first match is returned.
            if (c.getCuprId().equals(cuprId))
                return c;
        }
        // Unknown id: a charger with only the id set
        return new Cargador(null, null, cuprId);
    }


}
