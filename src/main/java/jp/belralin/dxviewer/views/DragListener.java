package jp.belralin.dxviewer.views;

/**
 * Drag event listener interface
 */
public interface DragListener {
}
