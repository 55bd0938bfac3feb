package header;

// What the screen does when the left or the right button of its title header is tapped.
public interface HeaderClickListener {
    void onClickLeft();

    void onClickRight();
}
