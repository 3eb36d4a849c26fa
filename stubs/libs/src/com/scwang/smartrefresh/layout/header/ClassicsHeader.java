// Stand-in for SmartRefreshLayout 1.0.x's ClassicsHeader: a header the layout accepts; it draws
// nothing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.View;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends View implements RefreshHeader {
    public ClassicsHeader(Context context) {
        super(context);
    }
}
