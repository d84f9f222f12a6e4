/*
 * Carries a duration in minutes; TimeSelectionDialog posts it when its done button is pressed.
 */
package com.sydafen.sleepybaby.events;

public class TimeChangedEvent {
    public int minutes;

    public TimeChangedEvent(int minutes) {
        this.minutes = minutes;
    }
}
