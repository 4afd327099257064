// Stands in for the QQ open SDK (com.tencent.tauth), a sign-in/share service no registry serves.
// A plain stand-in: it carries only what the app uses.
package com.tencent.tauth;

/**
 * Receives the outcome of a QQ share.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
