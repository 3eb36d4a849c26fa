/*
 * Shows the details of one group-buy order that arrives in the launching intent under the key
 * "ceOrder". onCreate stores that order, and initView sets the title, wires the back button and
 * requests the order's detail by its id. A response with result code "000000" fills the contact,
 * course, price and time fields, picks the state texts from orderStatus, and reveals up to five
 * avatar slots for members and open places. Any other code shows a toast, and a failed request is
 * logged and handed to onError.
 */
package com.welvano.civilServantsTest.ui.my

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.bean.CeOrder
import com.welvano.civilServantsTest.bean.RtCeOrdeDetail1
import com.welvano.civilServantsTest.utils.ServantsTestglideRound1
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

class MyGroupDetailsActivity :BaseActivity(){
    /**
     * Set in onCreate before initView runs; ceOrderdetail reads its id, so reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var ceOrder: CeOrder
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_group_details)
        // The cast is to a non-null type, so a launch without this extra throws here; callers must
        // always put a CeOrder under "ceOrder".
        ceOrder=intent.getSerializableExtra("ceOrder") as CeOrder
        // Must follow setContentView, because initView and the request callback look up views in
        // that layout.
        initView()
    }

    fun initView(){
        val tvTitle: TextView =  findViewById(R.id.id_foo_text)
        tvTitle.setText("我的订单")
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener {
            onClickListener(it.id)
        }
        ceOrderdetail()
    }

    private fun ceOrderdetail()
    {
        // The detail is fetched by the id of the passed order; the first lambda handles a
        // response, the second any error in the stream.
        ApiFactory.getApiService(this).ceOrderdetail1(ceOrder.id)
                .compose(RxJavaHelper.attach())
                .subscribe({ t: RtCeOrdeDetail1 ->
                    if(t.resultCode == "000000"){
                        val data=t.data.ceOrder

                        findViewById<TextView>(R.id.tvAddressName).text= data.orderName
                        findViewById<TextView>(R.id.tvPhone).text=data.orderPhone
                        findViewById<TextView>(R.id.tvAddress).text=data.orderAddress

                        findViewById<TextView>(R.id.tvCourseName).text=data.commonTitle
                        findViewById<TextView>(R.id.tvCoursePrice).text= ServantsTestgetMoneyStr(data.orderCost)
                        findViewById<TextView>(R.id.tvOrderNum).text=data.orderNum
                        findViewById<TextView>(R.id.tvOrderTime).text=data.recDate
                        findViewById<TextView>(R.id.tvPayTime).text=data.payDate


                        // parseInt throws NumberFormatException on a non-numeric status. Status 9
                        // means the group is still forming and 5 means it is complete; any other
                        // status leaves both texts as the layout sets them.
                        when(Integer.parseInt(data.orderStatus))
                        {
                            9->{
                                // Places still missing are peopleNum minus members: peopleNum 5
                                // with 2 members gives "差3人拼团成功". If members outnumber peopleNum,
                                // the count goes negative.
                                findViewById<TextView>(R.id.group_state).text= "差${Integer.parseInt(data.peopleNum) - data.ceGroupbuyUserVoList.size}人拼团成功"
                                findViewById<TextView>(R.id.tvOrderState).text= "拼团中"
                            }
                            5->{
                                findViewById<TextView>(R.id.group_state).text= "拼团成功"
                                findViewById<TextView>(R.id.tvOrderState).text= "已完成"

                            }
                            else -> {

                            }
                        }

                        // Member k, counted from zero, maps to image(k+1), so at most five members
                        // get a slot and any further members are skipped. Every slot receives the
                        // same second argument.
                        for (index in 0 until data.ceGroupbuyUserVoList.size) {
                            when (index) {
                                0 -> {
                                    val img: ImageView = findViewById(R.id.image1)
                                    img.visibility = View.VISIBLE
                                    ServantsTestglideRound1(img , "")
                                }
                                1 -> {
                                    val img: ImageView = findViewById(R.id.image2)
                                    img.visibility = View.VISIBLE
                                    ServantsTestglideRound1(img , "")
                                }
                                2 -> {
                                    val img: ImageView = findViewById(R.id.image3)
                                    img.visibility = View.VISIBLE
                                    ServantsTestglideRound1(img , "")
                                }
                                3 -> {
                                    val img: ImageView = findViewById(R.id.image4)
                                    img.visibility = View.VISIBLE
                                    ServantsTestglideRound1(img , "")
                                }
                                4 -> {
                                    val img: ImageView = findViewById(R.id.image5)
                                    img.visibility = View.VISIBLE
                                    ServantsTestglideRound1(img , "")
                                }
                            }
                        }

                        // show a slot for each place still open in the group
                        val peopleNum=Integer.parseInt(data.peopleNum)
                        // Open slots, counted as peopleNum minus members: open slot i shows
                        // image(i+members). Example: peopleNum 3 with 1 member gives i in 1..2, which
                        // shows image2 and image3. If members already fill or exceed peopleNum,
                        // the range is empty and nothing is shown. Slots past image5 have no
                        // view.
                        for (i in 1..peopleNum - data.ceGroupbuyUserVoList.size) {
                            // The value is the zero-based slot index used above, so 1 to 4 map to
                            // image2 to image5. With no members, the first open place gives 0,
                            // which has no branch, so image1 stays as the layout sets it. These
                            // slots are only made visible; no image is loaded into them.
                            when (i + data.ceGroupbuyUserVoList.size - 1) {
                                1 -> {
                                    val img: ImageView = findViewById(R.id.image2)
                                    img.visibility = View.VISIBLE
                                }
                                2 -> {
                                    val img: ImageView = findViewById(R.id.image3)
                                    img.visibility = View.VISIBLE
                                }
                                3 -> {
                                    val img: ImageView = findViewById(R.id.image4)
                                    img.visibility = View.VISIBLE
                                }
                                4 -> {
                                    val img: ImageView = findViewById(R.id.image5)
                                    img.visibility = View.VISIBLE
                                }
                            }

                        }

                    }else{
                        // Any result code other than "000000" leaves every field unfilled and only
                        // shows this message.
                        toast("已无更多信息")
                    }
                }, { t ->
                    Log.e("OkHttp", "---onResult: t$t")
                    // The error is logged under the tag "OkHttp" before onError gets it.
                    onError(t)
                })


    }

    /**
     * Dispatches clicks by view id; only the back button is handled, and it closes the screen. Any
     * other id does nothing.
     */
    fun onClickListener(it:Int)
    {
        when(it)
        {
            R.id.id_left_back-> finish()

        }
    }

    /**
     * Being sealed, UiOp has exactly these two cases, so execute's when covers them without an
     * else branch.
     */
    sealed class UiOp {
        object Show : UiOp()
        object Hide : UiOp()
    }


    /**
     * Declared inside the activity, so this extension can only be called within its scope. Hide
     * sets GONE, which also removes the view from layout.
     */
    fun View.execute(op: UiOp) =
            when (op) {
                UiOp.Show -> {
                    visibility = View.VISIBLE
                }
                UiOp.Hide -> {
                    visibility = View.GONE
                }
            }

}
