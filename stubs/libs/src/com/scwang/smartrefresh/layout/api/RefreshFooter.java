// Stand-in for SmartRefreshLayout 1.0.x's RefreshFooter: what setRefreshFooter takes.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
