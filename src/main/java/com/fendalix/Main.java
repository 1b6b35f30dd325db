/*
 * Starts the program by building the bot from the config singleton and registering it with
 * Telegram for long polling. It then makes every configured chat follow every configured charger,
 * through the follow manager owned by the bot's message handler.
 */
package com.fendalix;

import com.fendalix.controller.Bot;
import com.fendalix.controller.GestorSeguimientos;
import com.fendalix.model.CargadorRepository;

import org.telegram.telegrambots.meta.TelegramBotsApi;
import org.telegram.telegrambots.meta.exceptions.TelegramApiException;
import org.telegram.telegrambots.updatesreceivers.DefaultBotSession;

public class Main {

	public static void main(String[] args) throws TelegramApiException {
		ConfigManager config = ConfigManager.getInstance();
		Bot bot = new Bot();
		// registerBot with DefaultBotSession starts the polling session, so updates can arrive
		// before the follows below are added.
		new TelegramBotsApi(DefaultBotSession.class).registerBot(bot);

		// The configured chat follows the configured chargers
		GestorSeguimientos gestorSeguimientos = bot.getMessageHandler().getGestorSeguimientos();
		for (String cuprId : config.getCuprIds()) {
			gestorSeguimientos.agregarSeguimiento(CargadorRepository.getInstance().getCargador(cuprId),
					config.getChatIds());
		}
	}
}
