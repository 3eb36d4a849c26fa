// Stand-in for JMessage IM's ChatRoomMessageEvent: chat room messages delivered to the event
// receivers of the room's other members (see JMessageClient.registerEventReceiver).
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;
import java.util.List;

public class ChatRoomMessageEvent {
    private final List<Message> messages;

    public ChatRoomMessageEvent(List<Message> messages) {
        this.messages = messages;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
