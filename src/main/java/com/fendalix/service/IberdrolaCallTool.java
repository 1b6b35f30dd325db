/*
 * Queries the Iberdrola endpoint named in the config about one charger, using a blocking JSON POST
 * on one shared HttpClient. The response body goes to the caller's consumer only on status 200.
 * Any other status is logged with the charger id, and an IOException is printed. In both of those
 * cases the consumer is not called and nothing is thrown, apart from InterruptedException.
 */
package com.fendalix.service;

import com.fendalix.ConfigManager;
import com.fendalix.model.Cargador;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.Consumer;

public class IberdrolaCallTool {
    private static final HttpClient client = HttpClient.newHttpClient();

    // Asks Iberdrola for the charger's detail and hands the JSON answer to the consumer
    public static void callIberdrola(Cargador cargador, Consumer<String> consumer) throws InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(ConfigManager.getInstance().getIberdrolaUrl()))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(
                        "{\"dto\":{\"cuprId\":[" + cargador.getCuprId() + "]},\"language\":\"es\"}"))
                .build();
        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() == 200) {
                consumer.accept(response.body());
            } else {
                System.out.println("Iberdrola: " + response.statusCode() + " para el cargador " + cargador.getCuprId());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
