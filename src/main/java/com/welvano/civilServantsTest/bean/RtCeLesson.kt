/*
 * Data holders for one lesson's detail: RtCeLesson pairs a resultCode and resultMsg with a Data
 * payload. Data gathers the main CeProductLabel with its group buys, teachers, evaluations,
 * attachments, lesson table and related labels. All of these are Kotlin data classes whose
 * constructor properties are mutable vars and non-nullable. The nested item classes implement
 * Serializable, while RtCeLesson and Data do not.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * Because RtCeLesson and Data are not Serializable, only the nested item objects can be put into
 * Serializable-based containers.
 */
data class RtCeLesson(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {

    /**
     * isCollect and isBuy are Int codes (0 or 1), not Booleans. ceProductLabelList reuses the
     * CeProductLabel type of the main label. The lesson table list borrows its element type from
     * RtUserTableList.
     */
    data class Data(
        var ceGroupbuyInfoList: List<CeGroupbuyInfoVo>,
        var ceProductLabel: CeProductLabel,
        var ceProductLabelAttachList: List<CeProductLabelAttach>,
        var ceProductLabelEvaluateList: List<CeProductLabelEvaluate>,
        var ceProductLabelLessonTableList: List<RtUserTableList.CeUserLessonTableVo>,
        var ceProductLabelList: List<CeProductLabel>,//相关推荐
        var ceTeacherVoList: List<CeTeacherVo>,
        var groupbuyCount: Int,
        var groupbuyId: String,
        var groupbuyNum: Int,
        var groupbuyPrice: Double,
        var isCollect: Int,//是否收藏[0:否;1:是]
        var isBuy: Int,//是否购买[0:否;1:是]
        var ceUserLabelId: String//课表课号。
    )

    /**
     * Every price is a Double and every date is a String. payType is an Int code from 1 to 3. The
     * pull and push stream addresses are also kept as plain Strings. labelStatus, labelType,
     * levels and sort are Ints, while isGroupbuy and isLesson are Strings.
     */
    data class CeProductLabel(
        var classNo: String,
        var depositPrice: Double,
        var description: String,
        var extend1: String,
        var extend2: String,
        var extend3: String,
        var id: String,
        var isGroupbuy: String,
        var isLesson: String,
        var labelCode: String,
        var labelDesc: String,
        var labelMsgCode: String,
        var labelName: String,
        var labelStatus: Int,
        var labelType: Int,
        var lessonBuyCount: Int,
        var lessonDescContent: String,
        var lessonEndDate: String,
        var lessonId: String,
        var lessonPrice: Double,//课程价格
        var lessonStartDate: String,
        var lessonType: String,
        var levels: Int,
        var payFeesPrice: Double,
        var livingState: String,
        var payType: Int,//支付状态[1:起步交纳;2:按章或课交纳 ;3:一次性交纳]
        var pid: String,
        var pids: String,
        var pullFlv: String,
        var pullN3u8: String,
        var pullRtmp: String,
        var pushUrl: String,
        var recDate: String,
        var recStatus: String,
        var recUserId: String,
        var simValue: String,
        var sort: Int,
        var t1: String,
        var t2: String,
        var teacherQrcode: String,
        var topicsId: String,
        var updateDate: String,
        var updateUserId: String
    ):Serializable

    /**
     * state is an Int code for the group buy: 1 started, 2 succeeded, 3 failed. relationId ties
     * the group buy to a lesson id. buyerSum counts members, kept apart from groupbuyNum.
     */
    data class CeGroupbuyInfoVo(
        var buyLessonName: String,//购买真人或录播课名称
        var buyerSum: Int,//拼团成员总数
        var createDate: String,
        var endDate: String,//拼团截至日期
        var groupId: String,//拼团用户群ID
        var groupbuyNum: Int,//拼团数量
        var id: String,
        var nickname: String,//团长用户昵称
        var photoUrl: String,//团长用户头像
        var relationId: String,//拼团项目关联ID(课id)
        var state: Int,//拼团状态[1:启动状态;2:拼团成功;3:拼团失败]
        var userId: String//团长用户ID
    ):Serializable

    /**
     * Every field here is a String, even jobYears. The teacher title is held both as teacherTitle
     * and teacherTitleName.
     */
    data class CeTeacherVo(
        var description: String,
        var directionId: String,
        var education: String,
        var frontCert: String,
        var graduatedCert: String,
        var graduatedSchool: String,
        var id: String,
        var idcard: String,
        var isTeacher: String,
        var jobYears: String,
        var livling: String,
        var personTeachAdvantage: String,
        var realName: String,
        var realNameState: String,
        var reverseCert: String,
        var teacherName: String,
        var teacherPhoto: String,//老师头像
        var teacherType: String,
        var teacherTitle: String,
        var titleCert: String,
        var teacherTitleName: String,
        var userId: String
    ):Serializable

    /**
     * labelId links the evaluation back to a lesson id. evaluateStarLevel and evaluateAuditState
     * are Ints.
     */
    data class CeProductLabelEvaluate(
        var evaluateAuditState: Int,
        var evaluateContent: String,//评论内容
        var evaluateStarLevel: Int,//评星等级
        var id: String,
        var labelId: String,//关联标签ID(课程ID)
        var nickname: String,//会员昵称
        var photoUrl: String,//会员头像
        var recDate: String,//评论日期
        var userId: String
    ):Serializable

    /**
     * attachType decides what attachUrl holds: 1 image, 2 audio, 3 video, 4 document.
     */
    data class CeProductLabelAttach(
        var extend1: String,
        var attachName: String,//附件名称
        var attachUrl: String,//附件地址(图片,视频,音频,文档等)
        var id: String,
        var labelId: String,//关联标签ID(课程ID)
        var attachType:Int//附件类型[1:图片;2:音频;3:视频;4:文档]
    ):Serializable
}
