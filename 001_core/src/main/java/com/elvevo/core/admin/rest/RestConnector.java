package com.elvevo.core.admin.rest;

import com.elvevo.core.CoreCloseBatchResponse;
import com.elvevo.core.CoreRefund;
import com.elvevo.core.CoreRefundResponse;
import com.elvevo.core.CoreResponse;
import com.elvevo.core.CoreReversal;
import com.elvevo.core.CoreSale;
import com.elvevo.core.CoreSaleKeyed;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreSaleTrack;
import com.elvevo.core.CoreSecureCard;
import com.elvevo.core.CoreSecureCardResponse;
import com.elvevo.core.CoreSettings;
import com.elvevo.core.CoreTerminal;
import com.elvevo.core.CoreTerminalUpdate;
import com.elvevo.core.CoreTransactionFilter;
import com.elvevo.core.CoreUnreferencedRefund;
import com.elvevo.core.CoreUpdate;
import com.elvevo.core.common.CoreException;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreTransactionInputMethod;
import com.elvevo.core.common.enums.InputMethod;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

/**
 * Sends the terminal's requests to the gateway at the URL of its CoreTerminal, as JSON over HTTP.
 * The terminal id and secret go in a Basic Authorization header. A refused or failed request
 * throws a CoreException naming the error event of its operation.
 */
public final class RestConnector {

    /**
     * Milliseconds a request may take before it fails.
     */
    private static final int REQUEST_TIMEOUT = 30000;

    private static final HttpClient client = HttpClient.newBuilder()
            .connectTimeout(Duration.ofMillis(REQUEST_TIMEOUT)).build();

    private static final Gson gson = new Gson();

    private RestConnector() {
    }

    /**
     * Sends a sale. The gateway learns how the card was read from "inputMethod".
     *
     * @param coreSale - Sale.
     * @param coreTerminal - Terminal.
     * @return The stored sale.
     */
    public static CoreSaleResponse sendSale(CoreSale coreSale, CoreTerminal coreTerminal)
            throws CoreException {

        JsonObject body = gson.toJsonTree(coreSale).getAsJsonObject();
        InputMethod inputMethod;
        if (coreSale instanceof CoreSaleKeyed) {
            inputMethod = InputMethod.INPUT_METHOD_KEYED;
        } else if (coreSale instanceof CoreSaleTrack) {
            inputMethod = InputMethod.INPUT_METHOD_MSR_SIGNATURE;
        } else if (coreSale.getTransactionInputMethod() == CoreTransactionInputMethod.TAP) {
            inputMethod = InputMethod.INPUT_METHOD_CONTACTLESS_ICC;
        } else {
            inputMethod = InputMethod.INPUT_METHOD_ICC;
        }
        body.addProperty("inputMethod", inputMethod.name());
        if (coreSale.getSignature() != null) {
            body.addProperty("signature", coreSale.getSignature().signatureText());
        }
        return post("/sale", body, coreTerminal, "ERROR_SALE", CoreSaleResponse.class);
    }

    /**
     * Refunds (part of) a sale the gateway holds.
     */
    public static CoreRefundResponse requestReferencedRefund(CoreRefund coreRefund,
            CoreTerminal coreTerminal) throws CoreException {
        return post("/refund", coreRefund, coreTerminal, "ERROR_REFUND", CoreRefundResponse.class);
    }

    /**
     * Refunds an amount to a card, tied to no sale.
     */
    public static CoreRefundResponse requestUnreferencedRefund(
            CoreUnreferencedRefund coreUnreferencedRefund, CoreTerminal coreTerminal)
            throws CoreException {
        return post("/refund/unreferenced", coreUnreferencedRefund, coreTerminal, "ERROR_REFUND",
                CoreRefundResponse.class);
    }

    /**
     * Asks for the URL where the terminal's user logs in.
     *
     * @param schemaCode - Schema of the login URL.
     * @param coreTerminal - Terminal.
     * @return Login URL.
     */
    public static String login(String schemaCode, CoreTerminal coreTerminal) throws CoreException {
        JsonObject body = new JsonObject();
        body.addProperty("schema", schemaCode);
        JsonObject answer = post("/login", body, coreTerminal, "ERROR_SETTINGS", JsonObject.class);
        return answer.get("url").getAsString();
    }

