// Stand-in for JMessage IM's FileContent: a message's local file (voice messages use it; see
// VoiceContent). downloadFile answers with the local file.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;
import java.io.File;
import java.io.FileNotFoundException;

public class FileContent extends MessageContent {
    static final int FILE_MISSING = 871302;

    private final String path;

    protected FileContent(File file, ContentType type) throws FileNotFoundException {
        super(type);
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        path = file.getAbsolutePath();
    }

    public void downloadFile(Message message, DownloadCompletionCallback callback) {
        answer(new File(path), callback);
    }

    /**
     * Answers synchronously on the calling thread; JMessage fetches the file from its server and
     * calls back later.
     */
    static void answer(File file, DownloadCompletionCallback callback) {
        if (file.isFile()) {
            callback.onComplete(0, "", file);
        } else {
            callback.onComplete(FILE_MISSING, "file no longer exists", file);
        }
    }
}
