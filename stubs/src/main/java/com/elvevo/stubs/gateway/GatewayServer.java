// Stand-in for the payment gateway server that com.elvevo.core's RestConnector talks to (the real
// one can't be had here). JSON over HTTP on 127.0.0.1, state in memory, terminals known by the
// Basic credentials (terminal id and secret) of their first request.
package com.elvevo.stubs.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The gateway. Paths: GET /health; POST /sale, /refund, /refund/unreferenced, /transactions,
 * /settings, /terminal/update, /transaction/update, /reversal, /securecard/{add,get,delete},
 * /batch/close, /login. A refusal answers 4xx with {"message": ...}.
 */
public class GatewayServer {

    private static final int PAGE_SIZE = 20;
    private static final Pattern TRACK_PAN = Pattern.compile("(\\d{12,19})=");

    private final Gson gson = new Gson();
    private final Map<String, JsonObject> terminals = new HashMap<>();
    private final Map<String, JsonObject> sales = new LinkedHashMap<>();
    private final List<JsonObject> refunds = new ArrayList<>();
    private final Map<String, JsonObject> cards = new HashMap<>();
    private long sequence;
    private int port;
    private HttpServer server;

    /** Port 0 picks a free port at the first start; later starts reuse it. */
    public GatewayServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        GatewayServer gateway = new GatewayServer(Integer.parseInt(args[0]));
        gateway.start();
        System.out.println("Gateway stand-in listening on " + gateway.getUrl());
    }

    /** Starts serving; the stored state survives a stop and a new start. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonElement answer;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/health")) {
                answer = message("UP");
            } else {
                JsonObject body = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8), JsonObject.class);
                answer = dispatch(path, body == null ? new JsonObject() : body,
                        terminal(exchange.getRequestHeaders().getFirst("Authorization")),
                        exchange.getRequestHeaders().getFirst("Host"));
            }
        } catch (Refused e) {
            code = e.code;
            answer = message(e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            answer = message("Bad request: " + e);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The terminal of the credentials; an unknown id is registered with default settings. */
    private JsonObject terminal(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            throw new Refused(401, "Credentials missing");
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)),
                StandardCharsets.UTF_8).split(":", 2);
        JsonObject terminal = terminals.get(credentials[0]);
        if (terminal == null) {
            JsonObject settings = new JsonObject();
            settings.addProperty("merchantName", credentials[0]);
            settings.addProperty("currency", "EUR");
            settings.addProperty("terminalType", "INTERNET");
            settings.addProperty("tipsEnabled", false);
            terminal = new JsonObject();
            terminal.addProperty("id", credentials[0]);
            terminal.addProperty("secret", credentials[1]);
            terminal.add("settings", settings);
            terminals.put(credentials[0], terminal);
        } else if (!terminal.get("secret").getAsString().equals(credentials[1])) {
            throw new Refused(401, "Wrong credentials");
        }
        return terminal;
    }

    private JsonElement dispatch(String path, JsonObject body, JsonObject terminal, String host) {
        String id = terminal.get("id").getAsString();
        JsonObject settings = terminal.getAsJsonObject("settings");
        switch (path) {
            case "/sale": {
                double amount = positive(body);
                String pan = text(body, "cardNumber");
                if (pan == null && text(body, "track") != null) {
                    Matcher matcher = TRACK_PAN.matcher(text(body, "track"));
                    pan = matcher.find() ? matcher.group(1) : "";
                }
                String type = text(body, "transactionType") == null ? "SALE" : text(body, "transactionType");
                JsonObject sale = record(id, amount, text(body, "currency") == null
                        ? settings.get("currency").getAsString() : text(body, "currency"));
                sale.addProperty("status", pan != null && !luhn(pan) ? "DECLINED"
                        : type.equals("PRE_AUTH") ? "PENDING" : "COMPLETE");
                sale.addProperty("tipAmount", 0);
                sale.addProperty("refundedAmount", 0);
                sale.addProperty("transactionType", type);
                sale.addProperty("inputMethod", text(body, "inputMethod"));
                sale.addProperty("maskedCardNumber", pan == null ? null : mask(pan));
                if (text(body, "dateTime") != null) {
                    sale.addProperty("dateTime", text(body, "dateTime"));
                }
                sales.put(sale.get("reference").getAsString(), sale);
                return sale;
            }
            case "/refund": {
                JsonObject sale = sale(id, body);
                double amount = positive(body);
                double refunded = sale.get("refundedAmount").getAsDouble() + amount;
                if (!sale.get("status").getAsString().equals("COMPLETE")) {
                    throw new Refused(400, "Sale is " + sale.get("status").getAsString());
                }
                if (refunded > sale.get("amount").getAsDouble() + sale.get("tipAmount").getAsDouble() + 0.001) {
                    throw new Refused(400, "Refund exceeds the amount paid");
                }
                sale.addProperty("refundedAmount", refunded);
                JsonObject refund = record(id, amount, sale.get("currency").getAsString());
                refund.addProperty("saleReference", sale.get("reference").getAsString());
                refunds.add(refund);
                return refund;
            }
            case "/refund/unreferenced": {
                double amount = positive(body);
                card(body);
                JsonObject refund = record(id, amount, text(body, "currency"));
                refunds.add(refund);
                return refund;
            }
            case "/transactions": {
                JsonObject filter = body.get("filter") instanceof JsonObject
                        ? body.getAsJsonObject("filter") : new JsonObject();
                int size = filter.has("pageSize") && filter.get("pageSize").getAsInt() > 0
                        ? filter.get("pageSize").getAsInt() : PAGE_SIZE;
                int page = body.has("page") ? body.get("page").getAsInt() : 1;
                JsonArray list = new JsonArray();
                int skip = (page - 1) * size;
                for (JsonObject sale : sales.values()) {
                    if (sale.get("terminalId").getAsString().equals(id)
                            && matches(filter, sale, "status") && matches(filter, sale, "state")
                            && skip-- <= 0 && list.size() < size) {
                        list.add(sale);
                    }
                }
                return list;
            }
            case "/settings":
                return settings;
            case "/terminal/update": {
                boolean modified = false;
                for (String key : new String[] {"merchantName", "currency", "tipsEnabled"}) {
                    if (body.has(key) && !body.get(key).equals(settings.get(key))) {
                        settings.add(key, body.get(key));
                        modified = true;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("modified", modified);
                return answer;
            }
            case "/transaction/update": {
                JsonObject sale = sale(id, body);
                String status = sale.get("status").getAsString();
                if (!status.equals("COMPLETE") && !status.equals("PENDING")) {
                    throw new Refused(400, "Sale is " + status);
                }
                double tip = body.get("tip").getAsDouble();
                if ("PERCENTAGE".equals(text(body, "tipType"))) {
                    tip = Math.round(sale.get("amount").getAsDouble() * tip) / 100.0;
                }
                sale.addProperty("tipAmount", tip);
                return sale;
            }
            case "/reversal": {
                JsonObject sale = sale(id, body);
                if (sale.get("state").getAsString().equals("CLOSED")
                        || sale.get("status").getAsString().equals("VOID")
                        || sale.get("refundedAmount").getAsDouble() > 0) {
                    throw new Refused(400, "Sale can no longer be reversed");
                }
                sale.addProperty("status", "VOID");
                return sale;
            }
            case "/securecard/add": {
                String pan = card(body);
                if (text(body, "merchantReference") == null) {
                    throw new Refused(400, "Merchant reference missing");
                }
                JsonObject card = new JsonObject();
                card.addProperty("merchantReference", text(body, "merchantReference"));
                card.addProperty("cardReference", UUID.randomUUID().toString());
                card.addProperty("maskedCardNumber", mask(pan));
                card.addProperty("expiryDate", text(body, "expiryDate"));
                card.addProperty("cardHolderName", text(body, "cardHolderName"));
                cards.put(id + "/" + text(body, "merchantReference"), card);
                return card;
            }
            case "/securecard/get":
            case "/securecard/delete": {
                String key = id + "/" + text(body, "merchantReference");
                JsonObject card = path.endsWith("get") ? cards.get(key) : cards.remove(key);
                if (card == null) {
                    throw new Refused(404, "Card not found");
                }
                return card;
            }
            case "/batch/close": {
                int count = 0;
                double total = 0;
                List<JsonObject> open = new ArrayList<>(sales.values());
                open.addAll(refunds);
                for (JsonObject transaction : open) {
                    if (transaction.get("terminalId").getAsString().equals(id)
                            && transaction.get("state").getAsString().equals("OPEN")) {
                        transaction.addProperty("state", "CLOSED");
                        count++;
                        double amount = transaction.get("amount").getAsDouble();
                        if (refunds.contains(transaction)) {
                            total -= amount;
                        } else if (transaction.get("status").getAsString().equals("COMPLETE")) {
                            total += amount + transaction.get("tipAmount").getAsDouble();
                        }
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("transactionCount", count);
                answer.addProperty("total", Math.round(total * 100) / 100.0);
                return answer;
            }
            case "/login": {
                if (text(body, "schema") == null || text(body, "schema").isEmpty()) {
                    throw new Refused(400, "Schema missing");
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("url", text(body, "schema") + "://" + host + "/login/" + id
                        + "?session=" + UUID.randomUUID());
                return answer;
            }
            default:
                throw new Refused(404, "Unknown path " + path);
        }
    }

    /** A new transaction with a unique reference, open, complete. */
    private JsonObject record(String terminalId, double amount, String currency) {
        JsonObject record = new JsonObject();
        record.addProperty("reference", String.format("T%08d", ++sequence));
        record.addProperty("terminalId", terminalId);
        record.addProperty("amount", amount);
        record.addProperty("currency", currency);
        record.addProperty("status", "COMPLETE");
        record.addProperty("state", "OPEN");
        record.addProperty("dateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        return record;
    }

    private JsonObject sale(String terminalId, JsonObject body) {
        JsonObject sale = sales.get(text(body, "reference"));
        if (sale == null || !sale.get("terminalId").getAsString().equals(terminalId)) {
            throw new Refused(404, "Transaction not found");
        }
        return sale;
    }

    private static double positive(JsonObject body) {
        double amount = body.get("amount").getAsDouble();
        if (amount <= 0) {
            throw new Refused(400, "Amount must be positive");
        }
        return amount;
    }

    private static String card(JsonObject body) {
        String pan = text(body, "cardNumber");
        if (pan == null || !luhn(pan)) {
            throw new Refused(400, "Invalid card number");
        }
        return pan;
    }

    private static boolean matches(JsonObject filter, JsonObject sale, String key) {
        return !filter.has(key) || filter.get(key).equals(sale.get(key));
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            if (digit < 0 || digit > 9) {
                return false;
            }
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return pan.length() >= 12 && sum % 10 == 0;
    }

    private static String mask(String pan) {
        return "*".repeat(Math.max(0, pan.length() - 4)) + pan.substring(Math.max(0, pan.length() - 4));
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    /** A refusal with its HTTP status. */
    private static final class Refused extends RuntimeException {
        private final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
