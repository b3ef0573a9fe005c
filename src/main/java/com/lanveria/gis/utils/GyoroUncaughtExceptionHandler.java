package com.lanveria.gis.utils;

/**
 * 未処理例外ハンドリングクラス
 */
public class GyoroUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * デフォルトの未処理例外ハンドラ
     */
    private final static Thread.UncaughtExceptionHandler m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * 未処理例外ハンドラ
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //未処理例外の出力
        LogEx.write(thread, ex);
        //既定のハンドラへ引き継ぐ
        if (m_defaultHandler != null)
            m_defaultHandler.uncaughtException(thread, ex);
    }
}
