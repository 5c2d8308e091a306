// Stand-in for the QQ sign-in SDK's IUiListener (com.tencent.tauth): the outcome of a sign-in or query.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
