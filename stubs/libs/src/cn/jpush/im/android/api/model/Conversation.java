// Stand-in for JMessage IM's Conversation: one user's one-to-one chat or chat room in the
// in-process IM (see ImStore); it keeps its messages, oldest first.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {
    final ConversationType type;
    final String targetId;
    final UserInfo owner;
    final List<Message> messages = new ArrayList<>();

    Conversation(ConversationType type, String targetId, UserInfo owner) {
        this.type = type;
        this.targetId = targetId;
        this.owner = owner;
    }

    /** Null when no user is logged in. */
    public static Conversation createSingleConversation(String userName) {
        return ImStore.conversation(ConversationType.single, userName, true);
    }

    /** Null when no user is logged in. */
    public static Conversation createChatRoomConversation(long roomId) {
        return ImStore.conversation(ConversationType.chatroom, String.valueOf(roomId), true);
    }

    /** The other user's UserInfo for a one-to-one chat; null for a chat room. */
    public Object getTargetInfo() {
        return type == ConversationType.single ? ImStore.userOrPlaceholder(targetId) : null;
    }

    public String getTitle() {
        return type == ConversationType.single ? ImStore.userOrPlaceholder(targetId).getDisplayName() : targetId;
    }

    /** Skips the newest {@code offset} messages and returns up to {@code limit} before them, newest first. */
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        int end = Math.max(0, messages.size() - Math.max(0, offset));
        int start = Math.max(0, end - Math.max(0, limit));
        List<Message> page = new ArrayList<>(messages.subList(start, end));
        Collections.reverse(page);
        return page;
    }

    public Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The in-process IM keeps no unread counts. */
    public boolean resetUnreadCount() {
        return true;
    }

    /** The message is kept in this conversation at once; JMessageClient.sendMessage sends it. */
    public Message createSendMessage(MessageContent content) {
        Message message = new Message(type, targetId, content, owner);
        messages.add(message);
        return message;
    }

    public Message createSendTextMessage(String text) {
        return createSendMessage(new TextContent(text));
    }
}
