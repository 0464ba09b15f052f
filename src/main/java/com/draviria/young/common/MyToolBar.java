/*
 * Builds a title bar by inflating R.layout.toolbar_layout into this LinearLayout and wiring its
 * back and right areas to one TitleOnClickListener. The constructor reads the title text from an
 * XML attribute before the layout is set up, and setTitle can replace it later. Clicks made before
 * a listener is registered do nothing.
 */
package com.draviria.young.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draviria.young.R;

public class MyToolBar extends LinearLayout {
    private String titleTextStr;//标题文本

    private TextView tool_title;

    private TitleOnClickListener titleOnClickListener;

    public MyToolBar(Context context) {
        this(context, null);
    }

    public MyToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);

        // 获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyBar);
        // Walks only the attributes present in the XML. Index 0 is the first attribute declared in
        // the MyBar styleable, and every other index is ignored.
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);// 获取属性值是在第几位，也就是说属性attrs的位置
            switch (index) {
                case 0:
                    titleTextStr = typedArray.getString(index);// 从0个属性出获取值
                    break;
            }
        }
        typedArray.recycle();
        // Inflating with this as root attaches the layout to the toolbar, so initView can look up
        // its children. titleTextStr must already be read by this point.
        initView(LayoutInflater.from(context).inflate(R.layout.toolbar_layout, this));
    }

    private void initView(View view) {
        LinearLayout backLinearLayout = view.findViewById(R.id.tool_back);
        tool_title = view.findViewById(R.id.tool_title);
        // Without the attribute, the layout's own title text stays.
        if (titleTextStr != null) {
            tool_title.setText(titleTextStr);
        }
        //左边事件点击。
        backLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still receives
                // clicks.
                if (null != titleOnClickListener) {
                    titleOnClickListener.onBackClick();
                }
            }
        });
        LinearLayout rightLinearLayout = view.findViewById(R.id.tool_right);
        //右边事件点击。
        rightLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != titleOnClickListener) {
                    titleOnClickListener.onRightClick();
                }
            }
        });
    }

    /**
     * 给标题赋值的方法
     *
     * @param s
     *            ，String类型的Title的值
     */
    public void setTitle(String s) {
        // Null or empty titles are ignored, so this method cannot blank the title.
        if (!TextUtils.isEmpty(s)) {
            tool_title.setText(s);
        }
    }

    public void setOnTitleClickListener(TitleOnClickListener titleOnClickListener) {
        this.titleOnClickListener = titleOnClickListener;
    }

    public interface TitleOnClickListener {
        /**
         *标题左边点击事件
         */
        void onBackClick();
        /**
         *标题右边点击事件
         */
        void onRightClick();
    }
}
