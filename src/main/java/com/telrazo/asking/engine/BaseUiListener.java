/*
 * Turns each outcome of a Tencent SDK UI callback into a toast: a success message, the SDK's error
 * details, or a cancel notice.
 */
package com.telrazo.asking.engine;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.telrazo.asking.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object o) {
        try {
            // The result object is reparsed from its string form. A reply whose ret is nonzero
            // shows nothing, and a missing ret or non-JSON text throws JSONException, which is
            // only printed.
            JSONObject jsonObject = new JSONObject(o.toString());
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                ToastUtil.show("分享成功");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(UiError e) {
        // UiError exposes errorCode, errorMessage and errorDetail as fields, and all three are
        // joined into one toast.
        ToastUtil.show("onError: code:" + e.errorCode + ", msg:"
                + e.errorMessage + ", detail:" + e.errorDetail);
    }

    @Override
    public void onCancel() {
        ToastUtil.show("取消了操作");
    }
}
