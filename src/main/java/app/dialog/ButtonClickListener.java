/*
 * Callback that receives an alert's type and whether its positive button was pressed.
 */
package app.dialog;

import com.ralrorel.app.dialog.AlertType;

/**
 * ボタンクリックの判定
 */
public interface ButtonClickListener {

    void onButtonClick(AlertType type, boolean isPositive);
}
