/*
 * Marker interface making its implementors Serializable; it declares no methods.
 */
package me.obnolio.uuchat.model;

import java.io.Serializable;

public interface IModel extends Serializable{
}
