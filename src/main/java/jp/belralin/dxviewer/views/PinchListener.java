package jp.belralin.dxviewer.views;

/**
 * 2点のタッチに対応するリスナーの定義
 */
public interface PinchListener {

	/**
	 * 2点のポインターの拡縮処理実行
	 * 
	 * @param detector 受け取った操作処理担当
	 */
	void onPinchScale(TwoFingerScaleDetector detector);

	/**
	 * 2点のポインターによるピンチ操作の開始時に実行されます．
	 * 
	 * @param detector 受け取った操作処理担当
	 */
	void onPinchBegin(TwoFingerScaleDetector detector);

	/**
	 * 2点のポインターの操作終了時に実行
	 */
	void onPinchEnd(TwoFingerScaleDetector detector);

}
