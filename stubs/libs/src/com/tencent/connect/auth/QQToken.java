// Stand-in for the QQ SDK's QQToken: the login token handed to UserInfo (nothing reads it here).
package com.tencent.connect.auth;

public class QQToken {
    public QQToken(String appId) {
    }
}
