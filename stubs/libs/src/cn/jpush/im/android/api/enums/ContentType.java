// Stand-in for JMessage IM's ContentType: the kinds of message content the app handles.
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice
}
