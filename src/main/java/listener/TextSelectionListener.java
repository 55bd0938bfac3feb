package listener;

/** Told when a text view gets or loses a selection. */
public interface TextSelectionListener {
    void onTextSelected();

    void onTextUnselected();
}
