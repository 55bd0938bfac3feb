/* Stand-in for the obfuscated DAO calls on the served work library's WorkDatabase, under its simple name in an invented package; only what app/async/TaskRunner kind 6 calls, a kind that nothing in the app builds. */
package workimpl;

import app.request.RequestBody;

public abstract class WorkDatabase {
    public abstract Dao n();

    public interface Dao {
        RequestBody l(String id);
    }
}
