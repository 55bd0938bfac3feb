/*
 * Turns the MotionEvents passed to onTouchEvent into pinch callbacks on a PinchListener. When a
 * second pointer goes down it keeps a copy of that event as startEvent and checks both pointers
 * against a band of edgeSlop pixels around the screen edge. If neither pointer is in the band the
 * pinch begins at once; otherwise twoPointerActive holds it until a later move takes both out.
 * While pinching, each move records the vector between the two pointers and, if total pressure has
 * not dropped too far, reports a scale step and rebases startEvent on the current event. Lifting a
 * pointer or cancelling ends the pinch and resets.
 */
package jp.belralin.dxviewer.views;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * マルチタッチ操作による拡大・縮小+パンのジェスチャ機能拡張用ヘルパー提供.
 * 
 * 2点をタッチ操作している場合において動作します． onTouchEventによる外部からのイベントを受け付けることにより動作します．
 */
public final class TwoFingerScaleDetector {
	/**
	 * Focus is the pointers' midpoint after recordEvent, the pointer outside the edge band while
	 * held, the remaining pointer after a lift, or -1,-1 when both are at the edge.
	 */
	public float focusX;
	public float focusY;

	public double currentDx;
	public double currentDy;
	public double startDx;
	public double startDy;
	/**
	 * -1 means not yet computed; recordEvent resets these and the getters fill them lazily.
	 */
	public double currentSpan;
	public double startSpan;
	public double spanRatio;

	public float currentPressure;
	public float startPressure;

	public MotionEvent startEvent;

	public MotionEvent lastEvent;

	/**
	 * The constructor casts the PinchListener to this type, so the listener passed in must also
	 * extend SimpleOnGestureListener or a ClassCastException is thrown.
	 */
	public final GestureDetector.SimpleOnGestureListener listener;
	public final Activity activity;

	public final float edgeSlop;

	/** ピンチ操作を通知中の場合に true とする */
	public boolean pinching;

	public float maxX;
	public float maxY;

	/**
	 * True while two pointers are down but the pinch is held back because one or both sit in the
	 * edge band; never true together with pinching.
	 */
	public boolean twoPointerActive;

	public TwoFingerScaleDetector(Activity act, PinchListener listener) {
		final ViewConfiguration config = ViewConfiguration.get(act);
		this.edgeSlop = config.getScaledEdgeSlop();

		this.activity = act;
		this.listener = (GestureDetector.SimpleOnGestureListener) listener;
	}

	/**
	 * 現在の2点間の距離を返します．
	 */
	public final double getCurrentSpan() {
		if (this.currentSpan == -1.0d) {
			final double dx = this.currentDx;
			final double dy = this.currentDy;

			this.currentSpan = Math.sqrt(dx * dx + dy * dy);
		}

		return this.currentSpan;
	}

	public final double getSpanRatio() {
		if (this.spanRatio != -1.0d) {
			return this.spanRatio;
		}

		final double value = this.getCurrentSpan(); // span
		if (this.startSpan == -1.0d) {
			final double dx = this.startDx;
			final double dy = this.startDy;

			this.startSpan = Math.sqrt(dx * dx + dy * dy);
		}
		// Example: start span 100 and current span 150 give 1.5; a start span of 0 gives Infinity
		// or NaN by double division.
		this.spanRatio = (value / this.startSpan);

		return this.spanRatio;
	}

