/*
 * Supplies HTTP Basic credentials from AppConfig's renewalMode and renewalPasscode whenever a
 * server asks; HttpResponseChecker.buildUrl installs it as the process-wide default.
 */
package app.loader;

import com.ralrorel.app.AppConfig;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Basic認証用のAuthenticator
 */
public final class CredentialAuthenticator extends Authenticator {
  public final HttpResponseChecker loader;

  public CredentialAuthenticator(HttpResponseChecker loader) {
    this.loader = loader;
  }

  @Override
  public final PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(AppConfig.renewalMode, AppConfig.renewalPasscode.toCharArray());
  }
}
