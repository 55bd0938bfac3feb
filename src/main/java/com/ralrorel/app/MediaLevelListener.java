/*
 * Callback that VolumeContentObserver invokes on each change it observes.
 */
package com.ralrorel.app;

public interface MediaLevelListener {
    void onChangeMediaLevel();
}
