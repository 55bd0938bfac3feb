/*
 * A request that failed on the way: no connection, a timeout, or an HTTP status other than 200.
 */
package app.error;

import api.LoadError;

public class NetworkError extends LoadError {

    public final NetworkErrorType errorType;

    public NetworkError(NetworkErrorType errorType) {
        super(errorType.name());
        this.errorType = errorType;
    }
}
