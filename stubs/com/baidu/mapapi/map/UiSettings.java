// Stand-in for Baidu's map gesture settings: there is no map to touch.
package com.baidu.mapapi.map;

public class UiSettings {
    public void setAllGesturesEnabled(boolean enabled) {
    }
}
