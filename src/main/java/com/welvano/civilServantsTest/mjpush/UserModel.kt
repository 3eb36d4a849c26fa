/*
 * Subclasses the messaging SDK's UserInfo model so the app has a concrete user type. Every
 * overridden member throws NotImplementedError as soon as it is called. No field, state or SDK
 * call sits behind any override, so the class carries only what UserInfo itself provides, and no
 * call order matters.
 */
package com.welvano.civilServantsTest.mjpush

import cn.jpush.im.android.api.callback.DownloadAvatarCallback
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.api.BasicCallback
import java.io.File

/**
 * Extends UserInfo through its no-argument constructor and adds no fields, so any state a caller
 * reads must come from inherited members that are not overridden here.
 */
class UserModel:UserInfo() {
    override fun getNoteText(): String {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun getNoDisturb(): Int {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    /**
     * The throw comes before any use of the callback, so a BasicCallback passed to this or any
     * other callback-taking override is never invoked; the caller gets the exception instead of a
     * response code.
     */
    override fun updateNoteName(noteName: String?, callback: BasicCallback?) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun removeFromFriendList(callback: BasicCallback?) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    /**
     * Getters like this one never return a value, so callers cannot get a default such as zero for
     * the birthday or an empty string for names.
     */
    override fun getBirthday(): Long {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun getNotename(): String {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun isFriend(): Boolean {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun getDisplayName(): String {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun getBigAvatarFile(): File {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun getAppKey(): String {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    /**
     * Avatar bitmap and download requests end the same way: the GetAvatarBitmapCallback or
     * DownloadAvatarCallback never receives a result.
     */
    override fun getBigAvatarBitmap(callback: GetAvatarBitmapCallback?) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun getBlacklist(): Int {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    /**
     * This setter and both setUserExtras overloads store nothing, because the exception is raised
     * before any assignment could happen.
     */
    override fun setBirthday(birthday: Long) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun getAvatarBitmap(callback: GetAvatarBitmapCallback?) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun setUserExtras(key: String?, value: String?) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun getAvatarFileAsync(callback: DownloadAvatarCallback?) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun setNoDisturb(type: Int, callback: BasicCallback?) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun updateNoteText(noteText: String?, callback: BasicCallback?) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun getAvatarFile(): File {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
    override fun setUserExtras(extras: MutableMap<String, String>?) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }
}
