// Stand-in for JMessage IM's JMessageClient: small in-process replacement of the IM service
// (users, login, conversations, messages, event receivers); the state is kept by
// model.ImStore, whose header says how messages reach receivers. See the stand-ins README.
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.ImStore;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo;
import cn.jpush.im.api.BasicCallback;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class JMessageClient {
    public static void register(String userName, String password, BasicCallback callback) {
        ImStore.register(userName, password, "", "", callback);
    }

    public static void register(String userName, String password, RegisterOptionalUserInfo info,
                                BasicCallback callback) {
        ImStore.register(userName, password, info.getNickname(), info.getAddress(), callback);
    }

    /** A wrong password or an unknown user answers with a non-zero code. */
    public static void login(String userName, String password, BasicCallback callback) {
        ImStore.login(userName, password, callback);
    }

    public static void logout() {
        ImStore.logout();
    }

    /** Null when nobody is logged in. */
    public static UserInfo getMyInfo() {
        return ImStore.myInfo();
    }

    public static void getUserInfo(String userName, GetUserInfoCallback callback) {
        ImStore.userInfo(userName, callback);
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        ImStore.updateMyInfo(field, info, callback);
    }

    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        ImStore.updateAvatar(avatar, callback);
    }

    public static Conversation getSingleConversation(String userName) {
        return ImStore.conversation(ConversationType.single, userName, false);
    }

    public static Conversation getChatRoomConversation(long roomId) {
        return ImStore.conversation(ConversationType.chatroom, String.valueOf(roomId), false);
    }

    public static List<Conversation> getChatRoomConversationList() {
        return ImStore.chatRoomConversations();
    }

    /** Null when nobody is logged in. */
    public static Message createSingleImageMessage(String userName, File image) throws FileNotFoundException {
        ImageContent content = new ImageContent(image);
        Conversation c = Conversation.createSingleConversation(userName);
        return c == null ? null : c.createSendMessage(content);
    }

    /** Null when nobody is logged in. The duration is not kept. */
    public static Message createSingleVoiceMessage(String userName, File voice, int duration)
            throws FileNotFoundException {
        VoiceContent content = new VoiceContent(voice);
        Conversation c = Conversation.createSingleConversation(userName);
        return c == null ? null : c.createSendMessage(content);
    }

    /** Answers the message's send callback at once, then delivers it (see model.ImStore). */
    public static void sendMessage(Message message) {
        ImStore.send(message);
    }

    /**
     * The receiver belongs to the user logged in now; its public onEvent / onEventMainThread
     * methods get the events for that user.
     */
    public static void registerEventReceiver(Object receiver) {
        ImStore.addReceiver(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        ImStore.removeReceiver(receiver);
    }
}
