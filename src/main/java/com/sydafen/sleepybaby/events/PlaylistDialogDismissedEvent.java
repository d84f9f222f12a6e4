/*
 * An empty class whose type alone signals the event, with no fields.
 */
package com.sydafen.sleepybaby.events;

public class PlaylistDialogDismissedEvent {
}
