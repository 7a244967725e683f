/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: a popup is a view shown in
 * an android.app.Dialog. Only the members this project calls.
 * Loads a picture (url, path or uri) into an image view for a popup that shows pictures.
 */
package com.lxj.xpopup.interfaces;

import android.widget.ImageView;

public interface XPopupImageLoader {
    void loadImage(int position, Object uri, ImageView imageView);
}
