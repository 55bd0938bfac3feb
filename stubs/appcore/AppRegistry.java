/* Stand-in for the app registry of the Firebase libraries (invented name); only the look-up that app/async/DispatchRunnable kind 3 calls, a kind that nothing in the app builds. */
package appcore;

public class AppRegistry {
    public static AppRegistry getInstance(String name) {
        return new AppRegistry();
    }
}
