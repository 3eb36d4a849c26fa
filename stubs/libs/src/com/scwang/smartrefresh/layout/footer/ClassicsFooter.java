// Stand-in for SmartRefreshLayout 1.0.x's ClassicsFooter: a footer the layout accepts; it draws
// nothing.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.View;
import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends View implements RefreshFooter {
    public ClassicsFooter(Context context) {
        super(context);
    }
}
