// Stand-in for the Facebook SDK's default audience setting.
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS
}
