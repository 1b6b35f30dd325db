/*
 * End-to-end tests. arrancar starts two local HTTP servers, one answering the Telegram Bot API on
 * port 18081 and one answering charger queries on 18082, and then runs Main once for all tests.
 * Updates reach the bot through a queue that the fake getUpdates drains, and every sendMessage the
 * bot makes is recorded under its chat id. Helpers build update JSON, queue it, and poll the
 * recorded messages from a given index for a text prefix. Shared maps hold the socket states the
 * fake reports and a count of queries per charger, so tests can change states and observe polling.
 */
package com.fendalix;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fendalix.controller.Bot;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.telegram.telegrambots.meta.api.objects.Update;

// The program as it is started (Main), with Telegram and Iberdrola played by two local servers
// at the addresses of the tests' config.properties
class BotTest {
	/**
	 * Paths of Telegram calls other than getUpdates and sendMessage, such as deleteWebhook at
	 * registration.
	 */
	private static final List<String> rutas = new CopyOnWriteArrayList<>();
	/**
	 * Update JSON waiting to be handed out; each getUpdates call takes at most one.
	 */
	private static final BlockingQueue<String> updates = new LinkedBlockingQueue<>();
	/**
	 * Messages the bot sent, keyed by chat_id as a string, in arrival order.
	 */
	private static final Map<String, List<JsonObject>> enviados = new ConcurrentHashMap<>();
	/**
	 * Socket states per charger id that the fake Iberdrola reports; ids with no entry get
	 * AVAILABLE and OCCUPIED.
	 */
	private static final Map<String, String[]> estados = new ConcurrentHashMap<>();
	/**
	 * Queries per charger id, the failing first one for 4500 included.
	 */
	private static final Map<String, AtomicInteger> consultas = new ConcurrentHashMap<>();
	/**
	 * Gives each queued update a new, increasing update_id.
	 */
	private static final AtomicInteger updateId = new AtomicInteger();

	@BeforeAll
	static void arrancar() throws Exception {
		// Every Telegram answer is wrapped in the Bot API's ok/result envelope.
		servidor(18081, "{\"ok\":true,\"result\":", "}", (ruta, cuerpo) -> {
			if (ruta.endsWith("/getupdates")) {
				// Waits up to one second for a single update, else returns an empty array so the
				// bot simply polls again.
				String update = updates.poll(1, TimeUnit.SECONDS);
				return "[" + (update == null ? "" : update) + "]";
			} else if (ruta.endsWith("/sendmessage")) {
				JsonObject mensaje = JsonParser.parseString(cuerpo).getAsJsonObject();
				mensajes(mensaje.get("chat_id").getAsString()).add(mensaje);
				// A minimal Message object, the result type sendMessage returns.
				return "{\"message_id\":1,\"date\":1,\"chat\":{\"id\":1,\"type\":\"private\"}}";
			}
			// Any other call is recorded and answered with result true.
			rutas.add(ruta);
			return "true";
		});
		// Each Iberdrola answer holds one entity inside entidad.
		servidor(18082, "{\"entidad\":[", "]}", (ruta, cuerpo) -> {
			// The charger id is the first element of the request's dto.cuprId array.
			String id = JsonParser.parseString(cuerpo).getAsJsonObject().getAsJsonObject("dto")
					.getAsJsonArray("cuprId").get(0).getAsString();
			// The count is raised before the check, so only the very first query for 4500 throws;
			// the server handler rethrows it and the request gets no answer, while later queries
			// succeed.
			if (consultas.computeIfAbsent(id, k -> new AtomicInteger()).incrementAndGet() == 1 && id.equals("4500")) {
				throw new IOException("la primera consulta de 4500 falla");
			}
			String[] estado = estados.getOrDefault(id, new String[] { "AVAILABLE", "OCCUPIED" });
			// The street number and cpId echo the id, so the address reads "Calle <id>, Pueblo"
			// and each test can tell its own charger's messages apart.
			return "{\"cpId\":" + id + ",\"locationData\":{\"supplyPointData\":{\"cpAddress\":{\"streetName\":\"Calle\","
					+ "\"streetNum\":\"" + id + "\",\"townName\":\"Pueblo\"}}},\"logicalSocket\":[" + conector(estado[0])
					+ "," + conector(estado[1]) + "]}";
		});
		// Runs the real entry point once; all tests share the bot and follows it sets up.
		Main.main(new String[0]);
	}

	/**
	 * Builds the inner part of an answer from the path and request body; it may throw, and
	 * servidor turns that into an IOException.
	 */
	interface Respuesta {
		String de(String ruta, String cuerpo) throws Exception;
	}

	// Answers each request with antes + the answer + despues
	private static void servidor(int puerto, String antes, String despues, Respuesta respuesta) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		// One handler serves every path; respuesta decides by path.
		server.createContext("/", (HttpExchange ex) -> {
			String ruta = ex.getRequestURI().getPath();
			byte[] salida;
			try {
				String resultado = respuesta.de(ruta, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				salida = (antes + resultado + despues).getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				// HttpHandler.handle may only throw IOException, so any other failure is wrapped.
				throw new IOException(e);
			}
			ex.getResponseHeaders().add("Content-Type", "application/json");
			// The length is the byte count of the UTF-8 output, not its character count.
			ex.sendResponseHeaders(200, salida.length);
			ex.getResponseBody().write(salida);
			ex.close();
		});
		server.start();
	}

