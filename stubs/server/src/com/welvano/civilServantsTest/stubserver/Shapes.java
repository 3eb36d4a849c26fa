/*
 * Stand-in for the app's backend (see README).
 * This file: the JSON shapes of the app's beans. Each shape lists the field names as the beans
 * declare them; fill() writes every field of a shape, taking the value from a store record and a
 * typed default (""/0/0.0/[]) when the record lacks it, so non-null Kotlin fields never read null.
 * Field marks: none = text, :i = whole number, :d = number, :l = list as stored,
 * :L=Shape = list of that shape, :o=Shape = object of that shape.
 * One shape serves every bean of the same kind; a field that is a number in one bean and text in
 * another is written as a number (Gson reads numbers into String fields too).
 */
package com.welvano.civilServantsTest.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Shapes {

    private static final Map<String, String[]> SPECS = new HashMap<>();

    private static void def(String name, String fields) {
        SPECS.put(name, fields.split(","));
    }

    static {
        def("StartPage", "startPagePic,startPageType:i,id,sort:i");
        def("Banner", "id,bannerImg,bannerType:i,bannerStatus:i,linkId,newsId");
        def("Shortcut", "id,entranceName,entrancePic,shortcutEntranceType:i");
        def("Strategy", "id,browseCount:i,directionId,content,examImg,examStatus:i,title,sort:i");
        def("OpenLesson", "id,directionId,lessonAuditionCount:i,lessonDesc,lessonEnabledState:i,lessonEndDate,lessonImg,"
                + "lessonStartDate,lessonTitle,realName,regionName,regionCode");
        def("Compulsory", "id,bankName,bankStatus:i,bankSummarize,bankYear,directionId,haveExerciseCount:i,"
                + "haveExerciseUserCount:i,regionName,regionCode,questionCount:i,rightRate");
        def("CompulsorySub", "compulsoryId,compulsorySubName,compulsorySubStatus:i,haveExerciseUserCount:i,"
                + "haveExerciseCount:i,id,questionCount:i");
        def("Past", "bankName,bankStatus:i,bankSummarize,bankYear,directionId:i,exerciseStatus:i,"
                + "haveExerciseUserCount:i,id,questionCount:i,regionCode,regionName");
        def("PastLog", "answerDate,exerciseStatus:i,id,pastId,totalQuestionCount:i,totalRightQuestionCount:i,totalTime,userId");
        def("Question", "isCollect:i,collStatus:i,analysisIsShow:i,myAnswer,isRight:i,quesAnswer,rightAnswer,quesId,"
                + "quesImg,quesName,quesType,questionAnalysis,sort:i,options:L=Option");
        def("Option", "imgType:i,optionId,questionId,optionName,optionValue,optionImg,checked:i,checkedDoun,simValue");
        def("Popup", "content,id,linkId,popupWindowsName,popupWindowsPic,popupWindowsType:i,updateDate,"
                + "windowsEndTime,windowsStartTime,createDate,flag");
        def("Agreement", "agreementType:i,content,id,title,createDate,updateDate");
        def("GenNews", "browseCount:i,collectCount:i,content,id,newsAuthor,newsImg,newsKind:i,newsSource,newsStatus:i,"
                + "newsTime,title,viceTitle");
        def("User", "province,city,description,district,provinceName,cityName,districtName,extend1,extend2,extend3,"
                + "graduatedCert,graduatedMajor,graduatedSchool,id,inviteDate,inviteParentId,isGraduated,jgToken,"
                + "joinGrganDate,learnObject,nickname,organId,password,phoneType,photoUrl,qqUid,recDate,recStatus,"
                + "recUserId,regionCode,regionName,salt,simValue,trtcToken,unionidForqq,updateDate,updateUserId,"
                + "userAddress,userBirth,userCategory,userEmail,userPhone,userSex,userStatus:i,wxUid,wxWithDrawals,"
                + "zfbWithDrawals");
        def("Direction", "id:i,directionCategory:i,directionDesc,directionName,directionType,directionState:i,"
                + "isRegion:i,pid:i,levels:i,checked:i");
        def("UserDirection", "id,fourDirectionId,oneDirectionId,regionName,regionCode,threeDirectionId,"
                + "twoDirectionId,userId,oneDirectionName,isRegion:i");
        def("Region", "id:i,latitudes,longitudes,regionLevel,regionName,regionCode,regionParentCode,regionState:i");
        def("Currency", "description,extend1,extend2,extend3,id,payPassword,recDate,recStatus,recUserId,simValue,"
                + "updateDate,updateUserId,userConsumeIntegral:d,userHaveConsumeIntegral:d,userHaveWithdrawMoney:d,"
                + "userId,userTotalIntegral:d,userTotalMoney:d,userWithdrawConsumeMoney:d,userWithdrawMoney:d");
        def("CurrencyRecord", "consumeType:i,id,incomeType:i,money:d,recDate,operationCategory:i,payMode:i");
        def("IntegralRecord", "consumeType:i,incomeType:i,integral:i,newMoney:d,oldMoney:d,operationCategory:i,"
                + "payMode:i,orderId,id,recDate,userId");
        def("Teacher", "description,directionId,education,frontCert,graduatedCert,graduatedSchool,id,idcard,isTeacher,"
                + "jobYears,livling,personTeachAdvantage,realName,realNameState,reverseCert,teacherName,teacherPhoto,"
                + "teacherType,teacherTitle,titleCert,teacherTitleName,userId");
        def("Topic", "id,buyCount:i,directionId,teacherVoList:L=Teacher,topicsDesc,topicsImg,topicsName,"
                + "topicsPrice:d,topicsStatus,topicsType:i");
        def("Label", "classNo,checked:i,depositPrice:d,description,extend1,extend2,extend3,id,isGroupbuy:i,isLesson:i,"
                + "labelCode,labelDesc,labelMsgCode,labelName,labelStatus:i,labelType:i,lessonBuyCount:i,"
                + "lessonDescContent,lessonEndDate,lessonId,lessonPrice:d,lessonStartDate,lessonType:i,levels:i,"
                + "payFeesPrice:d,livingState,payType:i,pid,pids,pullFlv,pullM3u8,pullRtmp,pushUrl,recDate,"
                + "recStatus,recUserId,simValue,sort:i,t1,t2,teacherQrcode,topicsId,updateDate,updateUserId");
        def("LessonTable", "attendEndDate,attendStartDate,attendStatus,groupDetail,groupId,id,labelId,lessonName,"
                + "lastStudyDate,lessonId,lessonReplayUrl,lessonTableDate,lessonTableEndDate,lessonTableName,"
                + "lessonTableStartDate,lessonTableType,pullFlv,pullM3u8,pullRtmp,pushUrl,relationId,studyDuration,"
                + "studyProgress,teacherId,realName,teacherPhoto,videoDuration,labelCode,teacherReplayUrl");
        def("Attach", "extend1,attachName,attachType:i,attachUrl,description,id,labelId");
        def("Evaluate", "evaluateAuditState:i,evaluateContent,evaluateStarLevel:i,id,labelId,nickname,photoUrl,recDate,userId");
        def("UserLabel", "isEffect:i,id,isGift:i,labelCode,labelId,labelImg,labelMsgCode,lessonTableType:i,pullFlv,"
                + "pullM3u8,pullRtmp,pushUrl,labelTitle,orderId,productPrice:d,studyProgress:i,teacherQrcode,typeStr,"
                + "userId,validityDate,labelRecStatus,labelStatus");
        def("MockExam", "answerDate,buyStatus,buyVideoStatus,directionId,endTime,examAnswertime:i,examName,examStatus:i,"
                + "examSummarize,examUserCount:i,haveExamUserCount:i,id,isQuestionAnalysis:i,isVideoAnalysis:i,mockId,"
                + "questionAnalysisIntegral:i,questionCount:i,resitExamUserCount:i,score,scoreId,startTime,topNum,"
                + "userId,userState:i,videoAnalysisMoney:i,videoRelationId,mockStatus,whenStr");
        def("MockScore", "answerDate,id,mockId,mockStatus,nickname,userId,score:d,topNum");
        def("Order", "afterSaleDate,afterSaleDesc,cashCoupon,cashDeduction,ceUserCoupon:o=UserCoupon,"
                + "ceGroupbuyUserVoList:L=GroupUser,cashPay,commonId,commonTitle,depositPrice,directionId,expressCode,"
                + "id,lessonPrice,logisticsDesc,orderAddress,orderCategory,orderCost:d,orderDateFormat,orderLogistics,"
                + "orderName,orderNum,orderPhone,orderStatus,orderType,payDate,payFeesDate,payFeesPrice,payState,"
                + "payType,recDate,reciveDate,refundStatus,sendDate,userAddressId,userCoupon,userId,userType,"
                + "groupbuyId,groupbuyInfoId,peopleNum,state");
        def("GroupInfo", "buyLessonName,buyerSum:i,createDate,endDate,groupId,groupbuyNum:i,id,nickname,photoUrl,relationId,"
                + "state:i,userId");
        def("GroupUser", "createDate,groupbuyInfoId,labelId,orderId,photoUrl,userId,id,userState:i,userType:i");
        def("UserCoupon", "couponCost,couponId,couponStatus,couponType,labelId,labelName,minMoney,id,recDate,"
                + "recUserId,userId,validEndDate,validStartDate");
        def("Coupon", "auditDate,auditUserId,couponCost:d,couponStatus:i,couponType:i,labelName,id,labelId,"
                + "minMoney:i,validDay:i");
        def("Address", "addressName,city,consigneeName,contactPhone,description,detailAddress,district,isDefault:i,"
                + "province,userId,id,zipCode");
        def("OldAddress", "id,consigneeName,addressPhone,isDefault:i,address,provinceString,cityString,districtString");
        def("CollectLabel", "labelId,lessonName,buyCount:i,collectType,corrId,id,recDate,teacherVoList:L=Teacher,"
                + "topicsId,topicsImg,topicsName,topicsPrice,topicsStatus,topicsType:i,lessonPrice,userId");
        def("CollectGroup", "collectNum,collectParentName,collectType,coorParentId,corrId,id,recDate,recUserId,userId");
        def("ErrorGroup", "bankName,relationId,errorCount:i");
        def("CompulsoryErrorGroup", "userCompulsorySubErrorVoList:L=CompulsorySubError,bankName,relationId");
        def("CompulsorySubError", "bankName,compulsoryId,compulsorySubId,errorCount:i");
        def("Book", "directionName,errorCount,id,pid");
        def("HotLine", "afterSalePhone,beforeSalePhone,content,id,recDate,recStatus,recUserId,updateDate,updateUserId");
        def("Feedback", "createTime,feedbackContent,feedbackName,feedbackTitle,feedbackType,id,note,phoneModel,"
                + "softwareVersion,status,systemVersion,userId,userName");
        def("Good", "auditUserId,goodCategory:i,goodCost:d,goodDesc,goodName,goodRepertory:i,goodStatus:i,goodType:i,goodUrl,id");
        def("PushRecord", "directionCategory:i,directionPhase:i,id,pushContent,pushDate,pushRange,pushStatus,pushTitle,"
                + "pushType,relationId");
        def("Msg", "fromId,id,userId,corrId,messageType,messageStatus,content,userKind,createDate");
        def("Withdrawal", "bankAddress,bankNum,bankType,createTime,auditDate,id,note,realName,status:i,"
                + "withdrawalsCategory:i,withdrawalsCurrency:i,withdrawalsIncome,withdrawalsMoney,withdrawalsStatus:i,"
                + "updateTime,withdrawalsPersonId,withdrawalsFailReason,withdrawalsType:i");
        def("Bank", "alipayImg,alipayName,bankAddress,bankNum,bankType,createDate,id,realName,userId,wxImg,wxName");
        def("TeacherRecord", "consumeType:i,expendType:i,id,incomeMoney:d,operationCategory:i,recDate,teacherId");
        def("TeacherCurrency", "id,teacherHaveWithdrawMoney,teacherId,teacherTotalMoney:d,teacherWithdrawMoney:d,totalDuration:d");
        def("TeacherStat", "teacherId,teacherTotalMoney:d,thisDayLessonSum:i,thisDaySum:i,totalDuration:d");
        def("TeacherClassInfo", "teacherId,teacherWithdrawMoney:d,countClassSum:i,countTableSum:i");
        def("LinkInfo", "endTime,id,labelCode,lableId,lessonTableId,startTime,status:i,type,teacherId,teacherName,userName,userId");
        def("RoomUser", "id,labelId,lessonTableId,nickname,photoUrl,quitDate,roomId,updateDate,userCategory:i,userSex:i,"
                + "userStatus:i,userId");
        def("TransRecord", "id,transactionMoney:d,transCoin,transactionTypeString,createDate");
        def("NewsItem", "id,newsKind,newsSource,newsImg,title,viceTitle,collectCount,recommedLable,newsTime,content");
        def("City", "cityCode,cityName,sort");
        def("WxPay", "appid,mchId,partnerid,noncestr,packageValue,prepayid,sign,timestamp");
    }

    private Shapes() {
    }

    static Map<String, Object> fill(String shape, Map<String, Object> src) {
        String[] spec = SPECS.get(shape);
        if (spec == null) throw new IllegalArgumentException("no shape " + shape);
        if (src == null) src = Collections.emptyMap();
        Map<String, Object> out = new LinkedHashMap<>();
        for (String f : spec) {
            int colon = f.indexOf(':');
            String name = colon < 0 ? f : f.substring(0, colon);
            String mark = colon < 0 ? "" : f.substring(colon + 1);
            Object v = src.get(name);
            if (mark.isEmpty()) {
                out.put(name, Store.str(v));
            } else if (mark.equals("i")) {
                out.put(name, Math.round(Store.num(v)));
            } else if (mark.equals("d")) {
                out.put(name, Store.num(v));
            } else if (mark.equals("l")) {
                out.put(name, v instanceof List ? v : new ArrayList<Object>());
            } else if (mark.startsWith("L=")) {
                out.put(name, fillAll(mark.substring(2), v instanceof List ? (List<Map<String, Object>>) v : null));
            } else if (mark.startsWith("o=")) {
                out.put(name, fill(mark.substring(2), v instanceof Map ? (Map<String, Object>) v : null));
            }
        }
        return out;
    }

    static List<Map<String, Object>> fillAll(String shape, List<Map<String, Object>> src) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (src != null) for (Map<String, Object> r : src) out.add(fill(shape, r));
        return out;
    }
}
