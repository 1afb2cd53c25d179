/*
 * Runs the requests in order, each waiting for its answer event. The listener both prints each
 * event and queues it. request posts an event and takes queued events until the wanted type. An
 * error event, or 30 s without any event, throws IllegalStateException and ends main.
 */
package com.elvevo.core.example;

import com.elvevo.core.CoreRefund;
import com.elvevo.core.CoreSaleKeyed;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreTerminal;
import com.elvevo.core.admin.EventTypeEnum;
import com.elvevo.core.admin.JavaTerminal;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An app's part: a JavaTerminal on the gateway at the URL given as the argument, a listener that
 * prints each event, then the settings, a sale, its refund, the transaction list and the batch
 * close, each waiting for its answer.
 */
public class TerminalExample {

    /**
     * Static so that the listener lambda, running on the terminal's thread, and main share it.
     */
    private static final LinkedBlockingQueue<Object[]> received = new LinkedBlockingQueue<>();

    public static void main(String[] args) throws InterruptedException {
        CoreTerminal coreTerminal = new CoreTerminal();
        // The gateway URL must be passed as the first argument; without it this line throws
        // ArrayIndexOutOfBoundsException.
        coreTerminal.setUrl(args[0]);
        coreTerminal.setTerminalId("example");
        coreTerminal.setSecret("example-secret");

        Gson gson = new Gson();
        JavaTerminal terminal = new JavaTerminal(coreTerminal, (type, data) -> {
            // Prints a copy without "coreTerminal", so the terminal object is left out of each
            // printed event while the queued data stays whole.
            HashMap<String, Object> shown = new HashMap<>(data);
            shown.remove("coreTerminal");
            System.out.println(">> " + type + " " + gson.toJson(shown));
            received.add(new Object[] {type, data});
        });

        // Settings come first; the example waits for the parsed settings, not just their
        // retrieval.
        request(terminal, EventTypeEnum.RETRIEVE_SETTINGS, new HashMap<>(),
                EventTypeEnum.SETTINGS_RETRIEVED_AND_PARSED);

        CoreSaleKeyed sale = new CoreSaleKeyed();
        sale.setAmount(12.5);
        sale.setCardNumber("4111111111111111");
        sale.setExpiryDate("1230");
        HashMap<String, Object> data = new HashMap<>();
        data.put("coreSale", sale);
        // The sale's reference from TRANSACTION_FINISHED is what the refund below points at.
        CoreSaleResponse response = (CoreSaleResponse) request(terminal, EventTypeEnum.SALE, data,
                EventTypeEnum.TRANSACTION_FINISHED).get("response");

        CoreRefund refund = new CoreRefund();
        refund.setReference(response.getReference());
        // A referenced partial refund: 2.5 of the 12.5 sale.
        refund.setAmount(2.5);
        data = new HashMap<>();
        data.put("unreferenced", false);
        data.put("refund", refund);
        request(terminal, EventTypeEnum.REFUND, data, EventTypeEnum.REFUND_RETRIEVED);

        data = new HashMap<>();
        // Page 1 is the first page. No "filter" key is put, so no filter is set for the listing.
        data.put("page", 1);
        request(terminal, EventTypeEnum.LIST_TRANSACTIONS, data, EventTypeEnum.TRANSACTIONS_RETRIEVED);

        // The batch close comes last, after the sale and its refund.
        request(terminal, EventTypeEnum.CLOSE_TRANSACTION_BATCH, new HashMap<>(),
                EventTypeEnum.CLOSE_TRANSACTION_BATCH_RESPONSE);
    }

    /**
     * Posts a request and waits up to 30 s for its answer; an error event ends the example.
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> request(JavaTerminal terminal, EventTypeEnum type,
            HashMap<String, Object> data, EventTypeEnum answer) throws InterruptedException {
        System.out.println("<< " + type);
        terminal.postEvent(type, data);
        while (true) {
            Object[] event = received.poll(30, TimeUnit.SECONDS);
            // Each poll waits up to 30 s anew, so the whole wait can run longer while other event
            // types keep arriving.
            if (event == null || event[0].toString().startsWith("ERROR_")) {
                throw new IllegalStateException("No " + answer);
            }
            if (event[0] == answer) {
                return (HashMap<String, Object>) event[1];
            }
        }
    }
}
