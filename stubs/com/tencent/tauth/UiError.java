// Stand-in for the QQ sign-in SDK's UiError (com.tencent.tauth): why a sign-in or query failed.
package com.tencent.tauth;

public class UiError {
    /** The stand-in's answer to every sign-in and query. */
    public static final UiError UNAVAILABLE = new UiError(-1, "QQ sign-in is not available", null);
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
