// Stand-in for the OK (Odnoklassniki) Android SDK's OkRequestMode: how an API request is sent.
package ru.ok.android.sdk;

import java.util.EnumSet;

public enum OkRequestMode {
    /** Signed with the session's secret key. */
    SIGNED,
    /** Sent without a signature. */
    UNSIGNED;

    public static final EnumSet<OkRequestMode> DEFAULT = EnumSet.of(SIGNED);
}
