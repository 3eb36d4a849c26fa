// Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout: the type the refresh and load-more
// listeners receive (the SmartRefreshLayout itself).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
