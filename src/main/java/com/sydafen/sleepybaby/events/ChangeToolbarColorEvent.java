/*
 * Carries a color int and a title string, both set by the constructor as public fields.
 */
package com.sydafen.sleepybaby.events;

public class ChangeToolbarColorEvent {
    public int color;
    public String title;

    public ChangeToolbarColorEvent(int color, String title) {
        this.color = color;
        this.title = title;
    }
}
