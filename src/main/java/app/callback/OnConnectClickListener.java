package app.callback;

import com.dd.processbutton.iml.SubmitProcessButton;

import app.ui.PeerItem;

/**
 * Called when the connect button of a peer card is tapped.
 */
public interface OnConnectClickListener {
    /**
     * Gets the tapped card's own button, so the listener can change it.
     */
    void onConnectClick(PeerItem peer, SubmitProcessButton btnConnect);
}
