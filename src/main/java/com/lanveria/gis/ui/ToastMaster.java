/*
 * Keeps one static toast so each makeText cancels the previous one; the caller still shows the
 * returned toast.
 */
package com.lanveria.gis.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * トーストの作成窓口。新しいトーストを出すときは前のトーストを取り消す。
 */
public class ToastMaster {
    private static Toast m_toast = null;

    public static Toast makeText(Context context, String text, int duration) {
        if (m_toast != null)
            m_toast.cancel();
        m_toast = Toast.makeText(context, text, duration);
        return m_toast;
    }
}
