/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit builds an implementation at
 * runtime, and each method returns an rx.Observable that sends its request only when subscribed
 * and emits the response decoded into the bean named as its type argument. Reads send their
 * arguments as URL query parameters. Most writes send a multipart form built from a map of
 * RequestBody parts, and a few send one prebuilt RequestBody as the whole body. Paths have no
 * leading slash, so each one resolves against the base URL set on the Retrofit builder, and every
 * path root (v1/, v2/, memUser/, shoppingCart/, ceGood/ and the rest) shares that base.
 */
package com.welvano.civilServantsTest.task

import com.android.bean.CivilServantsTestVersionBean
import com.android.bean.CivilServantsTestWalletBean
import com.welvano.civilServantsTest.bean.CeProductLabelList
import com.welvano.civilServantsTest.bean.CeTeacherBank
import com.welvano.civilServantsTest.bean.CeUserBank
import com.welvano.civilServantsTest.bean.CityList
import com.welvano.civilServantsTest.bean.CivilServantsTestAddressList
import com.welvano.civilServantsTest.bean.CivilServantsTestAddressListCityBean
import com.welvano.civilServantsTest.bean.CivilServantsTestAddressListNewsInfo
import com.welvano.civilServantsTest.bean.CivilServantsTestAgreementInfo
import com.welvano.civilServantsTest.bean.CivilServantsTestAreaInfo
import com.welvano.civilServantsTest.bean.CivilServantsTestBannerList
import com.welvano.civilServantsTest.bean.CivilServantsTestCeUserCurrency
import com.welvano.civilServantsTest.bean.CivilServantsTestDistrictList
import com.welvano.civilServantsTest.bean.CivilServantsTestLineServiceInfo
import com.welvano.civilServantsTest.bean.CivilServantsTestLogisticInfoList
import com.welvano.civilServantsTest.bean.CivilServantsTestOrderCount
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBean
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBeanRegister
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBeanTwo
import com.welvano.civilServantsTest.bean.CivilServantsTestWithdrawalsList
import com.welvano.civilServantsTest.bean.CollectNum
import com.welvano.civilServantsTest.bean.MsgList
import com.welvano.civilServantsTest.bean.NewsList
import com.welvano.civilServantsTest.bean.OrderBean
import com.welvano.civilServantsTest.bean.RtBookChapterList
import com.welvano.civilServantsTest.bean.RtBookList
import com.welvano.civilServantsTest.bean.RtCeExamDirectionList
import com.welvano.civilServantsTest.bean.RtCeExamStrategy
import com.welvano.civilServantsTest.bean.RtCeExamStrategyList
import com.welvano.civilServantsTest.bean.RtCeLesson
import com.welvano.civilServantsTest.bean.RtCeMockExamScoreList
import com.welvano.civilServantsTest.bean.RtCeOpenLessonDetail
import com.welvano.civilServantsTest.bean.RtCeOpenLessonList
import com.welvano.civilServantsTest.bean.RtCeOrde
import com.welvano.civilServantsTest.bean.RtCeOrdeDetail
import com.welvano.civilServantsTest.bean.RtCeOrdeDetail1
import com.welvano.civilServantsTest.bean.RtCeOrderList
import com.welvano.civilServantsTest.bean.RtCePay
import com.welvano.civilServantsTest.bean.RtCeProductLabelAttachList
import com.welvano.civilServantsTest.bean.RtCeProductLabelEvaluateList
import com.welvano.civilServantsTest.bean.RtCeProductLabelLessonTable
import com.welvano.civilServantsTest.bean.RtCeProductLabelLessonTableList
import com.welvano.civilServantsTest.bean.RtCeProductLabelList
import com.welvano.civilServantsTest.bean.RtCeProductTopicsList
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsory
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsoryList
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsorySubList
import com.welvano.civilServantsTest.bean.RtCeQuestionPast
import com.welvano.civilServantsTest.bean.RtCeQuestionPastList
import com.welvano.civilServantsTest.bean.RtCeQuestionVoList
import com.welvano.civilServantsTest.bean.RtCeRegionList
import com.welvano.civilServantsTest.bean.RtCeUser
import com.welvano.civilServantsTest.bean.RtCeUserAddress
import com.welvano.civilServantsTest.bean.RtCeUserAddressList
import com.welvano.civilServantsTest.bean.RtCeUserDirection
import com.welvano.civilServantsTest.bean.RtCompulsoryErrorVoLis
import com.welvano.civilServantsTest.bean.RtCoupon
import com.welvano.civilServantsTest.bean.RtCurrencyInfo
import com.welvano.civilServantsTest.bean.RtCurrencyRecordList
import com.welvano.civilServantsTest.bean.RtGenAgreement
import com.welvano.civilServantsTest.bean.RtGenBanner
import com.welvano.civilServantsTest.bean.RtGenCommonParam
import com.welvano.civilServantsTest.bean.RtGenFeedback
import com.welvano.civilServantsTest.bean.RtGenHomePopupWindows
import com.welvano.civilServantsTest.bean.RtGenNews
import com.welvano.civilServantsTest.bean.RtGenShortcutEntranceList
import com.welvano.civilServantsTest.bean.RtGenUserCollectCurList
import com.welvano.civilServantsTest.bean.RtGenUserCollectList
import com.welvano.civilServantsTest.bean.RtGenUserPageList
import com.welvano.civilServantsTest.bean.RtGoodList
import com.welvano.civilServantsTest.bean.RtHotLine
import com.welvano.civilServantsTest.bean.RtLinkInfo
import com.welvano.civilServantsTest.bean.RtLivingPush
import com.welvano.civilServantsTest.bean.RtLivingroomUserList
import com.welvano.civilServantsTest.bean.RtMockExam
import com.welvano.civilServantsTest.bean.RtMockExamList
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList
import com.welvano.civilServantsTest.bean.RtPlatformQuestionErrorList
import com.welvano.civilServantsTest.bean.RtPushRecord
import com.welvano.civilServantsTest.bean.RtStatisticalInfo
import com.welvano.civilServantsTest.bean.RtTeacherCurrencyRecordList
import com.welvano.civilServantsTest.bean.RtTeacherMyClassInfo
import com.welvano.civilServantsTest.bean.RtUserCheck
import com.welvano.civilServantsTest.bean.RtUserCouponList
import com.welvano.civilServantsTest.bean.RtUserCurrencyIntegralRecordList
import com.welvano.civilServantsTest.bean.RtUserErrorQuestionsVoList
import com.welvano.civilServantsTest.bean.RtUserErrorVoList
import com.welvano.civilServantsTest.bean.RtUserLabelList
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.bean.SimpleBeanData
import com.welvano.civilServantsTest.bean.SimpleBeanHomeData
import com.welvano.civilServantsTest.bean.SimpleBeanOrder
import com.welvano.civilServantsTest.bean.SimpleBeanUserSig
import com.welvano.civilServantsTest.bean.TransRecordList
import com.welvano.civilServantsTest.bean.WxOrderInfo
import com.welvano.civilServantsTest.bean.texthiju

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