	/**
	 * 検出器にタッチイベントを送信．
	 * 
	 * @param ev
	 *            タッチイベント。
	 */
	public final void onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (this.pinching) {
			// pinching = 外部へのイベント通知済みの時
			switch ((action & MotionEvent.ACTION_MASK)) {
				case MotionEvent.ACTION_MOVE:
					this.recordEvent(ev);

					// 操作中の場合
					if ((this.currentPressure / this.startPressure) > 0.67f) {
						((PinchListener) this.listener).onPinchScale(this);
						// Rebasing makes each ratio relative to the previous reported step, so two
						// steps of 1.1 amount to about 1.21 overall. A move whose pressure sum
						// falls to 0.67 of the start or below, such as 0.6 against 1.0, is not
						// reported and leaves startEvent alone, so the next reported step includes
						// it.
						this.startEvent.recycle();
						this.startEvent = MotionEvent.obtain(ev);
					}
					break;
				case MotionEvent.ACTION_POINTER_UP: {
					// 2点のうち1つのタッチが解除された場合
					this.recordEvent(ev);

					// Only pointers 0 and 1 are tracked, so the focus moves to whichever of them
					// stays down.
					final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
								>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					// 0 または 1
					this.focusX = ev.getX(pointerIndex == 0 ? 1 : 0);
					this.focusY = ev.getY(pointerIndex == 0 ? 1 : 0);

					if (!this.twoPointerActive) {
						((PinchListener) this.listener).onPinchEnd(this);
					}
					this.reset();
					break;
				}
				case MotionEvent.ACTION_CANCEL: // ユーザータッチキャンセルの場合
					if (!this.twoPointerActive) {
						((PinchListener) this.listener).onPinchEnd(this);
					}
					this.reset();
					break;
			}
		} else {
			// pinching = まだ外部へのイベント通知を行っていない時、ピンチ操作の検出のみ行う

			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_MOVE: { // 端で保留中の場合、端から離れたらピンチ操作を開始させる
					if (!this.twoPointerActive) {
						// 保留中でなければなにもしない
						return;
					}

					final float maxX = this.maxX;
					final float maxY = this.maxY;

					final float rawXA = ev.getRawX();
					final float rawYA = ev.getRawY();
					// The second pointer's screen position is its local position plus pointer 0's
					// raw-minus-local offset; with raw 500 and local 450 that offset is 50, so a
					// local 200 becomes 250.
					final float rawXB = ev.getX(1) + (ev.getRawX() - ev.getX());
					final float rawYB = ev.getY(1) + (ev.getRawY() - ev.getY());

					final boolean abnormalA = rawXA < this.edgeSlop
								|| rawYA < this.edgeSlop
								|| rawXA > maxX
								|| rawYA > maxY;
					final boolean abnormalB = rawXB < this.edgeSlop
								|| rawYB < this.edgeSlop
								|| rawXB > maxX
								|| rawYB > maxY;

					if (abnormalA && abnormalB) {
						this.focusX = -1.0f;
						this.focusY = -1.0f;
					} else if (abnormalA) {
						this.focusX = ev.getX(1);
						this.focusY = ev.getY(1);
					} else if (abnormalB) {
						this.focusX = ev.getX(0);
						this.focusY = ev.getY(0);
					} else {
						this.twoPointerActive = false;

						// ピンチアウトと判断
						((PinchListener) this.listener).onPinchBegin(this);
						this.pinching = true;
						return;
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN: { // マルチタッチ開始時
					final DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
					// Limits are recomputed at every second-pointer down, so a new screen size
					// after rotation is used.
					this.maxX = (float) displayMetrics.widthPixels - this.edgeSlop;
					this.maxY = (float) displayMetrics.heightPixels - this.edgeSlop;

					// reset recycles any earlier copies before new ones are taken, and recordEvent
					// reads startEvent, so it must run after startEvent is set.
					this.reset();

					this.startEvent = MotionEvent.obtain(ev);
					this.recordEvent(ev);

					// 端判定
					final float maxX = this.maxX;
					final float maxY = this.maxY;
					final float rawXA = ev.getRawX();
					final float rawYA = ev.getRawY();
					final float rawXB = ev.getX(1) + (ev.getRawX() - ev.getX()); // 2点目のX
					final float rawYB = ev.getY(1) + (ev.getRawY() - ev.getY()); // 2点目のY

					final boolean abnormalA = rawXA < this.edgeSlop
								|| rawYA < this.edgeSlop
								|| rawXA > maxX
								|| rawYA > maxY;
					final boolean abnormalB = rawXB < this.edgeSlop
								|| rawYB < this.edgeSlop
								|| rawXB > maxX
								|| rawYB > maxY;

					if (abnormalA && abnormalB) {
						this.focusX = -1.0f;
						this.focusY = -1.0f;
						this.twoPointerActive = true;
					} else if (abnormalA) {
						this.focusX = ev.getX(1);
						this.focusY = ev.getY(1);
						this.twoPointerActive = true;
					} else if (abnormalB) {
						this.focusX = ev.getX(0);
						this.focusY = ev.getY(0);
						this.twoPointerActive = true;
					} else {
						// ピンチアウト開始と判断
						((PinchListener) this.listener).onPinchBegin(this);
						this.pinching = true;
						return;
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
					if (this.twoPointerActive) {
						final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
									>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						// 残ったポインターの位置を焦点とする
						this.focusX = ev.getX(pointerIndex == 0 ? 1 : 0);
						this.focusY = ev.getY(pointerIndex == 0 ? 1 : 0);
					}
					break;
				case MotionEvent.ACTION_CANCEL:// 無視
					break;
				case MotionEvent.ACTION_DOWN:// 無視
					break;
				case MotionEvent.ACTION_UP:// 無視
					break;
				default:
					return;
			}
		}
	}

	/**
	 * MotionEvent を受け取った後に内部のフィールドをリセットさせます．
	 */
	public final void reset() {
		if (this.startEvent != null) {
			this.startEvent.recycle();
			this.startEvent = null;
		}
		if (this.lastEvent != null) {
			this.lastEvent.recycle();
			this.lastEvent = null;
		}

		this.twoPointerActive = false;
		this.pinching = false;
	}

	/**
	 * 2点の操作として与えられた {@code ev} から必要情報を抽出.
	 * 
	 * @param ev
	 *            2点のタッチを含む MotionEvent
	 */
	public final void recordEvent(MotionEvent ev) {
		// lastEventのインスタンスは使い回さない
		if (this.lastEvent != null) {
			this.lastEvent.recycle();
		}
		// A copy is kept because the caller may recycle or reuse ev after dispatch.
		this.lastEvent = MotionEvent.obtain(ev);

		this.currentSpan = -1.0d;
		this.startSpan = -1.0d;
		this.spanRatio = -1.0d;

		final MotionEvent first = this.startEvent;
		final MotionEvent second = ev;

		final float fx1 = first.getX(0);
		final float fy1 = first.getY(0);
		final float fx2 = first.getX(1);
		final float fy2 = first.getY(1);

		final float sx3 = ev.getX(0);
		final float sy3 = ev.getY(0);
		final float sx4 = ev.getX(1);
		final float sy4 = ev.getY(1);

		final float sdx = sx4 - sx3;
		final float sdy = sy4 - sy3;

		final float fdx = fx2 - fx1;
		final float fdy = fy2 - fy1;

		this.startDx = fdx;
		this.startDy = fdy;

		this.currentDx = sdx;
		this.currentDy = sdy;

		// Midpoint: pointers at x 100 and 300 give 100 + 200 × 0.5 = 200.
		this.focusX = sx3 + sdx * 0.5f;
		this.focusY = sy3 + sdy * 0.5f;

		final long dt = second.getEventTime() - first.getEventTime();

		this.currentPressure = second.getPressure(0) + second.getPressure(1);
		this.startPressure = first.getPressure(0) + first.getPressure(1);
	}
}
