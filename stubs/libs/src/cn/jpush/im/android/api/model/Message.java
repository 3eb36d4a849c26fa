// Stand-in for JMessage IM's Message: one message of the in-process IM (see ImStore). Made by a
// Conversation, sent with JMessageClient.sendMessage.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.api.BasicCallback;
import java.io.Serializable;

/**
 * Holds the target, content and sender it was built with and stamps its creation time at
 * construction; both callbacks are transient fields, so a serialized copy comes back without them.
 */
public class Message implements Serializable {
    final ConversationType targetType;
    final String targetID;
    final MessageContent content;
    final UserInfo fromUser;
    final long createTime = System.currentTimeMillis();
    long serverMessageId;
    transient BasicCallback sendCompleteCallback;
    private transient ProgressUpdateCallback uploadProgressCallback;

    Message(ConversationType targetType, String targetID, MessageContent content, UserInfo fromUser) {
        this.targetType = targetType;
        this.targetID = targetID;
        this.content = content;
        this.fromUser = fromUser;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public String getTargetID() {
        return targetID;
    }

    public long getCreateTime() {
        return createTime;
    }

    /** 0 until the message has been sent. */
    public long getServerMessageId() {
        return serverMessageId;
    }

    public BasicCallback getOnSendCompleteCallback() {
        return sendCompleteCallback;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCompleteCallback = callback;
    }

    public boolean isSendCompleteCallbackExists() {
        return sendCompleteCallback != null;
    }

    /** Kept only: the in-process IM has nothing to upload. */
    public void setOnContentUploadProgressCallback(ProgressUpdateCallback callback) {
        uploadProgressCallback = callback;
    }

    public boolean isContentUploadProgressCallbackExists() {
        return uploadProgressCallback != null;
    }
}
