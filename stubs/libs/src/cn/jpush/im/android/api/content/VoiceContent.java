// Stand-in for JMessage IM's VoiceContent: a voice message's local audio file. It is a
// FileContent here, as the app reads voice messages through FileContent.downloadFile.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;
import java.io.File;
import java.io.FileNotFoundException;

public class VoiceContent extends FileContent {
    public VoiceContent(File voice) throws FileNotFoundException {
        super(voice, ContentType.voice);
    }
}
