// Stand-in for JMessage IM's ImageContent: an image message's file. The in-process IM keeps the
// sender's local file (no thumbnail is made), so both paths name it and the downloads answer
// with it.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;
import java.io.File;
import java.io.FileNotFoundException;

public class ImageContent extends MessageContent {
    private final String path;

    public ImageContent(File image) throws FileNotFoundException {
        super(ContentType.image);
        if (image == null || !image.isFile()) {
            throw new FileNotFoundException(String.valueOf(image));
        }
        path = image.getAbsolutePath();
    }

    public String getLocalPath() {
        return path;
    }

    public String getLocalThumbnailPath() {
        return path;
    }

    public boolean isFileUploaded() {
        return true;
    }

    public void downloadThumbnailImage(Message message, DownloadCompletionCallback callback) {
        FileContent.answer(new File(path), callback);
    }

    public void downloadOriginImage(Message message, DownloadCompletionCallback callback) {
        FileContent.answer(new File(path), callback);
    }
}
