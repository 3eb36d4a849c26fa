// Stand-in for the QQ SDK's UiError: a failed QQ request (the app reads nothing of it).
package com.tencent.tauth;

public class UiError {
}
