// Stand-in for JMessage IM's UserInfo: a user of the in-process IM (see ImStore). The members the
// app only overrides (in its UserInfo subclasses) give plain answers.
package cn.jpush.im.android.api.model;

import android.graphics.BitmapFactory;
import cn.jpush.im.android.api.callback.DownloadAvatarCallback;
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.api.BasicCallback;
import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * The avatar calls answer at once on the calling thread: code 0 with the local avatar file (or its
 * decoded bitmap) when that file exists, otherwise ImStore.NO_AVATAR with null. The big-avatar
 * calls give the same file as the small ones. Friend, note and no-disturb changes report
 * ImStore.NOT_SUPPORTED, and the user extras are discarded.
 */
public class UserInfo implements Serializable {
    public enum Field { nickname }

    String userName = "";
    String nickname = "";
    String address = "";
    File avatar;
    private long birthday;

    public UserInfo() {
    }

    UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public String getDisplayName() {
        return nickname.isEmpty() ? userName : nickname;
    }

    public File getAvatarFile() {
        return avatar;
    }

    public File getBigAvatarFile() {
        return avatar;
    }

    public void getAvatarFileAsync(DownloadAvatarCallback callback) {
        if (avatar != null && avatar.isFile()) {
            callback.gotResult(0, "", avatar);
        } else {
            callback.gotResult(ImStore.NO_AVATAR, "no avatar", null);
        }
    }

    public void getAvatarBitmap(GetAvatarBitmapCallback callback) {
        if (avatar != null && avatar.isFile()) {
            callback.gotResult(0, "", BitmapFactory.decodeFile(avatar.getPath()));
        } else {
            callback.gotResult(ImStore.NO_AVATAR, "no avatar", null);
        }
    }

    public void getBigAvatarBitmap(GetAvatarBitmapCallback callback) {
        getAvatarBitmap(callback);
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getAppKey() {
        return "";
    }

    public String getNotename() {
        return "";
    }

    public String getNoteText() {
        return "";
    }

    public boolean isFriend() {
        return false;
    }

    public int getBlacklist() {
        return 0;
    }

    public int getNoDisturb() {
        return 0;
    }

    public void setNoDisturb(int noDisturb, BasicCallback callback) {
        callback.gotResult(ImStore.NOT_SUPPORTED, "not supported");
    }

    public void removeFromFriendList(BasicCallback callback) {
        callback.gotResult(ImStore.NOT_SUPPORTED, "not supported");
    }

    public void updateNoteName(String noteName, BasicCallback callback) {
        callback.gotResult(ImStore.NOT_SUPPORTED, "not supported");
    }

    public void updateNoteText(String noteText, BasicCallback callback) {
        callback.gotResult(ImStore.NOT_SUPPORTED, "not supported");
    }

    public void setUserExtras(String key, String value) {
    }

    public void setUserExtras(Map<String, String> extras) {
    }
}
