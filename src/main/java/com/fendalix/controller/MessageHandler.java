/*
 * Turns a Telegram Update into a single reply. Text messages are matched against /start, /help and
 * /seguir<cuprId>. Inline-button callbacks are matched against the callback data that this class
 * writes into its own buttons. Follow and unfollow requests look up the charger in
 * CargadorRepository and pass it to the shared GestorSeguimientos. Every menu except help ends
 * with a Menu button that calls back with "start".
 */
package com.fendalix.controller;

import com.fendalix.model.Cargador;
import com.fendalix.model.CargadorRepository;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.telegram.telegrambots.meta.api.methods.send.SendMessage;
import org.telegram.telegrambots.meta.api.objects.CallbackQuery;
import org.telegram.telegrambots.meta.api.objects.Message;
import org.telegram.telegrambots.meta.api.objects.Update;
import org.telegram.telegrambots.meta.api.objects.replykeyboard.InlineKeyboardMarkup;
import org.telegram.telegrambots.meta.api.objects.replykeyboard.buttons.InlineKeyboardButton;

public class MessageHandler {
	/**
	 * Created with the bot, so that trackers can send status messages through it.
	 */
	private final GestorSeguimientos gestorSeguimientos;

	/**
	 * Matched with startsWith, so any text beginning with a command, such as "/start@name",
	 * selects it.
	 */
	private static final String START = "/start";
	private static final String HELP = "/help";
	private static final String SEGUIR = "/seguir";

	public MessageHandler(Bot bot) {
		gestorSeguimientos = new GestorSeguimientos(bot);
	}

	public GestorSeguimientos getGestorSeguimientos() {
		return gestorSeguimientos;
	}

	public SendMessage handler(Update update) {
		// An update that matches no branch returns this empty message; a text message keeps it
		// without a chat id.
		SendMessage sendMessage = new SendMessage();
		if (update.hasMessage() && update.getMessage().hasText()) {
			Message message = update.getMessage();
			String chatId = message.getChatId().toString();
			String data = message.getText();
			if (data.startsWith(START)) {
				sendMessage = createStartMenu();
				sendMessage.setChatId(chatId);
			} else if (data.startsWith(HELP)) {
				sendMessage = getMessageHelp();
				sendMessage.setChatId(chatId);
			} else if (data.startsWith(SEGUIR)) {
				// The rest of the text is the charger id, untrimmed: "/seguir12345" gives "12345",
				// and "/seguir 12345" gives " 12345".
				sendMessage = seguirCargador(chatId, data.substring(SEGUIR.length()));
				sendMessage.setChatId(chatId);
			}
		} else if (update.hasCallbackQuery()) {
			CallbackQuery callbackQuery = update.getCallbackQuery();
			String data = callbackQuery.getData();
			String chatId = callbackQuery.getMessage().getChatId().toString();
			// Exact matches are checked before the prefix checks because "seguirCargador" starts
			// with "seguir"; checked later, it would follow a charger with id "Cargador".
			if (data.equals("help")) {
				sendMessage = getMessageHelp();
			} else if (data.equals("start")) {
				sendMessage = createStartMenu();
			} else if (data.equals("eliminarSeguimiento")) {
				sendMessage = getMessageEliminarSeguimiento(chatId);
			} else if (data.equals("seguirCargador")) {
				sendMessage = getMessageSeguirCargador(chatId);
			} else if (data.equals("listarCargadoresSeguidos")) {
				sendMessage = getMessageListarCargadoresSeguidos(chatId);
			} else if (data.startsWith("seguir")) {
				sendMessage = seguirCargador(chatId, data.substring("seguir".length()));
			} else if (data.startsWith("dejarDeSeguir")) {
				sendMessage = dejarDeSeguirCargador(chatId, data.substring("dejarDeSeguir".length()));
			}
			// Applied to whichever reply was built, so every callback answer, including help, is
			// sent to the originating chat with Markdown parsing.
			sendMessage.setChatId(chatId);
			sendMessage.setParseMode("Markdown");
		}
		return sendMessage;
	}

