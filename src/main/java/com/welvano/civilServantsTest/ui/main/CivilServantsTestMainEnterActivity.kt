/*
 * Hosts three tab fragments (home, course, personal) in one container and switches between them
 * from a bottom RadioGroup, showing the chosen fragment and hiding the other two in one
 * transaction. The fragments are created or recovered once in initView, and every switch reuses
 * those instances, adding each to fragmentHolder the first time it is shown. The course and
 * personal tabs open only when isLogin() passes; otherwise the first tab is re-checked and the
 * login screen is started with request code 1, whose result is checked again in onActivityResult.
 * A new intent of type "exit_login" resets the stored profile values and returns to the home tab,
 * and back must be pressed twice within a second to leave.
 */
package com.welvano.civilServantsTest.ui.main

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.widget.RadioButton
import android.widget.RadioGroup
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.PermissionListener
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.fragment.CivilServantsTestCourseFragment
import com.welvano.civilServantsTest.ui.fragment.CivilServantsTestHomeFragment
import com.welvano.civilServantsTest.ui.fragment.CivilServantsTestPersonageMyFragment
import com.welvano.civilServantsTest.utils.BadgeUtils
import com.welvano.civilServantsTest.utils.toast

class CivilServantsTestMainEnterActivity : BaseActivity(){
    /**
     * The three fragment fields are assigned only in initView, so SelectedFragment and the tab
     * listener must not run before it, or the lateinit access throws.
     */
    lateinit var civilServantsTestPersonageMyFragment: CivilServantsTestPersonageMyFragment
    lateinit var civilServantsTestHomeFragment: CivilServantsTestHomeFragment
    lateinit var civilServantsTestCourseFragment: CivilServantsTestCourseFragment
    lateinit var civilServantsTestCourse: CivilServantsTestCourseFragment.ListCourseAdapter
    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always
     * count as more than 1000 ms ago.
     */
    private var mStartStamp: Long = 0

    /**
     * Each of these properties reads and writes its value through the Preference delegate under
     * the quoted key, falling back to the default given here; the logout branch of onNewIntent
     * writes those same defaults back.
     */
    var userPid by Preference(this,"userPid","")//用户pid
    var userCategory by Preference(this,"userCategory","")
    var photoUrl by Preference(this,"photoUrl","")
    var graduatedSchool by Preference(this,"graduatedSchool","")
    var graduatedMajor by Preference(this,"graduatedMajor","")
    var learnObject by Preference(this,"learnObject","")
    var nickname by Preference(this,"nickname","")
    var newInfo by Preference(this,"newInfo","")
    var courseInfo by Preference(this,"courseInfo","")
    var couponInfo by Preference(this,"couponInfo","")
    var indexCoupon by Preference(this,"indexCoupon",0)
    var regionCode by Preference(this,"regionCode","")//区域码
    var twoDirectionId by Preference(this,"twoDirectionId","2")//方向ID
    var oneDirectionName by Preference(this,"oneDirectionName","公务员-笔试")//方向名称

