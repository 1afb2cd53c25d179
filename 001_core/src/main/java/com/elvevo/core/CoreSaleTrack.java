package com.elvevo.core;

/**
 * A sale with the card swiped.
 */
public class CoreSaleTrack extends CoreSale {

    /**
     * Track 2 data as read, such as ";4111111111111111=2512...?".
     */
    private String track;

    public final String getTrack() {
        return track;
    }

    public final void setTrack(String track) {
        this.track = track;
    }
}
