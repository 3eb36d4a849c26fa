// Stand-in for JMessage IM's MessageEvent: a one-to-one message delivered to the event receivers
// of its target user (see JMessageClient.registerEventReceiver).
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent {
    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