    /**
     * The "type" extra of the intent that last reached this activity, or "" when the extra is
     * absent.
     */
    var type = ""
    /**
     * Id of the tab last opened through the listener; it is not changed when a login check fails.
     */
    var thisRadio = R.id.radioMenu1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        type = intent.getStringExtra("type") ?: ""
        initView()
}

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
            // The badge count is cleared on every new intent, whatever its type.
            CONST.COUNT = 0
            BadgeUtils.setCount(CONST.COUNT, this)

        type = intent!!.getStringExtra("type") ?: ""
        // Logout clears the stored user data by writing back the declared defaults, including the
        // direction id "2" and its name.
        if (type == "exit_login"){
            userPid = "" //用户pid
            userCategory = ""//用户类别 无
            photoUrl = ""//用户头像
            graduatedSchool = ""//毕业院校
            graduatedMajor = ""//所学专业
            learnObject = ""//学习目标
            nickname = ""//昵称
            newInfo = ""
            couponInfo = ""
            courseInfo = ""
            indexCoupon = 0
            regionCode = ""//区域码
            twoDirectionId = "2"//方向ID
            oneDirectionName = "公务员-笔试"//方向名称

            // Checking a button that is already checked does not fire the RadioGroup listener, so
            // SelectedFragment is also called to make sure the home fragment is shown.
            findViewById<RadioButton>(R.id.radioMenu1).isChecked = true
            //默认选中第一个
            SelectedFragment(findViewById<RadioButton>(R.id.radioMenu1).id)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("XXXXX","onActivityResult------MainActivity")
        // Request code 1 is the one used by CivilServantsTestloginJump; if the user still has no
        // stored userPid, the first tab is checked again.
        if (requestCode == 1 && resultCode == 100){
            if (!islogin()){
                findViewById<RadioButton>(R.id.radioMenu1).isChecked = true
            }
        }

    }
    //切换
    fun SelectedFragment(checkedId : Int){
        //checkedID 参数在onCheckedChanged(RadioGroup group, int checkedId)方法中有说
        when(checkedId){
                // Each branch shows one fragment and hides the other two; for example, choosing
                // radioMenu2 before the course fragment was ever shown adds it to fragmentHolder
                // in the same transaction. Unlike the tab listener, no login check is made and
                // thisRadio is not updated.
                R.id.radioMenu1->{
                    if (civilServantsTestHomeFragment.isAdded){
                        getTransaction().show(civilServantsTestHomeFragment).hide(civilServantsTestCourseFragment).hide(civilServantsTestPersonageMyFragment).commit()
                    }else{
                        getTransaction().add(R.id.fragmentHolder,civilServantsTestHomeFragment)
                                .show(civilServantsTestHomeFragment).hide(civilServantsTestCourseFragment).hide(civilServantsTestPersonageMyFragment).commit()
                    }
                }
                R.id.radioMenu2->{
                    if (civilServantsTestCourseFragment.isAdded){
                        getTransaction().show(civilServantsTestCourseFragment).hide(civilServantsTestHomeFragment).hide(civilServantsTestPersonageMyFragment).commit()
                    }else{
                        getTransaction().add(R.id.fragmentHolder,civilServantsTestCourseFragment)
                                .show(civilServantsTestCourseFragment).hide(civilServantsTestHomeFragment).hide(civilServantsTestPersonageMyFragment).commit()
                    }
                }
               R.id.radioMenu3->{
                   if (civilServantsTestPersonageMyFragment.isAdded){
                       getTransaction().show(civilServantsTestPersonageMyFragment).hide(civilServantsTestHomeFragment).hide(civilServantsTestCourseFragment).commit()
                   }else{
                       getTransaction().add(R.id.fragmentHolder,civilServantsTestPersonageMyFragment)
                               .show(civilServantsTestPersonageMyFragment).hide(civilServantsTestHomeFragment).hide(civilServantsTestCourseFragment).commit()
                   }
               }
            }
    }

    /**
     * Requests permissions, resolves the three fragments, shows home, and only then wires the tab
     * listener.
     */
    fun initView() {//首次进入时显示首页
        requestPermission()
        // Reusing a fragment the fragment manager already holds, for example after the activity is
        // recreated, stops a second copy of the same fragment from being added to fragmentHolder.
        civilServantsTestHomeFragment = supportFragmentManager.fragments.filterIsInstance<CivilServantsTestHomeFragment>().firstOrNull()
                ?: CivilServantsTestHomeFragment.newInstance()

        civilServantsTestCourseFragment = supportFragmentManager.fragments.filterIsInstance<CivilServantsTestCourseFragment>().firstOrNull()
                ?: CivilServantsTestCourseFragment.newInstance()

        civilServantsTestPersonageMyFragment = supportFragmentManager.fragments.filterIsInstance<CivilServantsTestPersonageMyFragment>().firstOrNull()
                ?: CivilServantsTestPersonageMyFragment.newInstance()

        // Only the home fragment is added up front; the other two are added the first time their
        // tab is opened.
        if (!civilServantsTestHomeFragment.isAdded) getTransaction().add(R.id.fragmentHolder,civilServantsTestHomeFragment)
                .show(civilServantsTestHomeFragment)
                .commit()

        // The first tab is checked before the listener is set, so this initial check does not
        // trigger a transaction.
        findViewById<RadioGroup>(R.id.navigationGroup).check(R.id.radioMenu1)
        findViewById<RadioGroup>(R.id.navigationGroup).setOnCheckedChangeListener { group, i ->
            when(i){
                R.id.radioMenu1->{
                    if (civilServantsTestHomeFragment.isAdded){
                        getTransaction().show(civilServantsTestHomeFragment).hide(civilServantsTestCourseFragment).hide(civilServantsTestPersonageMyFragment).commit()
                    }else{
                        getTransaction().add(R.id.fragmentHolder,civilServantsTestHomeFragment)
                                .show(civilServantsTestHomeFragment).hide(civilServantsTestCourseFragment).hide(civilServantsTestPersonageMyFragment).commit()
                    }
                    thisRadio = R.id.radioMenu1
                }

                R.id.radioMenu2->{

                   // When the check fails, re-checking radioMenu1 runs this listener again with
                   // the home id, which shows home before the login screen opens.
                   if (isLogin()) {
                        thisRadio = R.id.radioMenu2
                        if (civilServantsTestCourseFragment.isAdded) {
                            getTransaction().show(civilServantsTestCourseFragment).hide(civilServantsTestHomeFragment).hide(civilServantsTestPersonageMyFragment).commit()
                        } else {
                            getTransaction().add(R.id.fragmentHolder, civilServantsTestCourseFragment)
                                    .show(civilServantsTestCourseFragment).hide(civilServantsTestHomeFragment).hide(civilServantsTestPersonageMyFragment).commit()
                        }

                   } else {
                        findViewById<RadioButton>(R.id.radioMenu1).isChecked = true
                        CivilServantsTestloginJump()
                    }

                }
                R.id.radioMenu3->{
                    if (isLogin()) {
                        thisRadio = R.id.radioMenu3

                        if (civilServantsTestPersonageMyFragment.isAdded) {
                            getTransaction().show(civilServantsTestPersonageMyFragment).hide(civilServantsTestHomeFragment).hide(civilServantsTestCourseFragment).commit()
                        } else {
                            getTransaction().add(R.id.fragmentHolder, civilServantsTestPersonageMyFragment)
                                    .show(civilServantsTestPersonageMyFragment).hide(civilServantsTestHomeFragment).hide(civilServantsTestCourseFragment).commit()
                        }
                    } else {
                        findViewById<RadioButton>(R.id.radioMenu1).isChecked = true
                        CivilServantsTestloginJump()
                    }
                }

            }

        }

}

    /**
     * Logged in means the userPid stored under the "userPid" key is not empty; it is read through
     * a new local delegate on each call.
     */
    fun islogin(): Boolean {
        val userPid by Preference(this, "userPid", "")
        return "" != userPid
    }

    /**
     * The "main" type extra tells the login screen where it was opened from, and request code 1
     * routes its result to onActivityResult.
     */
    fun CivilServantsTestloginJump() {
        val intent = Intent(this, CivilServantsTestPhoneCodeLoginActivity::class.java)//跳转登录页
        intent.putExtra("type","main")
        startActivityForResult(intent,1)

    }

    //双击退出
     override fun onBackPressed() {
            // Example: with mStartStamp at 0, a press at 5000 ms shows the toast and stores 5000;
            // a press at 5600 ms is 600 ms later, so the activity goes back; a press at 6200 ms
            // instead would be 1200 ms later and show the toast again.
            if (System.currentTimeMillis() - mStartStamp > 1000) {
                toast("再按一次返回键退出应用")
                mStartStamp = System.currentTimeMillis()
            } else
                super.onBackPressed()
        }

    /**
     * Each call starts a new transaction, which the caller must commit; every call site chains
     * commit() at the end.
     */
    private fun getTransaction(): FragmentTransaction {
        return supportFragmentManager.beginTransaction()
    }
    //权限
    private fun requestPermission() {
        // The listener callbacks only log the outcome, so a denied permission does not change what
        // this screen does.
        requestRunTimePermission(
                arrayOf(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.INTERNET,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), object : PermissionListener {

                    override fun onGranted() {
                        Log.e("XXXXX","========所有权限授权成功==========")
                    }
                    override fun onGranted(grantedPermission: List<String>) {
                        Log.e("XXXXX","========授权成功权限集合==========")
                    }
                    override fun onDenied(deniedPermission: List<String>) {
                        Log.e("XXXXX","========授权失败权限集合==========")
                    }

                })
    }

    fun main(args: Array<String>) {
        println("Hello World!")

    }
}
