/*
 * Checks each gateway request end to end. A request event is posted to a JavaTerminal through
 * GatewayTerminal, then the test waits for the answer event and checks its data. Each test gets a
 * fresh GatewayServer and terminal in setUp, and tearDown stops the server. Answers arrive on the
 * listener's queue in order. An unexpected ERROR_ event fails the wait at once, so a test that
 * expects a failure names that error event as the answer it waits for.
 */
package com.elvevo.core;

import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.TipType;
import com.elvevo.core.common.enums.TransactionStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

import static com.elvevo.core.admin.EventTypeEnum.*;
import static org.junit.Assert.*;

/**
 * The gateway requests as an app posts them to a JavaTerminal, against the stand-in.
 */
public class GatewayRequestsTest {

    private GatewayTerminal app;

    @Before
    public void setUp() throws Exception {
        app = new GatewayTerminal();
    }

    @After
    public void tearDown() {
        app.gateway.stop();
    }

    @Test(timeout = 60000)
    public void saleOnlineAndRefused() throws Exception {
        // app.sale posts a keyed sale and waits for TRANSACTION_FINISHED, whose "response" value
        // is the stored sale.
        CoreSaleResponse keyed = app.sale(10);
        assertEquals(TransactionStatus.COMPLETE, keyed.getStatus());

        // A track sale answers with SALE_RETRIEVED instead. The test checks that each sale gets
        // its own reference and that the event carries the very CoreTerminal the terminal was
        // built with.
        HashMap<String, Object> track = app.request(SALE, SALE_RETRIEVED, "coreSale", GatewayTerminal.track(5));
        assertNotEquals(keyed.getReference(), ((CoreSaleResponse) track.get("response")).getReference());
        assertSame(app.coreTerminal, track.get("coreTerminal"));

        // A keyed sale of amount 0 is expected to be refused by the gateway, which
        // RestConnector.post reports as REQUEST_REFUSED on ERROR_SALE.
        HashMap<String, Object> error = app.request(SALE, ERROR_SALE, "coreSale", GatewayTerminal.keyed(0));
        assertEquals(CoreError.REQUEST_REFUSED, error.get("error"));
    }

    @Test(timeout = 60000)
    public void refunds() throws Exception {
        CoreSaleResponse sale = app.sale(10);
        CoreRefund refund = new CoreRefund();
        refund.setReference(sale.getReference());
        refund.setAmount(4);
        // With "unreferenced" false the refund is expected to be tied to the sale, so the answer
        // names the sale's reference.
        CoreRefundResponse referenced = (CoreRefundResponse) app.request(REFUND, REFUND_RETRIEVED,
                "unreferenced", false, "refund", refund).get("response");
        assertEquals(sale.getReference(), referenced.getSaleReference());

        CoreUnreferencedRefund alone = new CoreUnreferencedRefund();
        alone.setAmount(3);
        alone.setCardNumber("4111111111111111");
        // With "unreferenced" true the refund has no sale reference but still completes.
        CoreRefundResponse unreferenced = (CoreRefundResponse) app.request(REFUND, REFUND_RETRIEVED,
                "unreferenced", true, "refund", alone).get("response");
        assertNull(unreferenced.getSaleReference());
        assertEquals(TransactionStatus.COMPLETE, unreferenced.getStatus());

        // The gateway refuses an unknown reference. post takes the text from the JSON "message" of
        // the refusal, so "Transaction not found" reaches the error event's "message" unchanged.
        refund.setReference("unknown");
        assertEquals("Transaction not found", app.request(REFUND, ERROR_REFUND,
                "unreferenced", false, "refund", refund).get("message"));

        // A REFUND without the "unreferenced" key is expected to end on ERROR_SETTINGS with
        // ERROR_UNKNOWN, not on ERROR_REFUND.
        HashMap<String, Object> error = app.request(REFUND, ERROR_SETTINGS, "refund", refund);
        assertEquals(CoreError.ERROR_UNKNOWN, error.get("error"));
    }

    @Test(timeout = 60000)
    public void loginUrl() throws Exception {
        // The login URL is expected to start with the given schema and to carry the terminal id T1
        // in its path.
        String url = (String) app.request(LOGIN_REQUIRED, LOGIN_URL_RETRIEVED, "schema", "shop").get("url");
        assertTrue(url, url.startsWith("shop://") && url.contains("/login/T1?"));
    }

    @Test(timeout = 60000)
    public void transactionListPages() throws Exception {
        CoreSaleResponse third = null;
        // Three sales of 1, 2 and 3 with a page size of 2. Pages count from 1, so page 2 holds one
        // sale, the third.
        for (int i = 1; i <= 3; i++) {
            third = app.sale(i);
        }
        CoreTransactionFilter filter = new CoreTransactionFilter();
        filter.setPageSize(2);
        ArrayList<?> page = (ArrayList<?>) app.request(LIST_TRANSACTIONS, TRANSACTIONS_RETRIEVED,
                "filter", filter, "page", 2).get("transactions");
        assertEquals(1, page.size());
        assertEquals(third.getReference(), ((CoreSaleResponse) page.get(0)).getReference());
    }

    @Test(timeout = 60000)
    public void settingsAreStored() throws Exception {
        // RETRIEVE_SETTINGS answers SETTINGS_RETRIEVED first. The later
        // SETTINGS_RETRIEVED_AND_PARSED stays queued, so the next await still finds it. assertSame
        // proves the terminal stores that exact settings object.
        app.request(RETRIEVE_SETTINGS, SETTINGS_RETRIEVED);
        CoreSettings settings = (CoreSettings) app.await(SETTINGS_RETRIEVED_AND_PARSED).get("settings");
        assertEquals("T1", settings.getMerchantName());
        assertSame(settings, app.terminal.getSettings());
    }

