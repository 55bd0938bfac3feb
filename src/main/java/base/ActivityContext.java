/*
 * The base of the app's screens (BaseActivity and the screens that do without its menus).
 */
package base;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityContext extends AppCompatActivity {
}
