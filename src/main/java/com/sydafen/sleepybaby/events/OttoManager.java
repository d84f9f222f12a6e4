package com.sydafen.sleepybaby.events;

import com.squareup.otto.Bus;

/**
 * Holds the app's one Otto bus: every screen, dialog, service and receiver posts and subscribes
 * through it.
 */
public class OttoManager {

    private static Bus bus;

    public static Bus getInstance() {
        if (bus == null) {
            bus = new Bus();
        }
        return bus;
    }
}