    /**
     * Lists one page of the terminal's sales.
     *
     * @param filter - Filter, null for all.
     * @param page - Page, counted from 1; null for the first.
     * @param coreTerminal - Terminal.
     * @return The sales of the page, as CoreSaleResponse.
     */
    public static ArrayList<CoreSaleResponse> requestTransactionList(CoreTransactionFilter filter,
            Integer page, CoreTerminal coreTerminal) throws CoreException {
        JsonObject body = new JsonObject();
        body.add("filter", gson.toJsonTree(filter));
        body.addProperty("page", page);
        Type type = new TypeToken<ArrayList<CoreSaleResponse>>() { }.getType();
        return post("/transactions", body, coreTerminal, "ERROR_REPORTING", type);
    }

    /**
     * Gets the terminal's settings.
     */
    public static CoreSettings requestSettings(CoreTerminal coreTerminal) throws CoreException {
        return post("/settings", new JsonObject(), coreTerminal, "ERROR_SETTINGS",
                CoreSettings.class);
    }

    /**
     * Adds a tip to a sale. Only the update is sent, not the rest of the event data.
     *
     * @return The updated sale, a CoreSaleResponse.
     */
    public static CoreResponse updateTransaction(CoreUpdate coreUpdate, CoreTerminal coreTerminal,
            HashMap<String, Object> eventData) throws CoreException {
        return post("/transaction/update", coreUpdate, coreTerminal, "ERROR_UPDATE",
                CoreSaleResponse.class);
    }

    /**
     * Changes the terminal's settings.
     *
     * @return True when a setting changed.
     */
    public static boolean updateTerminal(CoreTerminalUpdate coreTerminalUpdate,
            CoreTerminal coreTerminal) throws CoreException {
        JsonObject answer = post("/terminal/update", coreTerminalUpdate, coreTerminal,
                "ERROR_UPDATE", JsonObject.class);
        return answer.get("modified").getAsBoolean();
    }

    /**
     * Voids a sale.
     */
    public static CoreResponse requestReversal(CoreReversal coreReversal, CoreTerminal coreTerminal)
            throws CoreException {
        return post("/reversal", coreReversal, coreTerminal, "ERROR_REVERSAL", CoreResponse.class);
    }

    /**
     * Adds ("add"), gets ("get") or removes ("delete") a card stored by merchant reference.
     */
    public static CoreSecureCardResponse requestSecureCard(CoreSecureCard coreSecureCard,
            CoreTerminal coreTerminal, String action) throws CoreException {
        return post("/securecard/" + action, coreSecureCard, coreTerminal, "ERROR_SECURE_CARD",
                CoreSecureCardResponse.class);
    }

    /**
     * Closes the terminal's open transactions and totals them.
     */
    public static CoreCloseBatchResponse closeTransactionsBatch(CoreTerminal coreTerminal)
            throws CoreException {
        return post("/batch/close", new JsonObject(), coreTerminal, "ERROR_REPORTING",
                CoreCloseBatchResponse.class);
    }

    /**
     * True only when the gateway's health path answers 200 within the timeout.
     *
     * @param url - Base URL of the gateway.
     * @param timeout - Milliseconds to wait.
     */
    public static boolean healthCheck(String url, int timeout) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url + "/health"))
                    .timeout(Duration.ofMillis(timeout)).GET().build();
            return client.send(request, HttpResponse.BodyHandlers.discarding()).statusCode() == 200;
        } catch (IOException | InterruptedException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Posts the body as JSON and parses the answer into the given type.
     *
     * @param errorEvent - Name of the error event a failure is reported on.
     */
    private static <T> T post(String path, Object body, CoreTerminal coreTerminal,
            String errorEvent, Type type) throws CoreException {

        String credentials = coreTerminal.getTerminalId() + ":" + coreTerminal.getSecret();
        HttpRequest request = HttpRequest.newBuilder(URI.create(coreTerminal.getUrl() + path))
                .timeout(Duration.ofMillis(REQUEST_TIMEOUT))
                .header("Content-Type", "application/json")
                .header("Authorization", "Basic " + Base64.getEncoder()
                        .encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(body)))
                .build();

        HttpResponse<String> response;
        try {
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException | InterruptedException e) {
            throw new CoreException(CoreError.SERVER_UNREACHABLE, errorEvent,
                    "Server not reachable: " + e);
        }

        // The gateway tells why it refused in "message"; another answer is reported as it is.
        if (response.statusCode() != 200) {
            String message = response.body();
            try {
                message = gson.fromJson(message, JsonObject.class).get("message").getAsString();
            } catch (RuntimeException e) {
                message = "HTTP " + response.statusCode() + " " + message;
            }
            throw new CoreException(CoreError.REQUEST_REFUSED, errorEvent, message);
        }
        return gson.fromJson(response.body(), type);
    }
}
