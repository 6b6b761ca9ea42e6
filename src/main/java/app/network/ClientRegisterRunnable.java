/*
 * Delivers the result of a client-side registration to the owner's listener; RegistrationManager
 * posts it to the main thread so onConnected runs there, with false marking that this device
 * connected out.
 */
package app.network;

import app.connection.SettingsSnapshot;

import java.net.InetAddress;

class ClientRegisterRunnable implements Runnable {
    final RegistrationManager owner;
    final boolean isRequest;
    final InetAddress address;
    final SettingsSnapshot settings;
    final boolean remoteFlag;

    ClientRegisterRunnable(RegistrationManager owner, boolean isRequest, InetAddress address, SettingsSnapshot settings, boolean remoteFlag) {
        this.owner = owner;
        this.isRequest = isRequest;
        this.address = address;
        this.settings = settings;
        this.remoteFlag = remoteFlag;
    }

    @Override
    public void run() {
            owner.listener.onConnected(false, isRequest, address, settings, remoteFlag);
    }
}
