package jp.belralin.dxviewer.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import model.PageRegion;

public interface PageView {
    int getCount();

    void prepare();

    boolean isReady();

    void clear();

    void setActive(boolean state);
    int getKind();
    boolean isPrepared();
    boolean isActive();
    boolean isFinished();
    boolean isDrawn();
    boolean contains(Rect rect, RectF area, float offsetX, float offsetY);

    boolean hasItem(int i);

    int getIndex();
    PageRegion findText(Rect rect, RectF area, int index, String selection);
    void draw(Canvas canvas, RectF area, Rect rect, Paint paint, float offsetX, float offsetY, int flags);
    void reset();
    PageRegion hitTestItem(Rect rect, RectF area, float offsetX, float offsetY, int index);
    PageRegion hitTestLink(Rect rect, RectF area, float offsetX, float offsetY);
    PageRegion hitTest(Rect rect, RectF area, float offsetX, float offsetY);
    PageView2 getPageView(boolean state);

}
