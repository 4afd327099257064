// Stands in for the XG push SDK (com.tencent.android.tpush), a push service no registry serves.
// A plain stand-in: it carries only what the app uses.
package com.tencent.android.tpush;

/**
 * Outcome of an XGPushManager operation.
 */
public interface XGIOperateCallback {

    /**
     * For registerPush, data is the device token.
     */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
