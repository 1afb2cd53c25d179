package com.elvevo.core;

import com.elvevo.core.common.enums.TransactionState;
import com.elvevo.core.common.enums.TransactionStatus;

/**
 * Selects the transactions to list. A null value selects all.
 */
public class CoreTransactionFilter {

    /**
     * Status of the transactions.
     */
    private TransactionStatus status;

    /**
     * State of the transactions.
     */
    private TransactionState state;

    /**
     * Transactions per page; zero or less lets the gateway choose.
     */
    private int pageSize;

    public final TransactionStatus getStatus() {
        return status;
    }

    public final void setStatus(TransactionStatus status) {
        this.status = status;
    }

    public final TransactionState getState() {
        return state;
    }

    public final void setState(TransactionState state) {
        this.state = state;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