	/**
	 * One logical socket with a single physical socket, code 1, in the given status.
	 */
	private static String conector(String estado) {
		return "{\"physicalSocket\":[{\"physicalSocketCode\":\"1\",\"status\":{\"statusCode\":\"" + estado + "\"}}]}";
	}

	/**
	 * Creates the chat's list on first use, so callers never get null.
	 */
	private static List<JsonObject> mensajes(String chat) {
		return enviados.computeIfAbsent(chat, k -> new CopyOnWriteArrayList<>());
	}

	// Sends an update as Telegram hands it to the bot, and waits for the answer that starts with 'inicio'
	private static JsonObject escribir(String chat, String texto, String inicio) throws InterruptedException {
		return enviar(chat, "\"message\":" + mensaje(chat, texto), inicio);
	}

	/**
	 * Sends a callback_query carrying the given data, like a button press, from a user whose id
	 * equals the chat id.
	 */
	private static JsonObject pulsar(String chat, String callback, String inicio) throws InterruptedException {
		return enviar(chat, "\"callback_query\":{\"id\":\"1\",\"from\":{\"id\":" + chat + ",\"is_bot\":false,"
				+ "\"first_name\":\"u\"},\"chat_instance\":\"1\",\"data\":\"" + callback + "\",\"message\":"
				+ mensaje(chat, "") + "}", inicio);
	}

	/**
	 * A private-chat message whose chat id is the chat string; pulsar passes an empty text.
	 */
	private static String mensaje(String chat, String texto) {
		return "{\"message_id\":1,\"date\":1,\"chat\":{\"id\":" + chat + ",\"type\":\"private\"},\"text\":\"" + texto + "\"}";
	}

	private static JsonObject enviar(String chat, String update, String inicio) throws InterruptedException {
		// The index is taken before the update is queued, so only messages sent afterwards are
		// searched.
		int desde = mensajes(chat).size();
		updates.add("{\"update_id\":" + updateId.incrementAndGet() + "," + update + "}");
		return esperar(chat, desde, inicio);
	}

