/*
 * Callbacks of the five buttons of the global footer (GlobalFooter calls them, one per button).
 */
package footer;

public interface FooterClickListener {
    void onClickOne();

    void onClickTwo();

    void onClickThree();

    void onClickFour();

    void onClickFive();
}
