/*
 * Keeps one polling tracker per charger and lets several chats share it. The first follow of a
 * charger creates and starts its tracker, and later follows only add the chat to that tracker.
 * Unfollowing removes just the chat; the tracker unregisters itself once its chat list is empty.
 * Map keys are matched by Cargador's equals and hashCode.
 */
package com.fendalix.controller;

import com.fendalix.ConfigManager;
import com.fendalix.model.Cargador;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GestorSeguimientos {
	/**
	 * Mutating methods and cargadorSeguidoChatId lock on this map.
	 */
	private final Map<Cargador, SeguimientoCargador> seguimientos;
	private final Bot bot;

	public GestorSeguimientos(Bot bot) {
		this.seguimientos = new HashMap<>();
		this.bot = bot;
	}

	public void agregarSeguimiento(Cargador cargador, String chatId) {
		// Holding the lock across the containsKey check and the put keeps two concurrent follows
		// of the same charger from creating two trackers.
		synchronized (seguimientos) {
			if (!seguimientos.containsKey(cargador)) {
				SeguimientoCargador sc = new SeguimientoCargador(this, cargador, chatId,
						ConfigManager.getInstance().getMiliseconds());
				sc.start();
				seguimientos.put(cargador, sc);
			} else {
				// An existing tracker sends its last known state to the new chat straight away, if
				// it has one.
				seguimientos.get(cargador).addChatId(chatId);
			}
		}
	}

	public void eliminarChatIdSeguimiento(Cargador cargador, String chatId) {
		synchronized (seguimientos) {
			if (seguimientos.containsKey(cargador)) {
				// The tracker stays in the map; its own loop removes it once no chat remains.
				seguimientos.get(cargador).removeChatId(chatId);
			}
		}
	}

	/**
	 * Called by the tracker at the end of its run loop.
	 */
	public void eliminarSeguimiento(Cargador cargador) {
		synchronized (seguimientos) {
			seguimientos.remove(cargador);
		}
	}

	public Bot getBot() {
		return bot;
	}

	/**
	 * Builds one line per tracker followed by this chat; returns an empty string when there are
	 * none, which the caller checks.
	 */
	public String getSeguimientosChatId(String chatId) {
		StringBuilder texto = new StringBuilder();
		for (SeguimientoCargador sc : seguimientos.values()) {
			if (sc.containsChatId(chatId)) {
				texto.append(sc.getCargadorInfo()).append("\n");
			}
		}
		return texto.toString();
	}

	public List<Cargador> getCargadoresSeguidos(String chatId) {
		List<Cargador> cargadores = new ArrayList<>();
		for (Cargador c : seguimientos.keySet()) {
			if (cargadorSeguidoChatId(c, chatId)) {
				cargadores.add(c);
			}
		}
		return cargadores;
	}

	public boolean cargadorSeguidoChatId(Cargador cargador, String chatId) {
		synchronized (seguimientos) {
			if (!seguimientos.containsKey(cargador)) {
				return false;
			}
			return seguimientos.get(cargador).containsChatId(chatId);
		}
	}
}
