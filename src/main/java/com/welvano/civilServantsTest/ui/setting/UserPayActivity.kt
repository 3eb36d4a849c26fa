/*
 * Shows and edits a user's payout details: a bank card, a WeChat account and an Alipay account,
 * the last two each with an image. On create it fetches the stored details for userPid and fills
 * the fields and images. Tapping an image records in code which account it is for, then opens
 * PhotoPicker by camera or gallery, and onActivityResult keeps the returned path and shows it.
 * Submit sends only the complete groups as a multipart map and, on success, finishes with
 * RESULT_OK and bankInfoFinish set to true.
 */
package com.welvano.civilServantsTest.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.bumptech.glide.Glide
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CeUserBank
import com.welvano.civilServantsTest.bean.SimpleBeanTwo
import com.welvano.civilServantsTest.photopicker.PhotoPicker
import com.welvano.civilServantsTest.utils.glide2
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.AlertDialog

import java.io.File
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_user_pay.*

import okhttp3.RequestBody

class UserPayActivity : BaseActivity() {
    /**
     * Read and written through the Preference delegate under key "userPid", defaulting to an empty
     * string; it is sent as the user id in both requests.
     */
    var userPid by Preference(this, "userPid", "")
    /**
     * Filled from the fetched record and sent back as "id" on submit; it keeps its empty default
     * if the fetch fails or has not yet returned.
     */
    var bankId: String = ""
    /**
     * Local file path of an image picked on this screen. Server images are only displayed and
     * never stored here, so the WeChat group counts as complete only after a new image is picked.
     */
    private var imageWxPath: String = ""
    private var imageAliPayPath: String = ""
    /** 是否正在提交收款信息 */
    private var submitting = false
    /**
     * Selects the target of the next picked image: 0 for the WeChat image, 1 for the Alipay image.
     * It is set before the picker opens and read in onActivityResult.
     */
    var code: Int = 0
    /**
     * Stays false until a save succeeds; every exit path puts its current value in the result
     * intent.
     */
    var bankInfoFinish: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_pay)
        // The request is asynchronous, so its callback fills the views set up by setContentView
        // above.
        getUserBankInfo()
        initView()
    }

    fun initView() {
        id_foo_text.text = "收款管理"
        id_left_back.setOnClickListener { view: View -> onClickListener(view.id) }
        imgWxPay.setOnClickListener { view -> onClickListener(view.id) }
        imgAliPay.setOnClickListener { view -> onClickListener(view.id) }
        btn_submit.setOnClickListener { view -> onClickListener(view.id) }

    }

    //获取收款信息
    private fun getUserBankInfo() {
        ApiFactory.getApiService(this)
                .getUserBankInfo(userPid)
                .compose(RxJavaHelper.attach<CeUserBank>())
                .subscribe({ mess ->
                    if (mess.resultCode == "000000") {
                        val bankInfo = mess.data.bank
                        bankId = bankInfo.id
                        editRealName.setText(bankInfo.realName)
                        editBankNum.setText(bankInfo.bankNum)
                        editBankName.setText(bankInfo.bankType)
                        editBankAddress.setText(bankInfo.bankAddress)
                        editWXName.setText(bankInfo.wxName)
                        editAliName.setText(bankInfo.alipayName)

                        // An image is loaded only when the record has a URL for it, so an empty
                        // value leaves the layout's default image in place.
                        if (!TextUtils.isEmpty(bankInfo.wxImg)) {
                            glide2(imgWxPay, bankInfo.wxImg)
                        }
                        if (!TextUtils.isEmpty(bankInfo.alipayImg)) {
                            glide2(imgAliPay, bankInfo.alipayImg)
                        }
                    } else {
                        // Any result code other than the success code only shows the server
                        // message, and the fields stay empty.
                        toast(this@UserPayActivity, mess.resultMsg)
                    }
                }, { throwable ->
                    onError(this@UserPayActivity, throwable)
                })
    }

    private fun editBankInfo() {
        // A fresh intent that carries only the result flag; the back button instead reuses the
        // activity's launch intent.
        val intent = Intent()
        val realName = editRealName.text.toString().trim()
        val bankNum = editBankNum.text.toString().trim()
        val bankName = editBankName.text.toString().trim()
        val bankAddress = editBankAddress.text.toString().trim()

        val wxName = editWXName.text.toString().trim()
        val alipayName = editAliName.text.toString().trim()
        val map = HashMap<String, RequestBody>()

        var bankInfo = false
        var wxInfo = false
        var aliInfo = false
        // Parts are created with a null media type; userId and id are sent whatever groups are
        // filled.
        map.put("userId", RequestBody.create(null, userPid))
        map.put("id", RequestBody.create(null, bankId))

        // Realname, card number and bank name are required for the bank group. The address is sent
        // with the group but may be empty.
        if (!TextUtils.isEmpty(realName) &&!TextUtils.isEmpty(bankNum) && !TextUtils.isEmpty(bankName)) {
            map.put("realName", RequestBody.create(null, realName))
            map.put("bankNum", RequestBody.create(null, bankNum))
            map.put("bankType", RequestBody.create(null, bankName))
            map.put("bankAddress", RequestBody.create(null, bankAddress))
            bankInfo = true
        }
        if (!TextUtils.isEmpty(wxName) && !TextUtils.isEmpty(imageWxPath)) {
            map.put("wxName", RequestBody.create(null, wxName))
            // The quotes inside the key end the part name and add a filename attribute when the
            // key is written inside name="...", so the image file is sent as wxImg.png.
            map.put("wxImg\";filename=\"wxImg.png", RequestBody.create(null, File(imageWxPath)))
            wxInfo = true
        }
        if (!TextUtils.isEmpty(alipayName) && !TextUtils.isEmpty(imageAliPayPath)) {
            map.put("alipayName", RequestBody.create(null, alipayName))
            map.put("alipayImg\";filename=\"alipayImg.png", RequestBody.create(null, File(imageAliPayPath)))
            aliInfo = true
        }
        // This reduces to bankInfo || wxInfo || aliInfo. For example, with the bank fields empty
        // and only the Alipay name and image set, aliInfo && !bankInfo is true, so the request is
        // sent with only the Alipay parts.
        if (bankInfo||wxInfo&&!bankInfo||aliInfo&&!bankInfo) {
            // Disabled to stop a second submit while the request runs. It is enabled again on
            // success, on error and in onResume once no request is pending.
            submitting = true
            btn_submit.isEnabled = false
            ApiFactory.getApiService(this)
                    .editBankInfo(map)
                    .compose(RxJavaHelper.attach<SimpleBeanTwo>(this))
                    .subscribe({ mess ->
                        submitting = false
                        btn_submit.isEnabled = true
                        // Success closes the screen with bankInfoFinish true. On failure the user
                        // stays, and the button is already enabled for another try.
                        if (mess.resultCode == "000000") {
                            toast(this@UserPayActivity, mess.resultMsg)
                            bankInfoFinish = true
                            intent.putExtra("bankInfoFinish", bankInfoFinish)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            toast(this@UserPayActivity, mess.resultMsg)
                        }
                    }, { throwable ->
                        submitting = false
                        btn_submit.isEnabled = true
                        Log.e("okhttp", "$throwable----")
                        onError(this@UserPayActivity, throwable)
                    })
        } else {
            // Shown when no group is complete. The positive button just closes the dialog for more
            // editing, and the negative one leaves with the current flag.
            AlertDialog(this@UserPayActivity).builder()
                    .setMsg("请至少填写完整一种收款信息").setTitle("温馨提示")
                    .setPositiveButton("确定") {}
                    .setNegativeButton("取消") {
                        intent.putExtra("bankInfoFinish", bankInfoFinish)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Restores the button after the activity comes back to the foreground without enabling it
        // while a request is still pending.
        btn_submit.isEnabled = !submitting
    }

    fun onClickListener(i: Int) {
        when (i) {
            R.id.id_left_back -> {
                // Uses the activity's own intent as the result, so the caller receives the flag
                // together with the extras it launched with.
                intent.putExtra("bankInfoFinish", bankInfoFinish)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.imgWxPay -> {
                // Set before the chooser so that the later result is routed to the WeChat image,
                // whichever source is picked.
                code = 0
                AlertDialog(this@UserPayActivity).builder()
                        .setMsg("请选择方式").setTitle("温馨提示")
                        .setPositiveButton("相机") {
                            getPhotoWithCrop(0)
                        }.setNegativeButton("相册") {
                            getPhotoWithCrop(1)
                        }.show()
            }
            R.id.imgAliPay -> {
                code = 1
                AlertDialog(this@UserPayActivity).builder()
                        .setMsg("请选择方式").setTitle("温馨提示")
                        .setPositiveButton("相机") {
                            getPhotoWithCrop(0)
                        }.setNegativeButton("相册") {
                            getPhotoWithCrop(1)
                        }.show()
            }
            R.id.btn_submit -> {
                editBankInfo()
            }

        }
    }

    /**
     * Type 0 opens the camera and 1 opens the gallery limited to one photo without preview. Both
     * crop to 1:1, and any other value does nothing.
     */
    private fun getPhotoWithCrop(type: Int) {
        if (type == 0) {
            PhotoPicker.builder()
                    // 开启相机功能
                    .setOpenCamera(true)
                    // 开启裁切
                    .setCrop(true)
                    // 设置裁切X跟Y的比例 1：1
                    .setCropXY(1, 1)
                    // 设置状态栏和标题栏的颜色
                    .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                    // 打开PhotoPicker
                    .start(this)

        } else if (1 == type) {
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setPreviewEnabled(false)
                    // 开启裁切
                    .setCrop(true)
                    // 设置裁切X跟Y的比例 1：1
                    .setCropXY(1, 1)
                    // 设置状态栏和标题栏的颜色
                    .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                    // 打开PhotoPicker
                    .start(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Only request code 101 is handled, and the image path is read from the
                // "CAMEAR_PATH" extra. A cancelled pick fails the RESULT_OK check above and
                // changes nothing.
                101 -> {
                    val imagePath = data!!.getStringExtra("CAMEAR_PATH")
                    // A code value other than 0 or 1 matches no branch, so the path is dropped.
                    when (code) {
                        0 -> {
                            imageWxPath = imagePath
                            // Shows the local file at once. The stored path is uploaded on the
                            // next submit.
                            Glide.with(this)
                                    .load(imagePath)
                                    .into(imgWxPay)
                        }
                        1 -> {
                            imageAliPayPath = imagePath
                            Glide.with(this)
                                    .load(imagePath)
                                    .into(imgAliPay)
                        }
                    }
                }
            }
        }
    }
}
