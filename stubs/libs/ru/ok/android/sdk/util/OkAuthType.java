// Stand-in for the OK (Odnoklassniki) Android SDK's OkAuthType: which sign-in screen to use.
package ru.ok.android.sdk.util;

public enum OkAuthType {
    NATIVE_SSO, WEBVIEW_OAUTH, ANY
}
