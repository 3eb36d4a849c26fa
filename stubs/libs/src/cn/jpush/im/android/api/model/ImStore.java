// Stand-in for the JMessage IM service itself (no such class in the real SDK): the in-process
// store behind JMessageClient and ChatRoomManager. It holds the registered users, the logged-in
// user, each user's conversations, the chat rooms' members and the event receivers. All state
// lives for the process; callbacks are answered at once, on the calling thread.
//
// Delivery: an event receiver belongs to the user logged in when it was registered. A sent
// one-to-one message goes into the target user's conversation with the sender and, as a
// MessageEvent, to the target's receivers; a chat room message goes into the conversations of
// the room's other members and, as a ChatRoomMessageEvent, to their receivers. The sender's own
// receivers get nothing (the sender learns the result from the send callback).
//
// Service desk: the IM service keeps the customer-service account that the backend hands out
// (kefu001, 客服小易), wherever the backend runs. Nobody logs in as it on this device; the desk
// answers each one-to-one message it gets with an acknowledgement naming what arrived, delivered
// to the sender as above once the main thread is free (after the sender has listed its own message).
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.api.BasicCallback;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImStore {
    // Non-zero response codes of the in-process IM.
    static final int NOT_LOGGED_IN = 871300;
    static final int INVALID_ARGUMENT = 871301;
    static final int FILE_MISSING = 871302;
    static final int NOT_SUPPORTED = 871303;
    static final int NO_AVATAR = 871304;
    static final int WRONG_PASSWORD = 801004;
    static final int USER_EXISTS = 898001;
    static final int USER_NOT_FOUND = 898002;
    static final int NOT_IN_ROOM = 851003;

    private static final Map<String, UserInfo> users = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    private static final Map<Long, Set<String>> roomMembers = new HashMap<>();
    private static final Map<Object, String> receivers = new LinkedHashMap<>();
    private static final Set<String> agents = new LinkedHashSet<>();
    private static UserInfo me;
    private static long lastServerMessageId;

    static {
        registerAgent("kefu001", "客服小易");
    }

    private ImStore() {
    }

    public static void register(String userName, String password, String nickname, String address,
                                BasicCallback callback) {
        // Only empty names and passwords are rejected; the JMessage service also checks the user
        // name's length and characters.
        if (isEmpty(userName) || isEmpty(password)) {
            callback.gotResult(INVALID_ARGUMENT, "user name and password must not be empty");
        } else if (users.containsKey(userName)) {
            callback.gotResult(USER_EXISTS, "user exists");
        } else {
            UserInfo user = new UserInfo(userName);
            user.setNickname(nickname);
            user.setAddress(address);
            users.put(userName, user);
            passwords.put(userName, password);
            callback.gotResult(0, "");
        }
    }

    /** A customer-service account; registered once, answered by the service desk. */
    private static void registerAgent(String userName, String nickname) {
        if (!users.containsKey(userName)) {
            register(userName, java.util.UUID.randomUUID().toString(), nickname, "", new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                }
            });
        }
        agents.add(userName);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        UserInfo user = users.get(userName);
        if (user == null) {
            callback.gotResult(USER_NOT_FOUND, "user not exist");
        } else if (!passwords.get(userName).equals(password)) {
            callback.gotResult(WRONG_PASSWORD, "invalid password");
        } else {
            me = user;
            callback.gotResult(0, "");
        }
    }

    public static void logout() {
        me = null;
    }

    public static UserInfo myInfo() {
        return me;
    }

    public static void userInfo(String userName, GetUserInfoCallback callback) {
        UserInfo user = users.get(userName);
        if (user == null) {
            callback.gotResult(USER_NOT_FOUND, "user not exist", null);
        } else {
            callback.gotResult(0, "", user);
        }
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        if (me == null) {
            callback.gotResult(NOT_LOGGED_IN, "not logged in");
            return;
        }
        // Only the nickname field is applied; any other field is dropped, yet the callback still
        // gets 0, whereas JMessage updates whichever field is named.
        if (field == UserInfo.Field.nickname) {
            me.setNickname(info.getNickname());
        }
        callback.gotResult(0, "");
    }

    public static void updateAvatar(File avatar, BasicCallback callback) {
        if (me == null) {
            callback.gotResult(NOT_LOGGED_IN, "not logged in");
        } else if (avatar == null || !avatar.isFile()) {
            callback.gotResult(FILE_MISSING, "avatar file not found");
        } else {
            // The file is kept where it lies rather than uploaded, so deleting or moving it later
            // leaves the avatar naming a missing file; JMessage uploads the avatar to its server.
            me.avatar = avatar;
            callback.gotResult(0, "");
        }
    }

    /** The logged-in user's conversation with a user or chat room; null when nobody is logged in. */
    public static Conversation conversation(ConversationType type, String target, boolean create) {
        return me == null ? null : conversationOf(me, type, target, create);
    }

    /** The logged-in user's conversations of the chat rooms the user is in. */
    public static List<Conversation> chatRoomConversations() {
        List<Conversation> list = new ArrayList<>();
        if (me == null) {
            return list;
        }
        for (Map.Entry<Long, Set<String>> room : roomMembers.entrySet()) {
            Conversation c = room.getValue().contains(me.userName)
                    ? conversation(ConversationType.chatroom, String.valueOf(room.getKey()), false) : null;
            if (c != null) {
                list.add(c);
            }
        }
        return list;
    }

    public static void enterChatRoom(long roomId, RequestCallback<Conversation> callback) {
        if (me == null) {
            callback.gotResult(NOT_LOGGED_IN, "not logged in", null);
            return;
        }
        members(roomId).add(me.userName);
        callback.gotResult(0, "", conversation(ConversationType.chatroom, String.valueOf(roomId), true));
    }

    public static void leaveChatRoom(long roomId, BasicCallback callback) {
        if (me == null) {
            callback.gotResult(NOT_LOGGED_IN, "not logged in");
        } else if (!members(roomId).remove(me.userName)) {
            callback.gotResult(NOT_IN_ROOM, "not in this chat room");
        } else {
            callback.gotResult(0, "");
        }
    }

    public static void send(Message message) {
        BasicCallback callback = message.sendCompleteCallback;
        if (me == null || !me.userName.equals(message.fromUser.userName)) {
            answer(callback, NOT_LOGGED_IN, "sender is not logged in");
            return;
        }
        Set<String> recipients;
        Object event;
        if (message.targetType == ConversationType.single) {
            UserInfo target = users.get(message.targetID);
            if (target == null) {
                answer(callback, USER_NOT_FOUND, "target user not exist");
                return;
            }
            recipients = Collections.singleton(target.userName);
            List<Message> theirs = conversationOf(target, ConversationType.single, me.userName, true).messages;
            if (!theirs.contains(message)) {
                theirs.add(message);
            }
            event = new MessageEvent(message);
            if (agents.contains(target.userName)) {
                deskAnswers(target, me, message);
            }
        } else {
            Set<String> members = members(Long.parseLong(message.targetID));
            if (!members.contains(me.userName)) {
                answer(callback, NOT_IN_ROOM, "not in this chat room");
                return;
            }
            recipients = new LinkedHashSet<>(members);
            recipients.remove(me.userName);
            for (String member : recipients) {
                conversationOf(users.get(member), ConversationType.chatroom, message.targetID, true)
                        .messages.add(message);
            }
            event = new ChatRoomMessageEvent(Collections.singletonList(message));
        }
        message.serverMessageId = ++lastServerMessageId;
        // The send callback fires before any receiver gets the event, whereas JMessage answers it
        // only once its server has taken the message.
        answer(callback, 0, "");
        for (Map.Entry<Object, String> receiver : new ArrayList<>(receivers.entrySet())) {
            if (recipients.contains(receiver.getValue())) {
                deliver(receiver.getKey(), event);
            }
        }
    }

    private static void deskAnswers(final UserInfo agent, final UserInfo asker, Message asked) {
        final String text = "您好，已收到您" + (asked.content instanceof TextContent
                ? "的消息“" + ((TextContent) asked.content).getText() + "”"
                : asked.getContentType() == ContentType.image ? "发送的图片" : "发送的语音") + "，客服会尽快为您解答。";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Message answer = conversationOf(agent, ConversationType.single, asker.userName, true)
                        .createSendMessage(new TextContent(text));
                answer.serverMessageId = ++lastServerMessageId;
                conversationOf(asker, ConversationType.single, agent.userName, true).messages.add(answer);
                for (Map.Entry<Object, String> receiver : new ArrayList<>(receivers.entrySet())) {
                    if (asker.userName.equals(receiver.getValue())) {
                        deliver(receiver.getKey(), new MessageEvent(answer));
                    }
                }
            }
        });
    }

    public static void addReceiver(Object receiver) {
        receivers.put(receiver, me == null ? null : me.userName);
    }

    public static void removeReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    static UserInfo userOrPlaceholder(String userName) {
        UserInfo user = users.get(userName);
        return user != null ? user : new UserInfo(userName);
    }

    private static Conversation conversationOf(UserInfo owner, ConversationType type, String target, boolean create) {
        Map<String, Conversation> own = conversations.get(owner.userName);
        if (own == null) {
            own = new LinkedHashMap<>();
            conversations.put(owner.userName, own);
        }
        String key = type + ":" + target;
        Conversation c = own.get(key);
        if (c == null && create) {
            c = new Conversation(type, target, owner);
            own.put(key, c);
        }
        return c;
    }

    private static Set<String> members(long roomId) {
        Set<String> members = roomMembers.get(roomId);
        if (members == null) {
            members = new LinkedHashSet<>();
            roomMembers.put(roomId, members);
        }
        return members;
    }

    private static void answer(BasicCallback callback, int code, String message) {
        if (callback != null) {
            callback.gotResult(code, message);
        }
    }

    /** Calls the receiver's public onEvent / onEventMainThread method that takes this event. */
    private static void deliver(final Object receiver, final Object event) {
        for (final Method method : receiver.getClass().getMethods()) {
            if (method.getParameterTypes().length != 1 || !method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            // onEvent runs here synchronously on the sending thread, while JMessage calls onEvent
            // on a background thread; onEventMainThread runs at once only when already on the main
            // thread, otherwise it is posted to it.
            if (method.getName().equals("onEvent")
                    || (method.getName().equals("onEventMainThread") && Looper.myLooper() == Looper.getMainLooper())) {
                invoke(method, receiver, event);
            } else if (method.getName().equals("onEventMainThread")) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        invoke(method, receiver, event);
                    }
                });
            }
        }
    }

    private static void invoke(Method method, Object receiver, Object event) {
        try {
            method.setAccessible(true);
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
