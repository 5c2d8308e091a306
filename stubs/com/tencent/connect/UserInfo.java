// Stand-in for the QQ sign-in SDK's UserInfo (com.tencent.connect): no QQ account is reachable, so every query fails.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(UiError.UNAVAILABLE);
    }
}
