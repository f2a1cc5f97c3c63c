package com.white.jichisaomiao;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义对话框（KnowledgeActivity 只声明了此字段）
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
    }
}
