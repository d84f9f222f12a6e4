/*
 * Carries one int selection, set by the constructor and read as a public field.
 */
package com.sydafen.sleepybaby.events;

public class SoundSelectionChangedEvent {
    public int selection;

    public SoundSelectionChangedEvent(int selection) {
        this.selection = selection;
    }
}