    @Test(timeout = 60000)
    public void transactionUpdateAddsTip() throws Exception {
        CoreUpdate update = new CoreUpdate();
        // A percentage tip of 10 on a sale of 20 gives a tip amount of 20 × 10 / 100 = 2.0.
        update.setReference(app.sale(20).getReference());
        update.setTip(10);
        update.setTipType(TipType.PERCENTAGE);
        CoreSaleResponse updated = (CoreSaleResponse) app.request(UPDATE_TRANSACTION,
                UPDATE_TRANSACTION_RETRIEVED, "coreUpdate", update).get("updateResponse");
        assertEquals(2.0, updated.getTipAmount(), 0.001);
    }

    @Test(timeout = 60000)
    public void terminalUpdateOnlyWhenModified() throws Exception {
        CoreTerminalUpdate update = new CoreTerminalUpdate();
        update.setTipsEnabled(true);
        // A modifying update answers SETTINGS_RETRIEVED with "terminalUpdateResponse" true. A
        // second SETTINGS_RETRIEVED with "terminalHasBeenUpdated" follows, and after it the stored
        // settings show tips enabled.
        assertEquals(true, app.request(TERMINAL_UPDATE, SETTINGS_RETRIEVED,
                "updateTerminal", update).get("terminalUpdateResponse"));
        assertEquals(true, app.await(SETTINGS_RETRIEVED).get("terminalHasBeenUpdated"));
        assertTrue(app.terminal.getSettings().isTipsEnabled());

        // The same update again changes nothing. It is posted without waiting, then a login
        // request is awaited. Events come in order, so a SETTINGS_RETRIEVED from the unmodified
        // update would show up in skipped before the login answer.
        app.terminal.postSingleValueEvent(TERMINAL_UPDATE, "updateTerminal", update);
        app.request(LOGIN_REQUIRED, LOGIN_URL_RETRIEVED, "schema", "shop");
        assertFalse(app.skipped.contains(SETTINGS_RETRIEVED));
    }

    @Test(timeout = 60000)
    public void reversalVoidsSale() throws Exception {
        CoreReversal reversal = new CoreReversal();
        reversal.setReference(app.sale(10).getReference());
        // The reversal answer sits under the "reversal" key and marks the sale VOID.
        CoreResponse response = (CoreResponse) app.request(TRANSACTION_REVERSAL,
                TRANSACTION_REVERSAL_RETRIEVED, "reversal", reversal).get("reversal");
        assertEquals(TransactionStatus.VOID, response.getStatus());
    }

    @Test(timeout = 60000)
    public void secureCardAddGetDelete() throws Exception {
        CoreSecureCard card = new CoreSecureCard();
        card.setMerchantReference("customer-7");
        card.setCardNumber("4111111111111111");
        // The card is stored under its merchant reference, and the answer shows only a masked
        // number.
        CoreSecureCardResponse added = (CoreSecureCardResponse) app.request(SECURE_CARD,
                SECURECARD_RESPONSE, "action", "add", "coreSecureCard", card).get("secureCardResponse");
        assertEquals("************1111", added.getMaskedCardNumber());

        // A get by merchant reference alone returns the same card reference that add gave.
        CoreSecureCardResponse got = (CoreSecureCardResponse) app.request(SECURE_CARD, SECURECARD_RESPONSE,
                "action", "get", "merchantReference", "customer-7").get("secureCardResponse");
        assertEquals(added.getCardReference(), got.getCardReference());

        app.request(SECURE_CARD, SECURECARD_RESPONSE, "action", "delete", "coreSecureCard", card);
        // After delete, a get for the same merchant reference is expected to fail on
        // ERROR_SECURE_CARD. await accepts it because it is the awaited type.
        app.request(SECURE_CARD, ERROR_SECURE_CARD, "action", "get", "merchantReference", "customer-7");
    }

    @Test(timeout = 60000)
    public void closeBatchTotals() throws Exception {
        // Two sales of 10 and 5 and a refund of 3 give 3 transactions and a total of 10 + 5 − 3 =
        // 12.
        app.sale(10);
        CoreRefund refund = new CoreRefund();
        refund.setReference(app.sale(5).getReference());
        refund.setAmount(3);
        app.request(REFUND, REFUND_RETRIEVED, "unreferenced", false, "refund", refund);
        CoreCloseBatchResponse batch = (CoreCloseBatchResponse) app.request(CLOSE_TRANSACTION_BATCH,
                CLOSE_TRANSACTION_BATCH_RESPONSE).get("closeBatchResponse");
        assertEquals(3, batch.getTransactionCount());
        assertEquals(12.0, batch.getTotal(), 0.001);
    }

    @Test
    public void deviceLookups() {
        // A null name gives null, while an unknown name falls back to NODEVICE.
        assertNull(DeviceEnum.getPluginByName(null));
        assertEquals(DeviceEnum.NODEVICE, DeviceEnum.getPluginByName("Unknown"));
        assertEquals("Walker/Nomad", DeviceEnum.BBPOSDEVICE.getDisplayName());
        assertEquals("Bluepad", DeviceEnum.BLUEPAD.getDisplayName());
    }
}
