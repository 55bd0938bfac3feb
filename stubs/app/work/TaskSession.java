/* Stand-in for a library's loading session (invented name); only what app/async/TaskRunner kind 3 uses, a kind that nothing in the app builds. */
package app.work;

public class TaskSession {
    public static int logTag;
    public Config config;
    public Object lastResult;
    public Source source;

    public static class Config {
        public String name;
    }

    public interface Source {
        Object load() throws Exception;
    }
}
