/*
 * Declares what a status list item exposes: its status, author display, likes and video control.
 */
package me.obnolio.uuchat.ui.widget;

import me.obnolio.uuchat.model.Status;

public interface IStatusItem {
    Status getStatus();

    void setUser();

    void refreshComment();

    void setLiked();

    void setLoadeble(boolean loadeble);

    void videoPause();

    void initVideo();

}
