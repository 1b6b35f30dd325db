/*
 * Parses a two-entity answer in the Iberdrola format with Gson into Root and CuprIds and checks
 * their accessors. entidad builds one entity whose socket codes are its cpId with -1 and -2
 * appended.
 */
package com.fendalix.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ModelTest {
	private static final String JSON = "{\"entidad\":["
			+ entidad(11, "Uno", "A", "1", "AVAILABLE", "OCCUPIED")
			+ "," + entidad(22, "Dos", "B", "2", "RESERVED", "AVAILABLE") + "]}";

	private static String entidad(int cpId, String cuprName, String calle, String numero, String s1, String s2) {
		return "{\"cpId\":" + cpId + ",\"locationData\":{\"cuprName\":\"" + cuprName + "\",\"supplyPointData\":"
				+ "{\"cpAddress\":{\"streetName\":\"" + calle + "\",\"streetNum\":\"" + numero + "\",\"townName\":\"T\"}}},"
				+ "\"logicalSocket\":[{\"physicalSocket\":[{\"physicalSocketCode\":\"" + cpId + "-1\",\"status\":{\"statusCode\":\""
				+ s1 + "\"}}]},{\"physicalSocket\":[{\"physicalSocketCode\":\"" + cpId + "-2\",\"status\":{\"statusCode\":\""
				+ s2 + "\"}}]}]}";
	}

	@Test
	void rootDaEstadosDireccionYListaCadaConector() {
		Root root = new Gson().fromJson(JSON, Root.class);
		// getStatus takes the entity index, then the socket index, both from 0, so (0, 1) is the
		// second socket of the first entity.
		assertEquals("OCCUPIED", root.getStatus(0, 1));
		assertEquals("RESERVED", root.getStatus(1, 0));
		// The address and town come from the first entity.
		assertEquals("A 1", root.direccion());
		assertEquals("T", root.getPoblacion());
		// toString gives each entity's address line, followed by one line per socket with its code
		// and status.
		assertEquals("A 1, T\n11-1 AVAILABLE\n11-2 OCCUPIED\nB 2, T\n22-1 RESERVED\n22-2 AVAILABLE\n", root.toString());
	}

	@Test
	void cuprIdsRelacionaCadaCuprNameConSuCpId() {
		// Each cuprName maps to its entity's cpId as a number.
		assertEquals(Map.of("Uno", 11, "Dos", 22), new Gson().fromJson(JSON, CuprIds.class).getCuprIds());
	}
}
