// Stand-in for JMessage IM's MessageContent: base of the content a Message carries.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;
import java.io.Serializable;

public abstract class MessageContent implements Serializable {
    private final ContentType contentType;

    protected MessageContent(ContentType contentType) {
        this.contentType = contentType;
    }

    public ContentType getContentType() {
        return contentType;
    }
}
