/*
 * The base of the app's Application class (GlobalApp).
 */
package base;

import android.app.Application;

public class BaseApplication extends Application {
}
