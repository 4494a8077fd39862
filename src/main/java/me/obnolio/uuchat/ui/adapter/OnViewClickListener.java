/*
 * Callback that is handed only the id of a clicked status.
 */
package me.obnolio.uuchat.ui.adapter;

public interface OnViewClickListener {

    void onViewClick(String statusId);
}
