/* Stand-in for the served work library's package-private ConstraintProxy (its public nested receivers cannot be named outside its package), under its simple name in an invented package; only the four receiver classes that app/async/TaskRunner kind 4 names, a kind that nothing in the app builds. */
package workimpl;

public class ConstraintProxy {
    public static class BatteryNotLowProxy {
    }

    public static class BatteryChargingProxy {
    }

    public static class StorageNotLowProxy {
    }

    public static class NetworkStateProxy {
    }
}