	private SendMessage dejarDeSeguirCargador(String chatId, String cuprId) {
		SendMessage sendMessage = new SendMessage();
		Cargador c = CargadorRepository.getInstance().getCargador(cuprId);
		// Removes only this chat; the confirmation text is sent whether or not the chat was
		// following the charger.
		gestorSeguimientos.eliminarChatIdSeguimiento(c, chatId);
		sendMessage.setText("Eliminado el seguimiento del cargador " + cuprId);
		return sendMessage;
	}

	private SendMessage seguirCargador(String chatId, String cuprId) {
		SendMessage sendMessage = new SendMessage();
		sendMessage.setParseMode("Markdown");
		List<List<InlineKeyboardButton>> rowCollection = new LinkedList<>();
		Cargador c = CargadorRepository.getInstance().getCargador(cuprId);
		// Starts a polling tracker if this charger had none, otherwise joins the existing one.
		gestorSeguimientos.agregarSeguimiento(c, chatId);
		sendMessage.setText("Seguido el cargador " + cuprId);
		rowCollection.add(new LinkedList<>(Collections.singletonList(
				InlineKeyboardButton.builder().text("Menu").callbackData("start").build())));
		InlineKeyboardMarkup inlineKeyboardMarkup = new InlineKeyboardMarkup();
		inlineKeyboardMarkup.setKeyboard(rowCollection);
		sendMessage.setReplyMarkup(inlineKeyboardMarkup);
		return sendMessage;
	}

	private SendMessage getMessageListarCargadoresSeguidos(String chatId) {
		SendMessage sendMessage = new SendMessage();
		sendMessage.setParseMode("Markdown");
		List<List<InlineKeyboardButton>> rowCollection = new LinkedList<>();

		String texto = gestorSeguimientos.getSeguimientosChatId(chatId);
		// An empty string from the registry means this chat follows nothing.
		if (texto.isEmpty()) {
			sendMessage.setText("No hay seguimientos");
		} else {
			sendMessage.setText(texto);
		}
		rowCollection.add(new LinkedList<>(Collections.singletonList(
				InlineKeyboardButton.builder().text("Menu").callbackData("start").build())));
		InlineKeyboardMarkup inlineKeyboardMarkup = new InlineKeyboardMarkup();
		inlineKeyboardMarkup.setKeyboard(rowCollection);
		sendMessage.setReplyMarkup(inlineKeyboardMarkup);
		return sendMessage;
	}

	private SendMessage getMessageSeguirCargador(String chatId) {
		SendMessage sendMessage = new SendMessage();
		sendMessage.setParseMode("Markdown");
		List<List<InlineKeyboardButton>> rowCollection = new LinkedList<>();

		// Offers only the chargers this chat does not already follow; each button's data is
		// "seguir" plus the charger id.
		for (Cargador cargador : CargadorRepository.getInstance().getCargadorList()) {
			if (!gestorSeguimientos.cargadorSeguidoChatId(cargador, chatId)) {
				rowCollection.add(new LinkedList<>(Collections.singletonList(
						InlineKeyboardButton.builder().text(cargador.getDireccion() + ", " + cargador.getPoblacion())
								.callbackData("seguir" + cargador.getCuprId()).build())));
			}
		}
		// Checked before the Menu row is appended, so the Menu button alone never counts as a
		// charger to follow.
		if (rowCollection.isEmpty()) {
			sendMessage.setText("Ya estas siguiendo todos los cargadores");
		} else {
			sendMessage.setText("Selecciona cargador");
		}
		InlineKeyboardMarkup inlineKeyboardMarkup = new InlineKeyboardMarkup();
		inlineKeyboardMarkup.setKeyboard(rowCollection);
		sendMessage.setReplyMarkup(inlineKeyboardMarkup);

		// The Menu row goes last, after all the charger rows.
		rowCollection.add(new LinkedList<>(Collections.singletonList(
				InlineKeyboardButton.builder().text("Menu").callbackData("start").build())));

		return sendMessage;
	}

