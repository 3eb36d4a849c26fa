// Stand-in for JMessage IM's ChatRoomManager: enter and leave chat rooms of the in-process IM
// (model.ImStore). A room exists once someone enters it.
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.ImStore;
import cn.jpush.im.api.BasicCallback;

public class ChatRoomManager {
    public static void enterChatRoom(long roomId, RequestCallback<Conversation> callback) {
        ImStore.enterChatRoom(roomId, callback);
    }

    public static void leaveChatRoom(long roomId, BasicCallback callback) {
        ImStore.leaveChatRoom(roomId, callback);
    }
}
