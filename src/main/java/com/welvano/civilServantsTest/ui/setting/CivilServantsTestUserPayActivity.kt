/*
 * Lets the user view and edit their payout details: a bank card, and WeChat and Alipay accounts
 * that each have a QR image. On creation, getUserBankInfo fills the form from the server and
 * remembers bankId. Every click goes through onClickListener by view id. Tapping a QR image first
 * records the target in code, then opens the picker, and onActivityResult uses code to decide
 * which path field and image get the result. Submitting builds a multipart map in editBankInfo
 * and, on success, returns bankInfoFinish to the caller and finishes. The submitting flag is
 * shared with onResume so that the button stays disabled while a request is pending.
 */
package com.welvano.civilServantsTest.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.bumptech.glide.Glide
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CeUserBank
import com.welvano.civilServantsTest.photopicker.PhotoPicker
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.AlertDialog
import kotlinx.android.synthetic.main.activity_user_pay.*
import okhttp3.RequestBody
import java.io.File

/**
 * 收款信息管理页面
 */
class CivilServantsTestUserPayActivity : BaseActivity() {
    /**
     * Holds the target for the next picker result: 0 means WeChat and 1 means Alipay. It is set
     * before the source dialog opens and read in onActivityResult. The parameter of
     * getPhotoWithCrop has the same name but a different meaning (camera or album).
     */
    var code = 0
    /** 用户编号 */
    var userPid: String by Preference(this, "userPid", "")
    /** 银行信息是否修改 */
    var bankInfoFinish = false
    /** 微信二维码路径 */
    private var imageWxPath = ""
    /** 支付宝二维码路径 */
    private var imageAliPayPath = ""
    /** 收款信息ID */
    var bankId = ""
    /** 是否正在提交收款信息 */
    private var submitting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_pay)

        // setContentView has already inflated the views, so the asynchronous response can write
        // into them whenever it arrives.
        getUserBankInfo()
        initView()
    }

    /**
     * 控件初始化
     */
    fun initView() {
        id_foo_text.text = "收款管理"

        id_left_back.setOnClickListener { v -> onClickListener(v.id) }
        imgWxPay.setOnClickListener { v -> onClickListener(v.id) }
        imgAliPay.setOnClickListener { v -> onClickListener(v.id) }
        btn_submit.setOnClickListener { v -> onClickListener(v.id) }
    }

    /**
     * 获取用户银行信息
     */
    private fun getUserBankInfo() {
        // A resultCode of "000000" means success, and any other code shows resultMsg as a toast.
        // If loading fails, bankId stays "" and a later submit sends an empty id.
        ApiFactory.getApiService(this).getUserBankInfo(userPid).compose(RxJavaHelper.attach<CeUserBank>()).subscribe(
            { bean ->
                if (bean.resultCode == "000000") {
                    val bank = bean.data.bank

                    // 获取收款信息ID
                    bankId = bank.id

                    editRealName.setText(bank.realName)
                    editBankNum.setText(bank.bankNum)
                    editBankName.setText(bank.bankType)
                    editBankAddress.setText(bank.bankAddress)
                    editWXName.setText(bank.wxName)
                    editAliName.setText(bank.alipayName)

                    // 加载微信收款二维码
                    if (!TextUtils.isEmpty(bank.wxImg)) {
                        // The QR image is loaded only when the server has one. This does not set
                        // imageWxPath, so WeChat counts as complete on submit only after a new
                        // image is picked.
                        ServantsTestglide2(imgWxPay, bank.wxImg)
                    }

                    // 加载支付宝收款二维码
                    if (!TextUtils.isEmpty(bank.alipayImg)) {
                        ServantsTestglide2(imgAliPay, bank.alipayImg)
                    }

                } else {
                    toast(bean.resultMsg)
                }
            }
        ) { throwable -> onError(this@CivilServantsTestUserPayActivity, throwable) }
    }

    /**
     * 修改收款信息
     */
    private fun editBankInfo() {
        // This new Intent is used only by the callbacks below to carry the result back.
        val intent = Intent()

        // 前四个参数
        val realName = editRealName.text.toString().trim()
        val bankNum = editBankNum.text.toString().trim()
        val bankType = editBankName.text.toString().trim()

        val bankAddress = editBankAddress.text.toString().trim()
        // 微信收款信息
        val wxName = editWXName.text.toString().trim()
        // 支付宝收款信息
        val alipayName = editAliName.text.toString().trim()

        // userId and id are always sent. The other parts are added only for payment methods that
        // are complete.
        val map = HashMap<String, RequestBody>()
        map["userId"] = RequestBody.create(null, userPid)
        // 收款信息ID
        map["id"] = RequestBody.create(null, bankId)

        var wechatUpdate = false
        var aliPayUpdate = false
        var bankUpdate = false

        // 判断是否上传银行卡收款信息
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(bankNum) && !TextUtils.isEmpty(bankType)) {
            map["realName"] = RequestBody.create(null, realName)
            map["bankNum"] = RequestBody.create(null, bankNum)
            map["bankType"] = RequestBody.create(null, bankType)
            map["bankAddress"] = RequestBody.create(null, bankAddress)

            bankUpdate = true
        }


        // 判断是否上传微信收款信息
        if (!TextUtils.isEmpty(wxName) && !TextUtils.isEmpty(imageWxPath)) {
            map["wxName"] = RequestBody.create(null, wxName)

            val bodyWechat = RequestBody.create(null, File(imageWxPath))
            // The key closes the quoted part name and appends a filename clause. For example, a
            // header built as name="key" becomes name="wxImg";filename="wxImg.png", which marks
            // the part as a file.
            map["wxImg\";filename=\"" + "wxImg.png"] = bodyWechat

            wechatUpdate = true
        } else {
            wechatUpdate = false
        }

        // 判断是否上传支付宝收款信息
        if (!TextUtils.isEmpty(alipayName) && !TextUtils.isEmpty(imageAliPayPath)) {
            map["alipayName"] = RequestBody.create(null, alipayName)

            val bodyAlipay = RequestBody.create(null, File(imageAliPayPath))
            // Built the same way as the WeChat key, with alipayImg as both the part name and the
            // file name.
            map["alipayImg\";filename=\"" + "alipayImg.png"] = bodyAlipay

            aliPayUpdate = true
        } else {
            aliPayUpdate = false
        }

        // These checks mean that bankUpdate ends up true if any of the three groups is complete.
        // For example, with only WeChat filled, wechatUpdate is true and bankUpdate changes from
        // false to true.
        if (wechatUpdate && !bankUpdate) {
            bankUpdate = true
        }

        if (aliPayUpdate && !bankUpdate) {
            bankUpdate = true

        } else if (bankUpdate) {
            bankUpdate = true
        }


        // 判断是否至少填写完整一种收款信息
        if (bankUpdate) {
            // Disabled so the form cannot be submitted twice. It is re-enabled in both callbacks,
            // and in onResume only when no submission is pending.
            submitting = true
            // Disabling the button blocks a second tap while the request is in flight.
            btn_submit.isEnabled = false
            ApiFactory.getApiService(this).editBankInfo(map)
                .compose(RxJavaHelper.attach(this))
                .subscribe(
                    { bean ->
                        submitting = false
                        btn_submit.isEnabled = true
                        // On success, RESULT_OK is returned with bankInfoFinish set to true and
                        // the screen closes. On a server error, the screen stays open so the user
                        // can correct the form.
                        if (bean.resultCode == "000000") {
                            toast(bean.resultMsg)

                            // 上传信息完成
                            bankInfoFinish = true

                            // 回传收款信息是否完善
                            intent.putExtra("bankInfoFinish", bankInfoFinish)
                            setResult(Activity.RESULT_OK, intent)
                            finish()

                        } else {
                            toast(bean.resultMsg)
                        }
                    }
                )
                { throwable ->
                    submitting = false
                    btn_submit.isEnabled = true
                    // The throwable is logged under the "okhttp" tag before the shared error
                    // handler runs.
                    Log.e("okhttp", throwable.toString() + "----")
                    onError(this@CivilServantsTestUserPayActivity, throwable)
                }

        } else {
            //修改内容为空
            AlertDialog(this).builder().setMsg("请至少填写完整一种收款信息").setTitle("温馨提示")
                .setPositiveButton("确定") { }
                .setNegativeButton("取消") {
                    // Cancel leaves the screen without saving. The flag sent back is
                    // bankInfoFinish as it stands, and this class sets it to true only in the
                    // success path.
                    intent.putExtra("bankInfoFinish", bankInfoFinish)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }.show()
        }
    }

    /**
     * Also re-enables the button after returning from the picker or any other screen, unless a
     * submission is still pending.
     */
    override fun onResume() {
        super.onResume()

        // 恢复提交按钮可用
        btn_submit.isEnabled = !submitting
    }

    /**
     * 控件点击事件
     * @param id 控件id
     */
    fun onClickListener(id: Int) {
        when (id) {
            // 收款信息管理页面返回
            R.id.id_left_back -> {
                // Here intent is the Activity's own launching intent, not a new one. The flag is
                // added to it and returned as the result.
                intent.putExtra("bankInfoFinish", bankInfoFinish)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            // 微信二维码
            R.id.imgWxPay -> {
                // code must be set before the dialog opens, because the picker result arrives
                // later in onActivityResult.
                code = 0
                AlertDialog(this).builder().setMsg("请选择方式").setTitle("温馨提示")
                    .setPositiveButton("相机") {
                        getPhotoWithCrop(0)

                    }.setNegativeButton("相册") {
                        getPhotoWithCrop(1)

                    }.show()
            }
            // 支付宝二维码
            R.id.imgAliPay -> {
                // Alipay uses the same flow as WeChat, but with target 1.
                code = 1
                AlertDialog(this).builder().setMsg("请选择方式").setTitle("温馨提示")
                    .setPositiveButton("相机") {
                        getPhotoWithCrop(0)

                    }.setNegativeButton("相册") {
                        getPhotoWithCrop(1)

                    }.show()
            }
            // 提交修改收款信息
            R.id.btn_submit -> {
                editBankInfo()
            }
        }
    }

    /**
     * 上传二维码选择相机相册
     * @param code 0 相机，1 相册
     */
    private fun getPhotoWithCrop(code: Int) {
        // Both sources crop to a 1:1 square. The album is limited to one photo with no preview,
        // and any value other than 0 or 1 opens nothing.
        if (code == 0) {
            PhotoPicker.builder()
                .setOpenCamera(true)
                .setCrop(true)
                .setCropXY(1, 1)
                .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                .start(this)

        } else if (1 == code) {
            PhotoPicker.builder().setPhotoCount(1).setPreviewEnabled(false)
                .setCrop(true)
                .setCropXY(1, 1)
                .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                .start(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns here early, so the previous path and image stay unchanged.
        if (resultCode != RESULT_OK) {
            return
        }

        when (requestCode) {
            // Only request code 101 is handled. The picked file path comes from the "CAMEAR_PATH"
            // extra, and data!! throws if the result has no Intent.
            101 -> {
                val icon = data!!.getStringExtra("CAMEAR_PATH")
                when (code) {
                    0 -> {
                        imageWxPath = icon
                        Glide.with(this).load(icon).into(imgWxPay)
                    }
                    1 -> {
                        imageAliPayPath = icon
                        Glide.with(this).load(icon).into(imgAliPay)
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }
}
