/*
 * Supplies HTTP Basic credentials from AppConfig's renewalMode and renewalPasscode when one of the app's
 * own server hosts (AppConfig.host, AppConfig.shimenHost, the parts host of AppConfig.wagatomoImageUrl)
 * asks, and none to any other host or proxy; HttpResponseChecker.buildUrl installs it as the
 * process-wide default.
 */
package app.loader;

import com.ralrorel.app.AppConfig;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;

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
    if (!isAppServer(getRequestorType(), getRequestingHost())) {
      return null;
    }
    return new PasswordAuthentication(AppConfig.renewalMode, AppConfig.renewalPasscode.toCharArray());
  }

  /** Whether a challenge comes from one of the app's own server hosts, not from another host or a proxy. */
  public static boolean isAppServer(RequestorType type, String host) {
    return type == RequestorType.SERVER && (AppConfig.host.equalsIgnoreCase(host) || AppConfig.shimenHost.equalsIgnoreCase(host)
        || URI.create(AppConfig.wagatomoImageUrl).getHost().equalsIgnoreCase(host));
  }
}
