/*
 * Checks ConfigManager against the config.properties file in the working directory. The token is
 * stored encrypted after the first load and decrypts to the same value on reload. The cuprIds
 * setting is split into a list.
 */
package com.fendalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigManagerTest {

	@Test
	void cifraElTokenEnElFicheroYLoDescifraAlLeerloDeNuevo() throws Exception {
		assertEquals("123:test-token", ConfigManager.getInstance().getAPI_TOKEN());
		String fichero = Files.readString(Path.of("config.properties"));
		assertTrue(fichero.contains("is.api_token.encrypted=true"));
		assertFalse(fichero.contains("test-token"));

		// a later start reads the encrypted value
		Field instance = ConfigManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the private static instance field makes getInstance load the file again, as a
		// fresh start would.
		instance.set(null, null);
		assertEquals("123:test-token", ConfigManager.getInstance().getAPI_TOKEN());
		// Reading an already encrypted token must leave the file exactly as it was.
		assertEquals(fichero, Files.readString(Path.of("config.properties")));
	}

	@Test
	void separaLosCuprIdPorSplitBySinEspacios() {
		assertEquals(List.of("5542", "4242"), ConfigManager.getInstance().getCuprIds());
	}
}
