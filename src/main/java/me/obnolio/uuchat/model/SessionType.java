/*
 * Declares an empty class; it adds no state or behaviour of its own.
 */
package me.obnolio.uuchat.model;

public class SessionType {
}
