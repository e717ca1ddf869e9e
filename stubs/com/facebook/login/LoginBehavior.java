// Stand-in for the Facebook SDK's login behavior setting.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
