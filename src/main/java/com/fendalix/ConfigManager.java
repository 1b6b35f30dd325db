/*
 * Loads config.properties from the working directory once, through a lazily created singleton, and
 * exposes its settings through getters. Loading reads the file into an insertion-ordered
 * Properties. Then, for each entry of the secret map whose flag reads "false", it rewrites the
 * file on disk with that value encrypted. Only after that does it decrypt the token back from the
 * file. Settings that are absent fall back to defaults, and any exception during loading is
 * printed, leaving the fields not yet assigned at null.
 */
package com.fendalix;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

public class ConfigManager {

	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static ConfigManager instance;

	// Properties that remember the order in which keys were inserted
	public class LinkedProperties extends Properties {

		private static final long serialVersionUID = -4341834091485109718L;
		/**
		 * Filled only by put, so keys keep the order of their first insertion; putting a key a
		 * second time keeps its original position.
		 */
		private final HashSet<Object> keys = new LinkedHashSet<>();

		public Iterable<Object> orderedKeys() {
			return Collections.list(keys());
		}

		/**
		 * Overridden so that enumerating keys follows insertion order rather than hash order.
		 */
		public Enumeration<Object> keys() {
			return Collections.enumeration(keys);
		}

		public Object put(Object key, Object value) {
			keys.add(key);
			return super.put(key, value);
		}
	}

	/**
	 * A relative path, resolved against the working directory; the same file is read by load and
	 * reopened by PropertiesConfiguration for encryption and decryption.
	 */
	private final String CONFIG_PROPERTIES = "config.properties";
	private LinkedProperties prop;

	/**
	 * Password for both encrypt and decrypt; the token stored on disk can only be decrypted with
	 * the same value it was encrypted with.
	 */
	private String key = "CHANGE_ME_ENCRYPTION_PASSWORD";

	// property name -> name of the flag telling whether it is already encrypted
	private Map<String, String> propiedadesSeguras = new HashMap<>();
	/**
	 * Used as a regular expression by String.split in getCuprIds.
	 */
	private String splitBy;
	private String API_TOKEN;
	private String chatId;
	private String cuprId;
	private String miliseconds;
	private String telegramUrl;
	private String iberdrolaUrl;

	public static ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	private ConfigManager() {
		// Must be registered before cargar runs, because cargar only encrypts the keys found in
		// this map.
		propiedadesSeguras.put("api_token", "is.api_token.encrypted");
		cargar();
	}

	private void cargar() {
		try {
			prop = new LinkedProperties();
			try (InputStream input = new FileInputStream(CONFIG_PROPERTIES)) {
				prop.load(new InputStreamReader(input, Charset.forName("UTF-8")));
			}

			// Runs before decryptPropertyValue so that a plaintext token is already encrypted on
			// disk when it is read back; the in-memory prop still holds the values read before
			// this step.
			for (String property : propiedadesSeguras.keySet()) {
				encryptPropertyValue(property, propiedadesSeguras.get(property));
			}

			splitBy = prop.getProperty("splitBy", ",");
			// Read from the file rather than from prop, because prop may still hold the plaintext
			// loaded before encryption.
			API_TOKEN = decryptPropertyValue("api_token");

			chatId = prop.getProperty("chatId");
			cuprId = prop.getProperty("cuprId");

			// Default of 30000 ms, so each charger is polled every 30 seconds.
			miliseconds = prop.getProperty("miliseconds", "30000");

			telegramUrl = prop.getProperty("telegramUrl", "https://api.telegram.org/bot");
			iberdrolaUrl = prop.getProperty("iberdrolaUrl",
					"https://www.iberdrola.es/o/webclipb/iberdrola/puntosrecargacontroller/getDatosPuntoRecarga");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void encryptPropertyValue(String propertyKey, String isPropertyKeyEncrypted)
			throws ConfigurationException {
		// A separate PropertiesConfiguration instance, so the file can be saved back without
		// touching the ordered prop.
		PropertiesConfiguration prop = new PropertiesConfiguration(CONFIG_PROPERTIES);
		String isEncrypted = prop.getString(isPropertyKeyEncrypted);
		// Only the exact text "false" triggers encryption; "true" or any other value leaves the
		// file unchanged.
		if (isEncrypted.equals("false")) {
			String propertyValue = prop.getString(propertyKey);

			String encryptedPropertyValue = encrypt(propertyValue);
			prop.setProperty(propertyKey, encryptedPropertyValue);
			prop.setProperty(isPropertyKeyEncrypted, "true");
			// Saving the flag as "true" alongside the ciphertext stops the next start from
			// encrypting the value a second time.
			prop.save(CONFIG_PROPERTIES);
		}
	}

	private String encrypt(String propertyValue) {
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setPassword(key);
		return encryptor.encrypt(propertyValue);
	}

	/**
	 * Returns the plaintext of a value that encrypt stored earlier in the file.
	 */
	private String decryptPropertyValue(String propertyKey) throws ConfigurationException {
		PropertiesConfiguration prop = new PropertiesConfiguration(CONFIG_PROPERTIES);
		String encryptedPropertyValue = prop.getString(propertyKey);
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setPassword(key);
		return encryptor.decrypt(encryptedPropertyValue);
	}


	public String getAPI_TOKEN() {
		return API_TOKEN;
	}

	public String getChatIds() {
		return chatId;
	}

	public List<String> getCuprIds() {
		// Spaces are stripped and the rest is split on splitBy, so "A1, B2" with "," yields [A1,
		// B2]; the list is fixed-size.
		return Arrays.asList(cuprId.replaceAll(" ", "").split(splitBy));
	}

	public long getMiliseconds() {
		// Parsed on every call; a non-numeric setting throws NumberFormatException.
		return Long.parseLong(miliseconds);
	}

	public String getTelegramUrl() {
		return telegramUrl;
	}

	public String getIberdrolaUrl() {
		return iberdrolaUrl;
	}

}
