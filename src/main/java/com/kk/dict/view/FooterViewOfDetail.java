/*
 * A plain LinearLayout subclass whose two constructors cover creation in code and inflation from
 * XML, adding no behaviour of its own.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 汉字详情页的页脚（详情页只留了这个字段，没有用到它的成员）
 */
public class FooterViewOfDetail extends LinearLayout {

    public FooterViewOfDetail(Context context) {
        super(context);
    }

    public FooterViewOfDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
