/*
 * Taps on the second and third level rows of the hamburger menu (BaseActivity handles them).
 */
package listener;

public interface MenuClickListener {
    void onClickSecond(Object ob);

    void onClickThird(Object ob);
}