	private SendMessage getMessageEliminarSeguimiento(String chatId) {
		SendMessage sendMessage = new SendMessage();
		sendMessage.setParseMode("Markdown");
		List<List<InlineKeyboardButton>> rowCollection = new LinkedList<>();

		// The chargers followed by this chat; each one becomes a button whose data is
		// "dejarDeSeguir" plus its id.
		List<Cargador> cargadores = gestorSeguimientos.getCargadoresSeguidos(chatId);
		if (cargadores.isEmpty()) {
			sendMessage.setText("No estas siguiendo ningun cargador");
		} else {
			sendMessage.setText("Selecciona el seguimiento a eliminar");
			for (Cargador cargador : cargadores) {
				rowCollection.add(new LinkedList<>(Collections.singletonList(
						InlineKeyboardButton.builder().text(cargador.getDireccion() + ", " + cargador.getPoblacion())
								.callbackData("dejarDeSeguir" + cargador.getCuprId()).build())));
			}
		}

		// The Menu row is added in both cases, so even the empty answer has a way back.
		rowCollection.add(new LinkedList<>(Collections.singletonList(
				InlineKeyboardButton.builder().text("Menu").callbackData("start").build())));
		InlineKeyboardMarkup inlineKeyboardMarkup = new InlineKeyboardMarkup();
		inlineKeyboardMarkup.setKeyboard(rowCollection);
		sendMessage.setReplyMarkup(inlineKeyboardMarkup);
		return sendMessage;
	}

	/**
	 * Plain text; when it is sent as a callback answer, handler sets Markdown on it.
	 */
	private SendMessage getMessageHelp() {
		SendMessage sendMessage = new SendMessage();
		sendMessage.setText(
				"Bot de seguimiento de disponibilidad de cargadores\nPara comenzar teclea /start \nPara mostrar esta ayuda /help \nPara seguir un cargador, debes hacer clic en <Seguir Cargador> y seleccionar el cargador a seguir.\nTambien puedes seguir con el comando /seguir<cuprId> siendo el cuprId el identificador del cargador de iberdrola.\nPara eliminar el seguimiento de un cargador, debes hacer clic en <Eliminar Seguimiento> y seleccionar el cargador que quieres dejar de seguir.\nTambien puedes ver los seguimientos que estan activados haciendo clic en <Listar cargadores seguidos>.");
		return sendMessage;
	}

	/**
	 * Four rows of one button each; their callback data are the exact strings compared in handler.
	 */
	private SendMessage createStartMenu() {
		SendMessage sendMessage = new SendMessage();
		sendMessage.setText("Menu principal");
		sendMessage.setParseMode("Markdown");
		List<List<InlineKeyboardButton>> rowCollection = new LinkedList<>();

		rowCollection.add(new LinkedList<>(Collections.singletonList(
				InlineKeyboardButton.builder().text("Help").callbackData("help").build())));

		rowCollection.add(new LinkedList<>(Collections.singletonList(
				InlineKeyboardButton.builder().text("Seguir cargador").callbackData("seguirCargador").build())));
		rowCollection.add(new LinkedList<>(Collections.singletonList(
				InlineKeyboardButton.builder().text("Eliminar seguimiento").callbackData("eliminarSeguimiento")
						.build())));

		rowCollection.add(new LinkedList<>(Collections.singletonList(
				InlineKeyboardButton.builder().text("Listar cargadores seguidos")
						.callbackData("listarCargadoresSeguidos").build())));

		InlineKeyboardMarkup inlineKeyboardMarkup = new InlineKeyboardMarkup();
		inlineKeyboardMarkup.setKeyboard(rowCollection);
		sendMessage.setReplyMarkup(inlineKeyboardMarkup);
		return sendMessage;
	}

}
