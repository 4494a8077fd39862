/*
 * Three states with no attached values: IDLE, LOADING and UNFINISHED.
 */
package me.obnolio.uuchat.dao;

public enum Status {
    IDLE, LOADING, UNFINISHED
}