/**
 * Holds no state, so the methods can be called in any order and each call is independent.
 * Subscribing twice to the same returned Observable sends the request twice. Query keys, part
 * names and paths are literal strings sent to the server. Renaming a Kotlin parameter changes
 * nothing on the wire, but editing an annotation string changes the request.
 */
interface ApiService {

    /**
     * In this multipart POST, each map entry becomes one form-data part named by its key and
     * carrying the RequestBody's content type. A null map is rejected by Retrofit. An empty map
     * makes request building throw, because OkHttp's multipart builder needs at least one part.
     */
    @Multipart
    @POST("v1/ce/ceUser/setPassword")
    fun setPassword(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBean>

    /**
     * Of the two getAgreement overloads, this one takes a String id and calls
     * memUser/getAgreement. The Int overload calls a different path and decodes a different bean,
     * so the argument's static type alone decides which endpoint is hit.
     */
    @GET("memUser/getAgreement")
    fun getAgreement(@Query("id") id: String): Observable<CivilServantsTestAgreementInfo>

    /**
     * Sends the new address fields as multipart parts and decodes only the simple result bean. No
     * address record comes back.
     */
    @Multipart
    @POST("memUser/getUserAddressAdd")
    fun getUserAddressAdd(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBean>

    @Multipart
    @POST("memUser/setOrUpdatePayPassword")
    fun setOrUpdatePayPassword(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBean>

    /**
     * Int query values are rendered with toString, and keys follow the declaration order. For
     * example, pageNum 1, pageSize 10 and userId "u" give ?pageNum=1&pageSize=10&userId=u.
     */
    @GET("memUser/getUserAddress")
    fun getUserAddress(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int
                       , @Query("userId") userId: String): Observable<CivilServantsTestAddressList>

    /**
     * Removes an address through a GET with only the id as a query parameter. The ceUserAddress
     * family below uses a real DELETE request instead.
     */
    @GET("memUser/delUserAddress")
    fun delUserAddress(@Query("id")id:String):Observable<CivilServantsTestSimpleBean>

    /**
     * Decodes into the same bean type as getNewsDetails, so a change to that bean affects both
     * calls.
     */
    @GET("home/getBannerDetail")
    fun getBannerDetail(@Query("id") id: String): Observable<CivilServantsTestAddressListNewsInfo>

    /**
     * Posts the profile fields as multipart parts under the v1/mp root. The part names come
     * entirely from the caller's map keys.
     */
    @Multipart
    @POST("v1/mp/user/getUserInfoUpdate")
    fun getUserInfoUpdate(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBean>

    /**
     * Takes only the user id and decodes into a wallet bean from the com.android.bean package.
     */
    @GET("memUser/getWalletInfo")
    fun getWalletInfo(@Query("userId")userId:String):Observable<CivilServantsTestWalletBean>

    /**
     * Pages with the query key "page" rather than "pageNum". Callers must supply whatever
     * numbering the server expects under that key.
     */
    @GET("memUser/getWalletTransRecdList")
    fun getWalletTransRecdList(@Query("page") page: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<TransRecordList>

    /**
     * Has no parameters, so every call sends the same bare GET to a fixed path.
     */
    @GET("memUser/getVersion")
    fun getVersion(): Observable<CivilServantsTestVersionBean>

    @Multipart
    @POST("shoppingCart/prepayOrder")
    fun prepayOrder(@PartMap param: Map<String, @JvmSuppressWildcards RequestBody>): Observable<SimpleBeanOrder>

    /**
     * All five query values are non-null Strings and are always sent. The key is spelled "lableId"
     * exactly as in the annotation, so it must match the server's spelling rather than the
     * "labelId" key used elsewhere.
     */
    @GET("v1/living/livingroomUser/getLinkInfoByUserId")
    fun getLinkInfoByUserId(@Query("lableId") lableId:String,@Query("lessonTableId")lessonTableId:String,@Query("roomId")roomId:String,@Query("type")type:String,@Query("userId")userId:String): Observable<RtLinkInfo>



    /**
     * Takes the same part-map shape as prepayOrder and differs only in its path and in decoding
     * WxOrderInfo instead of SimpleBeanOrder.
     */
    @Multipart
    @POST("shoppingCart/prepayOrderWX")
    fun prepayOrderWX(@PartMap param: Map<String, @JvmSuppressWildcards RequestBody>): Observable<WxOrderInfo>

    /**
     * The query string follows declaration order, so userId comes before the paging keys, as in
     * ?userId=u&pageNum=1&pageSize=20.
     */
    @GET("ceGood/getIntegralRecordList")
    fun getIntegralRecordList(@Query("userId") userId: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Observable<RtUserCurrencyIntegralRecordList>

    /**
     * Uses the same wildcard-suppressed Map as the two prepay calls, but decodes the result into
     * OrderBean.
     */
    @Multipart
    @POST("shoppingCart/balancePayOrder")
    fun balancePayOrder(@PartMap param: Map<String, @JvmSuppressWildcards RequestBody>): Observable<OrderBean>

    /**
     * The Kotlin name and the path segment are spelled differently. Only the path string reaches
     * the server.
     */
    @GET("memProduct/getCoutOfOrederStatus")
    fun getCoutOfUserOrederStatus(@Query("userId") userId: String): Observable<CivilServantsTestOrderCount>

    /**
     * Identifies the article by the key "newsId", while getBannerDetail uses "id" for the same
     * response bean.
     */
    @GET("memShopBanner/getNewsDetails")
    fun getNewsDetails(@Query("newsId") newsId: String): Observable<CivilServantsTestAddressListNewsInfo>

    /**
     * Pages with "page" like the wallet record list, and takes no user id.
     */
    @GET("memShopBanner/getNewsList")
    fun getNewsList(@Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<NewsList>

    /**
     * login, thirdLogin and userBind are v2 multipart posts that all decode RtCeUser. One result
     * handler can therefore serve all three calls.
     */
    @Multipart
    @POST("v2/ce/ceUser/login")
    fun login(@PartMap param: HashMap<String, RequestBody>): Observable<RtCeUser>

    /**
     * The credentials from the third party travel only as parts in the caller's map. This method
     * adds nothing of its own.
     */
    @Multipart
    @POST("v2/ce/ceUser/thirdLogin")
    fun thirdLogin(@PartMap param: HashMap<String, RequestBody>): Observable<RtCeUser>

    /**
     * Has the same request shape and response type as login, and is reached under a separate v2
     * path.
     */
    @Multipart
    @POST("v2/ce/ceUser/userBind")
    fun userBind(@PartMap param: HashMap<String, RequestBody>): Observable<RtCeUser>

    /**
     * The Int is rendered as text, so agreementType 2 is sent as ?agreementType=2.
     */
    @GET("v1/gen/genCommonParam/agreement")
    fun getAgreement(@Query("agreementType") agreementType: Int): Observable<RtGenAgreement>

    /**
     * Has no parameters and uses the v1/gen root, separate from the paged genBanner call below.
     */
    @GET("v1/gen/banner/list")
    fun getHomeBanner():Observable<CivilServantsTestBannerList>

    /**
     * Fetches labels for a single topic id.
     */
    @GET("v1/ce/ceProductLabel/selectLabelsByTopicsId")
    fun selectLabelsByTopicsId(@Query("topicsId") topicsId: String):Observable<CeProductLabelList>

    /**
     * Filters banners by both direction and region code while paging. A String parameter can be
     * empty, in which case Retrofit still sends the key with an empty value.
     */
    @GET("v1/gen/genBanner/page")
    fun genBanner(@Query("directionId") directionId: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("regionCode") regionCode: String): Observable<RtGenBanner>

    /**
     * Decodes a single banner into the same RtGenBanner type as the paged list.
     */
    @GET("v1/gen/genBanner/detail")
    fun bannerDetail(@Query("id") id: String): Observable<RtGenBanner>

    /**
     * Query values are URL-encoded by Retrofit, so search text containing spaces or non-ASCII
     * characters is sent percent-encoded.
     */
    @GET("v1/ce/ceQuestion/page")
    fun ceQuestion(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("questionName") questionName: String): Observable<RtCeQuestionVoList>

    @GET("v1/gen/genNews/detail")
    fun genNews(@Query("id") id: String): Observable<RtGenNews>

    //所有地区
    @GET("v1/ce/ceRegion/getList")
    fun ceRegiongetList(@Query("regionCode") regionCode: String): Observable<RtCeRegionList>

    /**
     * Pages strategies for one direction id, with no region filter.
     */
    @GET("v1/ce/ceExamStrategy/page")
    fun ceExamStrategypage(@Query("directionId") directionId: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Observable<RtCeExamStrategyList>

    @POST("v1/mp/user/changePassWord")
    @Multipart
    fun changePassWord(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBean>

    /**
     * Fetches one strategy by id. The paged call decodes a list bean, while this call decodes the
     * single-item RtCeExamStrategy.
     */
    @GET("v1/ce/ceExamStrategy/detail")
    fun ceExamStrategyDetail(@Query("id") id: String): Observable<RtCeExamStrategy>

    /**
     * Has the generic name "page", but always calls ceProductTopics/page with five filters.
     * topicsType is sent as a String.
     */
    @GET("v1/ce/ceProductTopics/page")
    fun page(@Query("directionId") directionId: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("regionCode") regionCode: String, @Query("topicsType") topicsType: String): Observable<RtCeProductTopicsList>

    /**
     * Looks up a single lesson table by the key "tableId".
     */
    @GET("v1/ce/ceProductLabel/lessonTableInfo")
    fun lessonTableInfo(@Query("tableId") tableId: String): Observable<RtCeProductLabelLessonTable>

    /**
     * The Kotlin parameter lableId is sent under the query key "labelId", because Retrofit uses
     * only the annotation value.
     */
    @GET("v1/ce/ceLessonTable/getTableList")
    fun getTableList(@Query("labelId") lableId: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<RtUserTableList>

    /**
     * type is an Int and dirId a String. Both end up as plain text in the query string.
     */
    @GET("v1/ce/mockExam/getMockExamList")
    fun getMockExamList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String, @Query("dirId") dirId: String, @Query("type") type: Int): Observable<RtMockExamList>

    /**
     * bankYear is a String, so the caller controls its exact format. The year is sent as given.
     */
    @GET("v1/ce/ceQuestionPast/page")
    fun ceQuestionPastpage(@Query("directionId") directionId: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("regionCode") regionCode: String, @Query("bankYear") bankYear: String, @Query("userId") userId: String): Observable<RtCeQuestionPastList>

    /**
     * Has no parameters and calls the platform/ root.
     */
    @GET("platform/getAreaList")
    fun getAreaList():Observable<CivilServantsTestAreaInfo>


//live
    @GET("v1/living/livingroomUser/getRoomUserList")
    fun getRoomUserList(@Query("lableId") lableId: String, @Query("lessonTableId") lessonTableId: String, @Query("roomId") roomId: String, @Query("teacherUserId") teacherUserId: String): Observable<RtLivingroomUserList>

    /**
     * Creates the link record from caller-built multipart parts and decodes the same RtLinkInfo
     * that the GET lookups return.
     */
    @Multipart
    @POST("v1/living/livingroomUser/createLinkInfo")
    fun createLinkInfo(@PartMap param: HashMap<String, RequestBody>): Observable<RtLinkInfo>

    /**
     * A single endpoint serves both entering and leaving a room, so the distinction must travel
     * inside the part map.
     */
    @Multipart
    @POST("v1/living/livingroomUser/comeInOrQuitRoom")
    fun comeInOrQuitRoom(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBeanTwo>

    /**
     * The value type allows null, but Retrofit throws IllegalArgumentException for a null entry in
     * a part map when it builds the request. Callers have to leave out absent fields rather than
     * map them to null.
     */
    @Multipart
    @POST("v1/living/livingroomUser/cloudLiveComeInOrQuitRoom")
    fun cloudLiveComeInOrQuitRoom(@PartMap param: Map<String, @JvmSuppressWildcards RequestBody?>): Observable<CivilServantsTestSimpleBean>

    /**
     * Has the same nullable-valued map as the call above, with the same rule that each entry
     * present must be non-null. It decodes RtLivingPush.
     */
    @Multipart
    @POST("v1/living/livingroomUser/getPushUrl")
    fun getPushUrl(@PartMap param: Map<String, @JvmSuppressWildcards RequestBody?>): Observable<RtLivingPush>

     /**
      * Retrofit drops a query parameter whose value is null. A null userId therefore sends only
      * pageNum and pageSize.
      */
     @GET("v1/ce/ceLessonTable/getHistoryTableList")
    fun getHistoryTableList(@Query("pageNum") pageNum: Int,@Query("pageSize") pageSize: Int,@Query("userId") userId: String?):Observable<RtCeProductLabelLessonTableList>

    /**
     * labelId is always sent. userId is omitted from the URL when it is null.
     */
    @GET("v1/ce/ceProductLabel/lessonInfo")
    fun lessonInfo(@Query("labelId") labelId: String, @Query("userId") userId: String?): Observable<RtCeLesson>

    /**
     * Pages push-record messages for one user and decodes RtPushRecord.
     */
    @GET("v1/ce/pushRecord/getMsgList")
    fun getMsgList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<RtPushRecord>

    @GET("v2/ce/ceUserDirection/detail/{userId}")
    fun ceUserDirectiondetail(@Path("userId") userId: String): Observable<RtCeUserDirection>

    /**
     * Records the direction through v1 and decodes the same RtCeUserDirection that the v2 detail
     * read returns.
     */
    @Multipart
    @POST("v1/ce/ceUserDirection/record")
    fun ceUserDirection(@PartMap param: Map<String, @JvmSuppressWildcards RequestBody>): Observable<RtCeUserDirection>

    /**
     * Posts bank details as multipart parts and decodes CivilServantsTestSimpleBeanTwo.
     */
    @Multipart
    @POST("v1/ce/ceUser/editBankInfo")
    fun editBankInfo(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBeanTwo>

    /**
     * This is the user-side withdrawal. The teacher side has its own path under ceTeacher, with
     * the same request shape.
     */
    @Multipart
    @POST("v1/ce/ceUser/submitWithdrawals")
    fun submitWithdrawals(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBeanTwo>

    /**
     * Shares its response type with teacherWithdrawalsList, but keys the owner as userId instead
     * of teacherId.
     */
    @GET("v1/ce/ceUser/getWithdrawalsList")
    fun getWithdrawalsList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<CivilServantsTestWithdrawalsList>

    /**
     * Has no parameters and returns RtGenCommonParam.
     */
    @GET("v1/gen/genCommonParam/share/iconAddress")
    fun iconAddress(): Observable<RtGenCommonParam>

    /**
     * The Kotlin names lableId and lessonTableId are sent under the keys "labelId" and "lessonId".
     */
    @GET("v1/ce/ceLessonTable/getLessonTableDetail")
    fun getLessonTableDetail(@Query("labelId") lableId: String, @Query("lessonId") lessonTableId: String, @Query("userId") userId: String): Observable<RtCeProductLabelList>

    /**
     * Decodes SimpleBeanData, unlike most profile writes here, which decode the simple result
     * beans.
     */
    @Multipart
    @POST("v1/ce/ceUser/update")
    fun update(@PartMap param: HashMap<String, RequestBody>): Observable<SimpleBeanData>

    /**
     * Has the same multipart shape as userBind, but decodes only a simple result bean instead of
     * the user.
     */
    @Multipart
    @POST("v1/ce/ceUser/userBindAfterLogin")
    fun userBindAfterLogin(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBean>

    /**
     * Both book calls take only a direction id. This one decodes the book list, and the call below
     * decodes the chapter list.
     */
    @GET("v1/ce/questionPlatformError/getBookList")
    fun getBookList(@Query("dirId") dirId: String): Observable<RtBookList>

    /**
     * Sends the same single dirId key as getBookList, to a different path.
     */
    @GET("v1/ce/questionPlatformError/getBookChapterList")
    fun getBookChapterList(@Query("dirId") dirId: String): Observable<RtBookChapterList>

    /**
     * Pages evaluations for one label id.
     */
    @GET("v1/ce/ceProductLabel/evaluate/page")
    fun evaluatePage(@Query("labelId") labelId: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Observable<RtCeProductLabelEvaluateList>

//ceUser
    //获取银行卡信息
    @GET("v1/ce/ceUser/getUserBankInfo")
    fun getUserBankInfo(@Query("userId") userId: String): Observable<CeUserBank>

    /**
     * Decodes CeTeacherBank for the given user id.
     */
    @GET("v1/ce/ceTeacher/getTeacherInfo")
    fun getTeacherInfo(@Query("userId") userId: String): Observable<CeTeacherBank>

    /**
     * The Kotlin name mentions bank info, but the path is ceTeacher/editTeacherInfo. Only the path
     * is sent.
     */
    @Multipart
    @POST("v1/ce/ceTeacher/editTeacherInfo")
    fun ceTeacherEditBankInfo(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBeanTwo>

    /**
     * orderStatus and orderType are Ints, sent as their decimal text alongside the paging keys.
     */
    @GET("v1/ce/ceOrder/page")
    fun ceOrderpage(@Query("orderStatus") orderStatus: Int, @Query("orderType") orderType: Int, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<RtCeOrderList>

    /**
     * This call and ceOrderdetail1 send the identical request. The same response is decoded into
     * whichever bean the chosen method declares.
     */
    @GET("v1/ce/ceOrder/detail")
    fun ceOrderdetail(@Query("orderId") orderId: String): Observable<RtCeOrdeDetail>

    /**
     * cancelOrder, confirmReceipt and orderEvaluation all decode RtCeOrde from multipart posts.
     */
    @Multipart
    @POST("v1/ce/ceOrder/cancelOrder")
    fun cancelOrder(@PartMap param: HashMap<String, RequestBody>): Observable<RtCeOrde>

    /**
     * Has the same path and query key as ceOrderdetail, but decodes RtCeOrdeDetail1.
     */
    @GET("v1/ce/ceOrder/detail")
    fun ceOrderdetail1(@Query("orderId") orderId: String): Observable<RtCeOrdeDetail1>

    /**
     * The order to confirm is identified only through the caller's part map.
     */
    @Multipart
    @POST("v1/ce/ceOrder/confirmReceipt")
    fun confirmReceipt(@PartMap param: HashMap<String, RequestBody>): Observable<RtCeOrde>

    /**
     * The evaluation content and order id travel as multipart parts.
     */
    @Multipart
    @POST("v1/ce/ceOrder/orderEvaluation")
    fun orderEvaluation(@PartMap param: HashMap<String, RequestBody>): Observable<RtCeOrde>

    /**
     * The method shares its name with its return type. Kotlin allows this because functions and
     * classes live in separate namespaces.
     */
    @GET("shoppingCart/getLogistics")
    fun CivilServantsTestLogisticInfoList(@Query("orderId") orderId: String):Observable<CivilServantsTestLogisticInfoList>

    /**
     * Posts the payment password fields and decodes CivilServantsTestSimpleBeanTwo.
     */
    @Multipart
    @POST("v1/ce/ceUser/setPayPwd")
    fun setPayPwd(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBeanTwo>

    /**
     * Posts the new phone fields. Any verification code must be among the caller's parts.
     */
    @Multipart
    @POST("v1/ce/ceUser/changePhoneNum")
    fun changePhoneNum(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBeanTwo>

    /**
     * Has the memUser root and its own response bean, CivilServantsTestSimpleBeanRegister.
     */
    @POST("memUser/register")
    @Multipart
    fun registerUser(@PartMap param: HashMap<String, RequestBody>) : Observable<CivilServantsTestSimpleBeanRegister>

    /**
     * collectType is a String. This call and getCollectList differ only in path and response bean.
     */
    @GET("v1/gen/genUserCollect/getCollectLabelList")
    fun getCollectLabelList(@Query("collectType") collectType: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<RtGenUserCollectCurList>

    /**
     * One multipart endpoint for collecting. Which item is collected is decided by the map
     * contents.
     */
    @Multipart
    @POST("v1/gen/genUserCollect/userCollect")
    fun userCollect(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBeanTwo>

    /**
     * Decodes the same RtMockExamQuestionList as getOptionList, and adds a linkId filter.
     */
    @GET("v1/gen/genUserCollect/getCollectQuestionList")
    fun getCollectQuestionList(@Query("collectType") collectType: String, @Query("linkId") linkId: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<RtMockExamQuestionList>

    /**
     * Sends the same four keys as getCollectLabelList and decodes RtGenUserCollectList.
     */
    @GET("v1/gen/genUserCollect/getCollectList")
    fun getCollectList(@Query("collectType") collectType: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<RtGenUserCollectList>

    /**
     * Lists every coupon the user holds. usableCouponList adds an orderId filter and keeps the
     * same response type.
     */
    @GET("v1/ce/userCoupon/getMyCouponList")
    fun getMyCouponList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<RtUserCouponList>

    /**
     * orderId is appended last, after the paging keys and userId.
     */
    @GET("v1/ce/userCoupon/usableCouponList")
    fun usableCouponList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String, @Query("orderId") orderId: String): Observable<RtUserCouponList>

    /**
     * Decodes CivilServantsTestLineServiceInfo for the given user id.
     */
    @GET("v1/ce/ceUser/getFreeCustomer")
    fun getFreeCustomer(@Query("userId") userId: String): Observable<CivilServantsTestLineServiceInfo>

    /**
     * type is a String here, while getPopList takes its type as an Int.
     */
    @GET("v1/gen/startPage/getList")
    fun startPage(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("type") type: String): Observable<RtGenUserPageList>

    /**
     * The Int type is sent as its decimal text.
     */
    @GET("v1/gen/genHomePopupWindows/getPopList")
    fun getPopList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("type") type: Int): Observable<RtGenHomePopupWindows>

    /**
     * Fetches one coupon by id and decodes RtCoupon.
     */
    @GET("v1/gen/genHomePopupWindows/getCouponInfo")
    fun getCouponInfo(@Query("id") id: String): Observable<RtCoupon>

    /**
     * A GET that sends both the coupon id and the user id and decodes only a simple result bean.
     */
    @GET("v1/gen/genHomePopupWindows/getCouponOfUser")
    fun getCouponOfUser(@Query("id") id: String, @Query("userId") userId: String): Observable<CivilServantsTestSimpleBeanTwo>

    //获取菜单
    @GET("v1/gen/genShortcutEntrance/page")
    fun genShortcutEntrancepage(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Observable<RtGenShortcutEntranceList>

    //反馈

    @Multipart
    @POST("v1/gen/genFeedback/insert")
    fun genFeedbackinsert(@PartMap param: HashMap<String, RequestBody>): Observable<RtGenFeedback>

    /**
     * Decodes the same RtGenFeedback type that genFeedbackinsert returns.
     */
    @GET("v1/gen/genFeedback/detail")
    fun genFeedbackDetail(@Query("id") id: String): Observable<RtGenFeedback>

    //帮助与反馈
    @Multipart
    @POST("memUser/feedBack")
    fun feedBack(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBean>

    /**
     * Pages the user's messages under the v1/mp root.
     */
    @GET("v1/mp/user/getUserMessage")
    fun getUserMessage(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<MsgList>

    /**
     * A GET that takes only the message id.
     */
    @GET("v1/mp/user/readMessage")
    fun readMessage(@Query("messageId") messageId: String): Observable<CivilServantsTestSimpleBean>

    /**
     * Posts the exchange fields as multipart parts under the ceGood root.
     */
    @Multipart
    @POST("ceGood/forGoods")
    fun forGoods(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBean>

    /**
     * Pages goods without a user id.
     */
    @GET("ceGood/getGoodList")
    fun getGoodList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Observable<RtGoodList>

    /**
     * Pages attachments for one user label id.
     */
    @GET("v1/ce/ceUserLabel/getAttachList")
    fun getAttachList(
        @Query("userLabelId") userLabelId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<RtCeProductLabelAttachList>

    /**
     * Decodes CollectNum for one user id.
     */
    @GET("v1/ce/ceUserLabel/getUserLabelCountByUserId")
    fun getUserLabelCountByUserId(@Query("userId") userId: String): Observable<CollectNum>

    /**
     * Pages the user's labels. The keys follow the declared order pageNum, pageSize, userId.
     */
    @GET("v1/ce/ceUserLabel/getUserLabelList")
    fun getUserLabelList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("userId") userId: String
    ): Observable<RtUserLabelList>

    /**
     * Decodes the same RtUserTableList as getTableList, but filters by userLabelId instead of
     * labelId.
     */
    @GET("v1/ce/ceUserLabel/getUserTableList")
    fun getUserTableList(
        @Query("userLabelId") userLabelId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("userId") userId: String
    ): Observable<RtUserTableList>


    /**
     * The Kotlin name differs from the path, which is ceUser/getVerify.
     */
    @Multipart
    @POST("v1/ce/ceUser/getVerify")
    fun sendSMS(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBeanTwo>

    /**
     * Decodes RtUserCheck from the posted phone fields.
     */
    @Multipart
    @POST("v1/ce/ceUser/checkPhone")
    fun checkPhone(@PartMap param: HashMap<String, RequestBody>): Observable<RtUserCheck>

    /**
     * directionId is an Int here and a String elsewhere. Both reach the server as text, so 3 and
     * "3" produce the same directionId=3.
     */
    @GET("v1/ce/ceQuestionUserError/page")
    fun ceQuestionUserError(@Query("directionId") directionId: Int, @Query("examType") examType: Int, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<RtUserErrorVoList>

    /**
     * Both compulsoryId and relationId are required Strings.
     */
    @GET("v1/ce/ceQuestionUserError/detail")
    fun ceQuestionUserErrordetail(@Query("compulsoryId") compulsoryId: String, @Query("relationId") relationId: String, @Query("userId") userId: String): Observable<RtUserErrorQuestionsVoList>

    /**
     * Pages the user's compulsory-question errors and decodes RtCompulsoryErrorVoLis.
     */
    @GET("v1/ce/ceQuestionUserError/compulsoryUserErrorPage")
    fun compulsoryUserErrorPage(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<RtCompulsoryErrorVoLis>

    /**
     * Takes only dirId and calls questionPlatformError/getOptionList, not the mockExam path used
     * by getOptionList.
     */
    @GET("v1/ce/questionPlatformError/getOptionList")
    fun ErrorgetOptionList(@Query("dirId") dirId: String): Observable<RtPlatformQuestionErrorList>

    /**
     * Needs both the exam id and the user id.
     */
    @GET("v1/ce/mockExam/getOptionList")
    fun getOptionList(@Query("id") id: String, @Query("userId") userId: String): Observable<RtMockExamQuestionList>

    /**
     * Sends the same two keys as getOptionList and decodes the single RtMockExam.
     */
    @GET("v1/ce/mockExam/getMockExamVoById")
    fun getMockExamVoById(@Query("id") id: String, @Query("userId") userId: String): Observable<RtMockExam>

    /**
     * topRow is a String, so the caller passes the row count as text.
     */
    @GET("v1/ce/mockExam/getTopList")
    fun getTopList(@Query("id") id: String, @Query("topRow") topRow: String): Observable<RtCeMockExamScoreList>

    /**
     * Posts the application as multipart parts and decodes RtMockExamList.
     */
    @Multipart
    @POST("v1/ce/mockExam/applyMockExam")
    fun applyMockExam(@PartMap param: HashMap<String, RequestBody>): Observable<RtMockExamList>

    @POST("v1/ce/mockExam/meSubmit")
    fun meSubmit(@Body params: RequestBody): Observable<RtMockExamList>

    /**
     * Selects one sub-item by the two ids compulsoryId and compulsorySubId.
     */
    @GET("v1/ce/ceQuestionCompulsory/info")
    fun ceQuestionCompulsory(@Query("compulsoryId") compulsoryId: String, @Query("compulsorySubId") compulsorySubId: String): Observable<RtCeQuestionCompulsory>

    /**
     * Decodes RtCeQuestionPast, the same type the past-paper submit below returns.
     */
    @POST("v1/ce/ceQuestionCompulsory/compulsorySubmit")
    fun compulsorySubmit(@Body params: RequestBody): Observable<RtCeQuestionPast>

    /**
     * Lists the sub-items of one compulsory id for the user.
     */
    @GET("v1/ce/ceQuestionCompulsory/compulsorySub")
    fun compulsorySub(@Query("compulsoryId") compulsoryId: String, @Query("userId") userId: String): Observable<RtCeQuestionCompulsorySubList>

    /**
     * Sends the same six filter keys as ceQuestionPastpage and decodes RtCeQuestionCompulsoryList.
     */
    @GET("v1/ce/ceQuestionCompulsory/page")
    fun ceQuestionCompulsorypage(@Query("directionId") directionId: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("regionCode") regionCode: String, @Query("bankYear") bankYear: String, @Query("userId") userId: String): Observable<RtCeQuestionCompulsoryList>

    /**
     * The Kotlin name says detail, but the path is ceQuestionPast/info.
     */
    @GET("v1/ce/ceQuestionPast/info")
    fun ceQuestionPastdetail(@Query("pastId") pastId: String, @Query("userId") userId: String): Observable<RtCeQuestionPast>

    /**
     * Sends a caller-built raw body, like the other submit calls.
     */
    @POST("v1/ce/ceQuestionPast/pastSubmit")
    fun ceQuestionPastpastSubmit(@Body params: RequestBody): Observable<RtCeQuestionPast>

    /**
     * Pages open lessons by direction and region.
     */
    @GET("v1/ce/ceOpenLesson/page")
    fun ceOpenLessonpage(@Query("directionId") directionId: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("regionCode") regionCode: String): Observable<RtCeOpenLessonList>

    /**
     * Selects one open lesson by the key "openLessonId".
     */
    @GET("v1/ce/ceOpenLesson/detail")
    fun ceOpenLessondetail(@Query("openLessonId") openLessonId: String): Observable<RtCeOpenLessonDetail>

    //备考方向
    @GET("v1/ce/ceExamDirection/getList")
    fun ceExamDirectiongetList(@Query("directionId") directionId: String): Observable<RtCeExamDirectionList>

    /**
     * Has no parameters and decodes RtHotLine.
     */
    @GET("v1/ce/ceUser/getHotLineInfo")
    fun getHotLineInfo(): Observable<RtHotLine>

    /**
     * Calls the same path as getUserInfo. The query key, "phone" here and "userId" there, is the
     * only difference.
     */
    @GET("v1/ce/ceUser/detail")
    fun detail(@Query("phone") phone: String): Observable<RtCeUser>

    /**
     * Sends userId to ceUser/detail and decodes RtCeUser.
     */
    @GET("v1/ce/ceUser/detail")
    fun getUserInfo(@Query("userId") userId: String): Observable<RtCeUser>

    /**
     * Works like getLinkInfoByUserId, except that a null userId is left out of the query string.
     */
    @GET("v1/living/livingroomUser/getLinkInfoByUserIdAndType")
    fun getLinkInfoByUserIdAndType(@Query("lableId") lableId: String, @Query("lessonTableId") lessonTableId: String, @Query("roomId") roomId: String, @Query("type") type: String, @Query("userId") userId: String?): Observable<RtLinkInfo>

    /**
     * A null userId sends the request with no query string at all.
     */
    @GET("v1/ce/ceUser/gerCurrency")
    fun gerCurrency(@Query("userId") userId: String?): Observable<CivilServantsTestCeUserCurrency>

    /**
     * A null userId sends only the paging keys.
     */
    @GET("v1/ce/ceUser/gerCurrencyRecordList")
    fun gerCurrencyRecordList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String?): Observable<RtCurrencyRecordList>

    /**
     * Keys the owner as "teacherId". A null value omits that key.
     */
    @GET("v1/ce/ceTeacher/gerCurrencyRecordList")
    fun teacherCurrencyRecordList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("teacherId") teacherId: String?): Observable<RtTeacherCurrencyRecordList>

    /**
     * Has the same response type as getWithdrawalsList, keyed by a nullable teacherId.
     */
    @GET("v1/ce/ceTeacher/getWithdrawalsList")
    fun teacherWithdrawalsList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("teacherId") teacherId: String?): Observable<CivilServantsTestWithdrawalsList>

    /**
     * Same multipart shape as submitWithdrawals, sent to the ceTeacher path.
     */
    @Multipart
    @POST("v1/ce/ceTeacher/submitWithdrawals")
    fun teacherSubmitWithdrawals(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBeanTwo>

    /**
     * Insert and update both post a raw body and decode RtCeUserAddress.
     */
    @POST("v1/ce/ceUserAddress/insert")
    fun ceUserAddressinsert(@Body params: RequestBody): Observable<RtCeUserAddress>

    /**
     * Any record id must be inside the caller-built body, because no query key or path parameter
     * is declared.
     */
    @POST("v1/ce/ceUserAddress/update")
    fun ceUserAddressupdate(@Body params: RequestBody): Observable<RtCeUserAddress>

    /**
     * Pages the v1 address list, which is separate from the memUser address calls above.
     */
    @GET("v1/ce/ceUserAddress/page")
    fun ceUserAddresspage(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<RtCeUserAddressList>

    /**
     * Fetches one address by id.
     */
    @GET("v1/ce/ceUserAddress/detail")
    fun ceUserAddressdetail(@Query("id") id: String): Observable<RtCeUserAddress>

    @DELETE("v1/ce/ceUserAddress/delete")
    fun ceUserAddressdelete(@Query("id") id: String): Observable<RtCeUserAddress>

    /**
     * Lists the districts for one city code.
     */
    @GET("memShop/getDistrictListByCityCode")
    fun getDistrictListByCityCode(@Query("cityCode") cityCode: String): Observable<CivilServantsTestDistrictList>

    /**
     * Looks up a city by name. The name is URL-encoded into the query.
     */
    @GET("memShop/getCity")
    fun getCity(@Query("cityName") cityName: String): Observable<CivilServantsTestAddressListCityBean>

    /**
     * Sends the free-text search under the key "cityString" and decodes CityList.
     */
    @GET("memShop/SerachCity")
    fun serachCity(@Query("cityString") cityString: String): Observable<CityList>

    /**
     * Posts the payment parts and decodes RtCePay.
     */
    @Multipart
    @POST("v1/pay/userPay/unionPay")
    fun unionPay(@PartMap param: HashMap<String, RequestBody>): Observable<RtCePay>


    /**
     * Posts the order parts and decodes the same RtCeOrde as cancel and confirm.
     */
    @Multipart
    @POST("v1/ce/ceOrder/submitOrder")
    fun submitOrder(@PartMap param: HashMap<String, RequestBody>): Observable<RtCeOrde>

    /**
     * Changes an existing link record created by createLinkInfo. It decodes only a simple result
     * bean.
     */
    @Multipart
    @POST("v1/living/livingroomUser/updateLinkInfo")
    fun updateLinkInfo(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBeanTwo>

    /**
     * Calls the v1/rc root and decodes SimpleBeanHomeData.
     */
    @GET("v1/rc/corp/dataStats")
    fun getDataStats(@Query("userId") userId: String): Observable<SimpleBeanHomeData>

    /**
     * Decodes the same RtCeProductLabelList as getLessonTableDetail.
     */
    @GET("v1/ce/ceLessonTable/getTeacherClassList")
    fun getTeacherClassList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<RtCeProductLabelList>

    /**
     * Decodes the same type as getHistoryTableList, but userId here is non-null and always sent.
     */
    @GET("v1/ce/ceLessonTable/getLessonTableListByUserId")
    fun getLessonTableListByUserId(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: String): Observable<RtCeProductLabelLessonTableList>

    /**
     * The teacher-side calls below key the owner as "teacherId".
     */
    @GET("v1/ce/ceLessonTable/getCountOfTeacher")
    fun getCountOfTeacher(@Query("teacherId") teacherId: String): Observable<RtTeacherMyClassInfo>

    /**
     * Decodes RtStatisticalInfo for one teacher.
     */
    @GET("v1/ce/ceTeacher/getTeacherStatisticalInfo")
    fun getTeacherStatisticalInfo(@Query("teacherId") teacherId: String): Observable<RtStatisticalInfo>

    /**
     * Decodes RtCurrencyInfo, which differs from the user-side CivilServantsTestCeUserCurrency.
     */
    @GET("v1/ce/ceTeacher/getTeacherCurrency")
    fun getTeacherCurrency(@Query("teacherId") teacherId: String): Observable<RtCurrencyInfo>

    /**
     * A GET that sends only the user id and decodes a simple result bean.
     */
    @GET("v1/ce/ceUser/userSingnin")
    fun userSingnin(@Query("userId") userId: String): Observable<CivilServantsTestSimpleBeanTwo>

    /**
     * Posts the parts under livingroomUser and decodes SimpleBeanUserSig.
     */
    @Multipart
    @POST("v1/living/livingroomUser/checkOrderByUserId")
    fun checkOrderByUserId(@PartMap param: HashMap<String, RequestBody>): Observable<SimpleBeanUserSig>

    /**
     * The Kotlin parameter userId is sent under the key "userPid". The path uses the pay/ root.
     */
    @GET("pay/payApi/couponExchange")
    fun couponExchange(@Query("couponPid") couponPid: String, @Query("userPid") userId: String): Observable<texthiju>

    /**
     * Posts the parts to mockExam/buyAnalysisByCore and decodes CivilServantsTestSimpleBeanTwo.
     */
    @Multipart
    @POST("v1/ce/mockExam/buyAnalysisByCore")
    fun buyAnalysisByCore(@PartMap param: HashMap<String, RequestBody>): Observable<CivilServantsTestSimpleBeanTwo>

}
