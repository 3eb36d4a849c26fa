// Stand-in for SmartRefreshLayout 1.0.x's OnLoadmoreListener: called on an upward pull.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
