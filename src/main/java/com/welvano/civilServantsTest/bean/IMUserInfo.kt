/*
 * Subclasses UserInfo from the JPush IM SDK through its no-argument constructor and overrides
 * members for display name, note name and note text, friend and blacklist status, the no-disturb
 * setting, birthday, app key, user extras, and small and big avatars as files or bitmaps. The
 * getters return non-null Kotlin types such as String, Int, Long and File. The asynchronous
 * members take SDK callback types as parameters instead of returning values. These are
 * BasicCallback for updates, GetAvatarBitmapCallback for bitmaps and DownloadAvatarCallback for
 * the async avatar file.
 */
package com.welvano.civilServantsTest.bean

import cn.jpush.im.android.api.callback.DownloadAvatarCallback
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.api.BasicCallback
import java.io.File

class IMUserInfo : UserInfo() {
    override fun getDisplayName(): String {
        TODO("not implemented")
    }

    override fun removeFromFriendList(p0: BasicCallback?) {
        TODO("not implemented")
    }

    override fun updateNoteName(p0: String?, p1: BasicCallback?) {
        TODO("not implemented")
    }

    override fun getAvatarBitmap(p0: GetAvatarBitmapCallback?) {
        TODO("not implemented")
    }

    override fun getBigAvatarBitmap(p0: GetAvatarBitmapCallback?) {
        TODO("not implemented")
    }

    override fun getBlacklist(): Int {
        TODO("not implemented")
    }

    override fun getAvatarFileAsync(p0: DownloadAvatarCallback?) {
        TODO("not implemented")
    }

    override fun setBirthday(p0: Long) {
        TODO("not implemented")
    }

    override fun getAppKey(): String {
        TODO("not implemented")
    }

    override fun getNoteText(): String {
        TODO("not implemented")
    }

    override fun isFriend(): Boolean {
        TODO("not implemented")
    }

    /**
     * This is the synchronous counterpart to getAvatarFileAsync, returning a File directly instead
     * of through DownloadAvatarCallback.
     */
    override fun getAvatarFile(): File {
        TODO("not implemented")
    }

    override fun getNoDisturb(): Int {
        TODO("not implemented")
    }

    override fun setNoDisturb(p0: Int, p1: BasicCallback?) {
        TODO("not implemented")
    }

    override fun getNotename(): String {
        TODO("not implemented")
    }

    override fun getBirthday(): Long {
        TODO("not implemented")
    }

    override fun setUserExtras(p0: String?, p1: String?) {
        TODO("not implemented")
    }

    /**
     * This is the map overload of setUserExtras, taking many key and value pairs at once,
     * alongside the single key and value form above.
     */
    override fun setUserExtras(p0: MutableMap<String, String>?) {
        TODO("not implemented")
    }

    override fun updateNoteText(p0: String?, p1: BasicCallback?) {
        TODO("not implemented")
    }

    override fun getBigAvatarFile(): File {
        TODO("not implemented")
    }

}
