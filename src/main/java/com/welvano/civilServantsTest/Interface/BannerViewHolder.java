/*
 * Contract for banner items: create a view, then bind data at a position.
 */
package com.welvano.civilServantsTest.Interface;

import android.content.Context;
import android.view.View;

public interface BannerViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
