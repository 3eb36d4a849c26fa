// Stand-in for JMessage IM's ConversationType: a one-to-one chat or a chat room.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, chatroom
}
