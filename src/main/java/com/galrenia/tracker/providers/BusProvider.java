package com.galrenia.tracker.providers;

import com.squareup.otto.Bus;

/**
 * The one Otto bus that the adapter, SmsProvider and MainActivity share.
 */
public class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getBus(){
        return BUS;
    }
}
