// Stands in for the QQ open SDK (com.tencent.tauth), a sign-in/share service no registry serves.
// A plain stand-in: it carries only what the app uses.
package com.tencent.tauth;

/**
 * A failed QQ request, as handed to IUiListener.onError.
 */
public class UiError {

    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
