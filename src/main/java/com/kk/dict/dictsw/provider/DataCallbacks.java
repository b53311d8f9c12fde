package com.kk.dict.dictsw.provider;

/**
 * DataManager 的回调接口
 */
public class DataCallbacks {

    /**
     * DataManager 在 UI 线程上回调结果；request 为调用时传入的请求码
     */
    public interface DataListener {
        /**
         * result may be null. Its type depends on the DataManager method that was called.
         */
        void onResult(int request, Object result);
    }
}
