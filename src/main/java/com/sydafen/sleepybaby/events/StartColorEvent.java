/*
 * Carries two ints, a color value and a colorNumber, both set by the constructor.
 */
package com.sydafen.sleepybaby.events;

public class StartColorEvent {
    public int color;
    public int colorNumber;

    public StartColorEvent(int color, int colorNumber) {
        this.color = color;
        this.colorNumber = colorNumber;
    }
}
