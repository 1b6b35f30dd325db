/*
 * A Telegram long-polling bot that sends its API calls to the configured base URL with the
 * configured token. It hands each incoming update to a MessageHandler built around this bot and
 * sends back whatever message the handler returns. Send failures are printed and swallowed, so
 * neither onUpdateReceived nor other callers of sendMsg see an exception.
 */
package com.fendalix.controller;

import com.fendalix.ConfigManager;

import org.telegram.telegrambots.bots.DefaultBotOptions;
import org.telegram.telegrambots.bots.TelegramLongPollingBot;
import org.telegram.telegrambots.meta.api.methods.send.SendMessage;
import org.telegram.telegrambots.meta.api.objects.Update;
import org.telegram.telegrambots.meta.exceptions.TelegramApiException;

public class Bot extends TelegramLongPollingBot {
	private final MessageHandler messageHandler;

	public Bot() {
		// crearOpciones is static because it must run inside the super call, before any field of
		// this object exists.
		super(crearOpciones(ConfigManager.getInstance().getTelegramUrl()), ConfigManager.getInstance().getAPI_TOKEN());
		messageHandler = new MessageHandler(this);
	}

	private static DefaultBotOptions crearOpciones(String telegramUrl) {
		DefaultBotOptions options = new DefaultBotOptions();
		options.setBaseUrl(telegramUrl);
		return options;
	}

	@Override
	public String getBotUsername() {
		return "Back end";
	}

	@Override
	public void onUpdateReceived(Update update) {
		SendMessage sendMessage = messageHandler.handler(update);
		// an update with no answer (a photo, an unknown text) gets a SendMessage with no chat
		if (sendMessage.getChatId() != null) {
			sendMsg(sendMessage);
		}
	}

	public void sendMsg(SendMessage sendMessage) {
		try {
			execute(sendMessage);
		} catch (TelegramApiException e) {
			e.printStackTrace();
		}
	}

	public MessageHandler getMessageHandler() {
		return messageHandler;
	}
}
