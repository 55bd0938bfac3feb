package app.callback;

// the viewer's function notices (thumbnail and menu panels opened or closed)
public interface ErrorListener {
    void noticeFunctionCb(String functionName, String clickedItem, int duration, boolean fullScreen);
}
