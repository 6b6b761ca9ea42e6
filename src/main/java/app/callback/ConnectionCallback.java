package app.callback;

import app.connection.SettingsSnapshot;

import java.net.InetAddress;

/**
 * Result of the registration handshake between the two phones, and what the handshake asks of
 * this side.
 */
public interface ConnectionCallback {
    /**
     * Settings and reverseMode come from the handshake. isCamera gives this side's role.
     */
    void onConnected(boolean isGroupOwner, boolean isCamera, InetAddress peerAddress, SettingsSnapshot settings, boolean reverseMode);

    void onError(Exception error);

    boolean isBusy();

    SettingsSnapshot getSettings();

    void reset();
}
