// Stand-in for SmartRefreshLayout 1.0.x's RefreshHeader: what setRefreshHeader takes.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
