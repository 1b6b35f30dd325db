/*
 * Polls one charger on its own thread for as long as at least one chat follows it. Each poll hands
 * this object to IberdrolaCallTool as the consumer of the JSON response. accept parses the
 * response into Root and messages every follower only when a connector status changes. root is
 * shared with bot threads that add chats, so a new follower gets the latest state immediately.
 * When the chat list empties, the tracker unregisters itself from GestorSeguimientos.
 */
package com.fendalix.controller;

import com.google.gson.Gson;
import com.fendalix.model.Cargador;
import com.fendalix.model.Root;
import com.fendalix.service.IberdrolaCallTool;
import com.fendalix.service.IconConverter;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.telegram.telegrambots.meta.api.methods.send.SendMessage;

public class SeguimientoCargador implements Runnable, Consumer<String> {
	private final Cargador cargador;
	private final long miliseconds;
	private final Gson gson;
	/**
	 * Both start empty, so the first response's statuses count as a change unless they are empty
	 * too, and the initial followers get a first message.
	 */
	private String estado1;
	private String estado2;
	/**
	 * A copy-on-write list, so bot threads can add or remove chats while the poll thread iterates
	 * it in accept or checks it in run.
	 */
	private final List<String> chatIds;
	private final GestorSeguimientos gestorSeguimientos;
	/**
	 * Written by the poll thread in accept and read by the threads that call addChatId; null until
	 * the first response arrives.
	 */
	private volatile Root root;

	public SeguimientoCargador(GestorSeguimientos gestorSeguimientos, Cargador cargador, String chatId,
			long miliseconds) {
		this.gestorSeguimientos = gestorSeguimientos;
		this.cargador = cargador;
		this.miliseconds = miliseconds;
		gson = new Gson();
		estado1 = "";
		estado2 = "";
		chatIds = new CopyOnWriteArrayList<>(Collections.singletonList(chatId));
	}

	// Polls the charger while anyone is following it, then unregisters itself
	@Override
	public void run() {
		while (!chatIds.isEmpty()) {
			try {
				IberdrolaCallTool.callIberdrola(cargador, this);
				// An interrupt is printed and the loop continues, so only an empty chat list ends
				// polling.
				Thread.sleep(miliseconds);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Unregistering first lets agregarSeguimiento below start a fresh tracker instead of
		// reusing this finishing one.
		gestorSeguimientos.eliminarSeguimiento(cargador);
		// a chat that joined while the loop was ending follows the charger again
		chatIds.forEach(chatId -> gestorSeguimientos.agregarSeguimiento(cargador, chatId));
	}

	private void sendMessageTo(String chatId) {
		SendMessage sendMessage = new SendMessage();
		sendMessage.setText(getInfo(root));
		sendMessage.setChatId(chatId);
		gestorSeguimientos.getBot().sendMsg(sendMessage);
	}

	private String getInfo(Root root) {

		// Address and town are copied onto the shared Cargador from the first response only, and
		// are then used in button labels and listings.
		if (cargador.getDireccion() == null) {
			cargador.setDireccion(root.direccion());
			cargador.setPoblacion(root.getPoblacion());
		}

		// Reads only supply point 0 and connectors 0 and 1, producing the point data, a newline,
		// then "1 <icon>  2 <icon>".
		String texto = root.getSupplyPointData(0) + "\n";
		texto += "1 " + IconConverter.getIcon(root.getStatus(0, 0)) + "  2 "
				+ IconConverter.getIcon(root.getStatus(0, 1));
		return texto;
	}

	public void start() {
		// One new thread per tracker, started by GestorSeguimientos when the first chat follows
		// the charger.
		new Thread(this).start();
	}

	public void addChatId(String chatId) {
		chatIds.add(chatId);
		// Sends the last known state right away, so a new follower does not wait for the next
		// status change.
		if (root != null) {
			sendMessageTo(chatId);
		}
	}

	public void removeChatId(String chatId) {
		chatIds.remove(chatId);
	}

	public boolean containsChatId(String chatId) {
		return chatIds.contains(chatId);
	}

	public String getCargadorInfo() {
		// Address and town stay null until the first response fills them in getInfo.
		return " -> " + cargador.getDireccion() + ", " + cargador.getPoblacion();
	}

	// Notifies every follower only when the status of either connector changes
	@Override
	public void accept(String s) {
		root = gson.fromJson(s, Root.class);
		String nuevoEstado1 = root.getStatus(0, 0);
		String nuevoEstado2 = root.getStatus(0, 1);
		// A change in either connector triggers the update; both stored statuses are replaced
		// before the followers are messaged.
		if (!estado1.equals(nuevoEstado1) || !estado2.equals(nuevoEstado2)) {
			estado1 = nuevoEstado1;
			estado2 = nuevoEstado2;
			for (String chatId : chatIds) {
				sendMessageTo(chatId);
			}
		}
	}

}
