package listener;

import android.view.KeyEvent;

// Told by KeyPreImeEditText when the back key goes down while the keyboard is up.
public interface BackKeyListener {
    void onBackKeyActionDown(int keyCode, KeyEvent event);
}
