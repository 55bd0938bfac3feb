/*
 * Authenticator that supplies credentials chosen by kind: kind 0 uses the renewal mode and
 * passcode from AppConfig, and every other kind uses the user name and password stored in
 * PrefsStore. A request rejected by isAppServer gets null, which makes java.net offer no
 * credentials.
 */
package app.clip;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import com.ralrorel.app.AppConfig;

import prefs.PrefsStore;

public final class CredentialAuthenticator extends Authenticator {
    public final int kind;

    /**
     * kind is fixed at construction, so one instance always answers from the same credential
     * source.
     */
    public CredentialAuthenticator(int kind) {
        this.kind = kind;
    }

    @Override
    public final PasswordAuthentication getPasswordAuthentication() {
        // Only the app's own server hosts get the credentials, no other host or proxy.
        if (!app.loader.CredentialAuthenticator.isAppServer(getRequestorType(), getRequestingHost())) {
            return null;
        }
        switch (kind) {
            case 0:
                String renewalMode = AppConfig.renewalMode;
                String renewalPasscode = AppConfig.renewalPasscode;
                return new PasswordAuthentication(renewalMode, renewalPasscode.toCharArray());

            case 1:
                String userName = PrefsStore.userName;
                String pw = PrefsStore.password;
                return new PasswordAuthentication(userName, pw.toCharArray());
            default:
                String name = PrefsStore.userName;
                String password = PrefsStore.password;

                return new PasswordAuthentication(name, password.toCharArray());
        }
    }
}