	private static JsonObject esperar(String chat, int desde, String inicio) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds; fail throws, so its return is never
		// reached.
		for (int i = 0; i < 100; i++) {
			List<JsonObject> lista = mensajes(chat);
			for (JsonObject m : lista.subList(desde, lista.size())) {
				if (m.get("text").getAsString().startsWith(inicio)) {
					return m;
				}
			}
			Thread.sleep(50);
		}
		return fail("chat " + chat + " no recibio \"" + inicio + "\": " + mensajes(chat));
	}

	/**
	 * Takes the callback_data of the first button in each keyboard row, in row order.
	 */
	private static List<String> botones(JsonObject mensaje) {
		List<String> callbacks = new ArrayList<>();
		for (JsonElement fila : mensaje.getAsJsonObject("reply_markup").getAsJsonArray("inline_keyboard")) {
			callbacks.add(fila.getAsJsonArray().get(0).getAsJsonObject().get("callback_data").getAsString());
		}
		return callbacks;
	}

	@Test
	void alArrancarRegistraElBotYElChatConfiguradoSigueLosCargadores() throws InterruptedException {
		// A deleteWebhook under the test token's path shows that the bot was registered for long
		// polling.
		assertTrue(rutas.contains("/bot123:test-token/deleteWebhook"), rutas.toString());
		// Chat 100 and charger ids 5542 and 4242 come from the tests' config; searching from 0
		// finds alerts sent even before this test ran.
		esperar("100", 0, "Calle 5542, Pueblo\n1 \uD83D\uDFE2  2 \uD83D\uDD35");
		esperar("100", 0, "Calle 4242, Pueblo");
		String lista = pulsar("100", "listarCargadoresSeguidos", " -> ").get("text").getAsString();
		// The list expects a stored address for 5542, while its alert above carries the fake
		// server's address.
		assertTrue(lista.contains(" -> Generalitat Valenciana 2, Benisano\n"), lista);
		assertTrue(lista.contains(" -> Calle 4242, Pueblo\n"), lista);
	}

	@Test
	void menuPrincipalYAyuda() throws InterruptedException {
		List<String> menu = List.of("help", "seguirCargador", "eliminarSeguimiento", "listarCargadoresSeguidos");
		// The /start text and the start button must give the same four-button menu, in this order.
		assertEquals(menu, botones(escribir("7", "/start", "Menu principal")));
		assertEquals(menu, botones(pulsar("7", "start", "Menu principal")));
		escribir("7", "/help", "Bot de seguimiento de disponibilidad de cargadores");
		pulsar("7", "help", "Bot de seguimiento de disponibilidad de cargadores");
	}

	@Test
	void unMensajeSinTextoNoTieneRespuesta() throws Exception {
		Update foto = new ObjectMapper().readValue("{\"update_id\":1,\"message\":{\"message_id\":1,\"date\":1,"
				+ "\"chat\":{\"id\":7,\"type\":\"private\"},\"photo\":[]}}", Update.class);
		// A photo-only update is passed straight to a new Bot; the test passes if no exception
		// escapes.
		assertDoesNotThrow(() -> new Bot().onUpdateReceived(foto));
	}

	@Test
	void seguirDesdeElMenuOfreceSoloLosCargadoresNoSeguidos() throws InterruptedException {
		JsonObject lista = pulsar("11", "seguirCargador", "Selecciona cargador");
		// 5542 is offered even though chat 100 follows it, since follows are per chat; start is
		// always the last row.
		assertEquals(List.of("seguir5542", "seguir86937", "seguir8315", "start"), botones(lista));
		// Row 1's label is the charger's address and town.
		assertEquals("C/ Serra 10 (Piscina), Benaguacil", lista.getAsJsonObject("reply_markup")
				.getAsJsonArray("inline_keyboard").get(1).getAsJsonArray().get(0).getAsJsonObject().get("text").getAsString());
		assertEquals(List.of("start"), botones(pulsar("11", "seguir86937", "Seguido el cargador 86937")));
		// A new follower receives the charger's status without waiting for a change.
		esperar("11", 0, "Calle 86937, Pueblo");
		assertEquals(List.of("seguir5542", "seguir8315", "start"), botones(pulsar("11", "seguirCargador", "Selecciona")));
		pulsar("11", "seguir5542", "Seguido el cargador 5542");
		pulsar("11", "seguir8315", "Seguido el cargador 8315");
		assertEquals(List.of("start"), botones(pulsar("11", "seguirCargador", "Ya estas siguiendo todos los cargadores")));
	}

	@Test
	void seguirPorComandoUnIdFueraDeLaListaYDejarDeSeguirlo() throws InterruptedException {
		// An id outside the offered list can still be followed with the /seguir command.
		assertEquals(List.of("start"), botones(escribir("12", "/seguir4300", "Seguido el cargador 4300")));
		esperar("12", 0, "Calle 4300, Pueblo");
		JsonObject eliminar = pulsar("12", "eliminarSeguimiento", "Selecciona el seguimiento a eliminar");
		assertEquals(List.of("dejarDeSeguir4300", "start"), botones(eliminar));
		pulsar("12", "dejarDeSeguir4300", "Eliminado el seguimiento del cargador 4300");
		pulsar("12", "eliminarSeguimiento", "No estas siguiendo ningun cargador");
		pulsar("12", "listarCargadoresSeguidos", "No hay seguimientos");

		// polling ends with the last follower
		Thread.sleep(500);
		int consultasAlSalir = consultas.get("4300").get();
		Thread.sleep(600);
		// Equal counts 600 ms apart mean that 4300 is no longer queried.
		assertEquals(consultasAlSalir, consultas.get("4300").get());
	}

	@Test
	void unaConsultaFallidaSeRepiteEnElSiguienteTurno() throws InterruptedException {
		// The status message arrives even though the first query for 4500 failed, which shows that
		// a later query succeeds.
		escribir("13", "/seguir4500", "Seguido el cargador 4500");
		esperar("13", 0, "Calle 4500, Pueblo");
	}

	@Test
	void avisaATodosLosSeguidoresSoloCuandoCambiaElEstado() throws InterruptedException {
		escribir("21", "/seguir4400", "Seguido el cargador 4400");
		esperar("21", 0, "Calle 4400, Pueblo\n1 \uD83D\uDFE2  2 \uD83D\uDD35");
		// a new follower of a polled charger gets its status at once
		escribir("22", "/seguir4400", "Calle 4400, Pueblo\n1 \uD83D\uDFE2  2 \uD83D\uDD35");
		Thread.sleep(600);
		int avisos21 = mensajes("21").size();
		// Two messages, the follow confirmation and the first status, show that unchanged states
		// sent no further alert.
		assertEquals(2, avisos21);

		estados.put("4400", new String[] { "RESERVED", "ROTO" });
		// A status code outside the known ones still gets a mark of its own in the alert.
		esperar("21", avisos21, "Calle 4400, Pueblo\n1 \uD83D\uDFE3  2 ❓");
		// Index 2 skips chat 22's confirmation and first status.
		esperar("22", 2, "Calle 4400, Pueblo\n1 \uD83D\uDFE3  2 ❓");

		pulsar("21", "dejarDeSeguir4400", "Eliminado el seguimiento del cargador 4400");
		int avisosAlSalir = mensajes("21").size();
		estados.put("4400", new String[] { "OUT_OF_SERVICE", "EV_CONNECTED" });
		esperar("22", 3, "Calle 4400, Pueblo\n1 \uD83D\uDD34  2 \uD83D\uDFE1");
		Thread.sleep(400);
		// Chat 21 got nothing more after it stopped following, while chat 22 still received the
		// change.
		assertEquals(avisosAlSalir, mensajes("21").size());
	}
}
