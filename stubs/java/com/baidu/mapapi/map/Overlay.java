/* Stand-in for a Baidu map overlay (not served; native map engine). Nothing is drawn to remove. */
package com.baidu.mapapi.map;

public class Overlay {
    public void remove() {
    }
}
