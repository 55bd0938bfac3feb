package jp.belralin.dxviewer.views;

/**
 * Load state of a ViewerView. ViewerDataCallback and ViewerTask switch on the ordinals: 0 the start,
 * 1 and 2 the page list read from the cache, 6 and 7 the states that still wait for the edition XML.
 */
public enum ViewerState {
    STATE_INIT,
    STATE_FINISH_HAVING_PRODUCT_DATA_FROM_CACHE,
    STATE_FINISH_HAVING_CACHE_INTERNET_PRODUCT_DATA,
    STATE_INIT_IMAGE_WITH_INTERNET_PRODUCTXML,
    STATE_IMAGE_INIT_COMPLETE_WITH_INTERNET_RPODUCTXML,
    STATE_DELETING,
    STATE_INIT_IMAGE_NOT_HAVE_INTERNET_PFODUCTXML,
    STATE_IMAGE_INIT_COMPLETE_NOT_HAVE_INTERNET_PRODUCTXML,
    STATE_DELETE_FINISH
}
