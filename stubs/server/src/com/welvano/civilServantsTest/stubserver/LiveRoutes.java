/*
 * Stand-in for the app's backend (see README).
 * This file: live classes (entry check, who is in the room, link-mic requests) and the teacher
 * area (classes, lessons, statistics, income and withdrawals).
 */
package com.welvano.civilServantsTest.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.welvano.civilServantsTest.stubserver.Routes.OK;
import static com.welvano.civilServantsTest.stubserver.Routes.fail;
import static com.welvano.civilServantsTest.stubserver.Routes.filter;
import static com.welvano.civilServantsTest.stubserver.Routes.newestFirst;
import static com.welvano.civilServantsTest.stubserver.Routes.noUser;
import static com.welvano.civilServantsTest.stubserver.Routes.ok;
import static com.welvano.civilServantsTest.stubserver.Routes.okData;
import static com.welvano.civilServantsTest.stubserver.Shapes.fill;
import static com.welvano.civilServantsTest.stubserver.Shapes.fillAll;
import static com.welvano.civilServantsTest.stubserver.Store.num;
import static com.welvano.civilServantsTest.stubserver.Store.page;
import static com.welvano.civilServantsTest.stubserver.Store.str;
import static com.welvano.civilServantsTest.stubserver.StubServer.m;

/**
 * Holds only static handlers and helpers. register attaches the live-class and teacher-area paths,
 * and every handler reads and changes the server's one Store. Rows written by one path (room
 * entries, link records, withdrawals and ledger rows) are therefore what the other paths list.
 */
final class LiveRoutes {

    private LiveRoutes() {
    }

    /** Lesson tables taught by the teacher who is this user (or this teacher id). */
    static List<Map<String, Object>> tablesTaughtBy(Store st, String userOrTeacherId) {
        // Routes.teacherOf accepts either a teacher id or the user id of a teacher, so both kinds
        // of caller reach the same tables. When no teacher is found, the result is an empty list,
        // never null.
        Map<String, Object> t = Routes.teacherOf(st, userOrTeacherId);
        if (t == null) return new ArrayList<>();
        // Sorting a copy leaves the list that where returned in its own order.
        List<Map<String, Object>> l = new ArrayList<>(st.where("lessonTables", "teacherId", str(t.get("id"))));
        // Start dates are compared as text. This gives oldest-first order only while the date
        // strings share one fixed-width layout.
        l.sort((a, b) -> str(a.get("lessonTableStartDate")).compareTo(str(b.get("lessonTableStartDate"))));
        return l;
    }

    /**
     * Scans every label and keeps those whose teacherIds list contains this teacher's id. t must
     * not be null, since its id is read directly.
     */
    static List<Map<String, Object>> labelsTaughtBy(Store st, Map<String, Object> t) {
        return filter(st.list("labels"), l -> Store.strings(l.get("teacherIds")).contains(str(t.get("id"))));
    }

    /**
     * Shared answer of createLinkInfo and latestLink: the link record shaped by fill as a LinkInfo
     * under linkBean, next to the usual code and message.
     */
    static Map<String, Object> linkAnswer(Map<String, Object> link, String msg) {
        return m("resultCode", OK, "resultMsg", msg, "linkBean", fill("LinkInfo", link));
    }

    /**
     * st is captured once, so every handler attached below works on the same store.
     */
    static void register(StubServer s) {
        final Store st = s.store;

        s.on("v1/living/livingroomUser/checkOrderByUserId", r -> {
            // The teacher's live screen asks with the lesson's teacher id instead of a user id.
            Map<String, Object> asTeacher = st.byId("teachers", r.p("userId"));
            // If userId is the id of a teacher record, that teacher's own userId is used.
            // Otherwise it is taken as a user id, so a user id that happens to equal some teacher
            // id is read as that teacher.
            Map<String, Object> u = UserRoutes.user(st, asTeacher == null ? r.p("userId") : str(asTeacher.get("userId")));
            if (u == null) return noUser();
            Map<String, Object> label = st.byId("labels", r.p("lableId"));
            if (label == null) return fail("课程不存在");
            Map<String, Object> t = st.find("teachers", "userId", str(u.get("id")));
            // Entry is allowed for a teacher listed on this label, for a label priced zero or
            // less, or for a user who owns the label. For example, price 30 with no ownership
            // record and no teaching gives the purchase failure.
            boolean teaches = t != null && Store.strings(label.get("teacherIds")).contains(str(t.get("id")));
            boolean free = num(label.get("lessonPrice")) <= 0;
            if (!teaches && !free && ShopRoutes.ownedLabel(st, str(u.get("id")), str(label.get("id"))) == null) {
                return fail("请先购买该课程");
            }
            // Seconds since the epoch, sent as text.
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            // The key and signature fields are fixed texts. Only randomStr (a fresh store id on
            // each call) and userSig, which ends with the user's id, vary.
            return m("resultCode", OK, "resultMsg", "成功", "appKey", "stand-in", "cameraSig", "stand-in",
                    "randomStr", st.newId(), "sdkAppId", "0", "signature", "stand-in", "timeStamp", now,
                    "userSig", "stand-in-" + u.get("id"));
        });
        s.on("v1/living/livingroomUser/comeInOrQuitRoom", r -> {
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            if (u == null) return noUser();
            // Any earlier rows of this user in this lesson are removed on both entry and exit.
            // Re-entering therefore never leaves duplicates, and an exit clears every such row.
            List<Map<String, Object>> here = st.where("roomUsers", "lessonTableId", r.p("lessonTableId"), "userId", str(u.get("id")));
            st.list("roomUsers").removeAll(here);
            // Only type "1" is an entry; any other value, including an empty one, counts as an
            // exit.
            if ("1".equals(r.p("type"))) {
                Map<String, Object> t = st.find("teachers", "userId", str(u.get("id")));
                // userCategory is 2 for a user with a teacher record and 1 otherwise. The row
                // keeps copies of nickname, photo and sex as they are at entry, and the lableId
                // parameter is stored under labelId.
                st.add("roomUsers", m("labelId", r.p("lableId"), "lessonTableId", r.p("lessonTableId"), "roomId", r.p("roomId"),
                        "userId", u.get("id"), "nickname", u.get("nickname"), "photoUrl", u.get("photoUrl"),
                        "userSex", u.get("userSex"), "userCategory", t == null ? 1 : 2, "userStatus", 1, "updateDate", Store.now()));
                return ok("进入直播间");
            }
            return ok("已退出直播间");
        });
        // Writes nothing to the store; it only echoes the user id with a start or end message
        // chosen by type.
        s.on("v1/living/livingroomUser/cloudLiveComeInOrQuitRoom", r ->
                m("resultCode", OK, "resultMsg", "1".equals(r.p("type")) ? "开始直播" : "结束直播", "userId", r.p("userId")));
        s.on("v1/living/livingroomUser/getRoomUserList", r -> {
            // Lists the room rows of the lesson minus the user given as teacherUserId, so the
            // teacher does not appear in their own list.
            List<Map<String, Object>> l = filter(st.where("roomUsers", "lessonTableId", r.p("lessonTableId")),
                    x -> !str(x.get("userId")).equals(r.p("teacherUserId")));
            return m("resultCode", OK, "resultMsg", "成功", "userList", fillAll("RoomUser", l));
        });
        s.on("v1/living/livingroomUser/createLinkInfo", r -> {
            Map<String, Object> target = UserRoutes.user(st, r.p("targetUserId"));
            if (target == null) return noUser();
            // Only the target user must exist. With no teacher the teacherName is empty, and with
            // no label the labelCode falls back to the roomId parameter.
            Map<String, Object> teacher = Routes.teacherOf(st, r.p("teacherId"));
            Map<String, Object> label = st.byId("labels", r.p("lableId"));
            Map<String, Object> link = st.add("linkInfos", m("lableId", r.p("lableId"), "lessonTableId", r.p("lessonTableId"),
                    "labelCode", label == null ? r.p("roomId") : label.get("labelCode"), "userId", target.get("id"),
                    "userName", target.get("nickname"), "teacherId", r.p("teacherId"),
                    "teacherName", teacher == null ? "" : teacher.get("realName"), "type", r.p("linkType"),
                    "status", 1, "startTime", Store.now()));
            return linkAnswer(link, "已发出连麦邀请");
        });
        // Answers with the newest link of that user in the lesson; see latestLink for the empty
        // userId case.
        s.on("v1/living/livingroomUser/getLinkInfoByUserId", r -> latestLink(st, r.p("lessonTableId"), r.p("userId")));
        s.on("v1/living/livingroomUser/updateLinkInfo", r -> {
            Map<String, Object> link = st.byId("linkInfos", r.p("id"));
            if (link == null) return fail("连麦信息不存在");
            // status defaults to 1 when absent. A value above 2 also stamps endTime, so status 3
            // gets an endTime while status 2 does not.
            link.put("status", r.i("status", 1));
            if (r.i("status", 1) > 2) link.put("endTime", Store.now());
            return ok("已更新");
        });
        s.on("v1/living/livingroomUser/getPushUrl", r -> {
            Map<String, Object> t = st.byId("lessonTables", r.p("lessonTableId"));
            if (t == null) return fail("课时不存在");
            // pushUrl and obsAddress are both the stored pushUrl of the table; obsName is "live-"
            // followed by the table id.
            return m("resultCode", OK, "resultMsg", "成功", "pushUrl", str(t.get("pushUrl")),
                    "obsAddress", str(t.get("pushUrl")), "obsName", "live-" + t.get("id"));
        });

        // ---- teacher area ----
        s.on("v1/ce/ceLessonTable/getLessonTableListByUserId", r -> {
            // Keeps tables whose end-date text orders at or after today's text from Store.today.
            String today = Store.today();
            List<Map<String, Object>> l = filter(tablesTaughtBy(st, r.p("userId")),
                    x -> str(x.get("lessonTableEndDate")).compareTo(today) >= 0);
            List<Map<String, Object>> out = new ArrayList<>();
            // Paging runs before tableView, so only the tables on this page get their teacher and
            // label looked up. pageNum defaults to 1 and pageSize to 10.
            for (Map<String, Object> x : page(l, r.i("pageNum", 1), r.i("pageSize", 10))) out.add(Routes.tableView(st, x));
            return okData("ceProductLabelLessonTableList", out);
        });
        s.on("v1/ce/ceLessonTable/getHistoryTableList", r -> {
            String now = Store.now();
            // History is sorted newest start first and keeps only tables whose end text orders
            // strictly before Store.now.
            List<Map<String, Object>> l = filter(newestFirst(tablesTaughtBy(st, r.p("userId")), "lessonTableStartDate"),
                    x -> str(x.get("lessonTableEndDate")).compareTo(now) < 0);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> x : page(l, r.i("pageNum", 1), r.i("pageSize", 10))) out.add(Routes.tableView(st, x));
            return okData("ceProductLabelLessonTableList", out);
        });
        s.on("v1/ce/ceLessonTable/getTeacherClassList", r -> {
            Map<String, Object> t = Routes.teacherOf(st, r.p("userId"));
            if (t == null) return fail("您还不是讲师");
            List<Map<String, Object>> out = new ArrayList<>();
            // Labels are paged first and only then turned into label views.
            for (Map<String, Object> l : page(labelsTaughtBy(st, t), r.i("pageNum", 1), r.i("pageSize", 10))) out.add(Routes.labelView(st, l));
            return okData("ceProductLabelList", out);
        });
        // Unlike the lists above, this one builds a view for every table of the label through
        // tablesOf and only then pages.
        s.on("v1/ce/ceLessonTable/getTableList", r -> okData("tableList",
                page(Routes.tablesOf(st, r.p("labelId")), r.i("pageNum", 1), r.i("pageSize", 10))));
        s.on("v1/ce/ceLessonTable/getCountOfTeacher", r -> {
            Map<String, Object> t = Routes.teacherOf(st, r.p("teacherId"));
            if (t == null) return fail("讲师不存在");
            // The class and table counts are computed live from labels and lesson tables.
            // teacherWithdrawMoney is the teacher's current money field, which submitWithdrawals
            // lowers.
            return okData("bean", fill("TeacherClassInfo", m("teacherId", t.get("id"),
                    "teacherWithdrawMoney", num(t.get("money")), "countClassSum", labelsTaughtBy(st, t).size(),
                    "countTableSum", tablesTaughtBy(st, str(t.get("id"))).size())));
        });
        s.on("v1/ce/ceTeacher/getTeacherStatisticalInfo", r -> {
            Map<String, Object> t = Routes.teacherOf(st, r.p("teacherId"));
            if (t == null) return fail("讲师不存在");
            String today = Store.today();
            // Today's lessons are tables whose start text begins with today's text. thisDaySum
            // counts their distinct label ids; for example, three tables of labels A, A and B give
            // a lesson sum of 3 and a day sum of 2.
            List<Map<String, Object>> todays = filter(tablesTaughtBy(st, str(t.get("id"))),
                    x -> str(x.get("lessonTableStartDate")).startsWith(today));
            List<String> labels = new ArrayList<>();
            for (Map<String, Object> x : todays) if (!labels.contains(str(x.get("labelId")))) labels.add(str(x.get("labelId")));
            return okData("bean", fill("TeacherStat", m("teacherId", t.get("id"), "teacherTotalMoney", num(t.get("totalMoney")),
                    "thisDayLessonSum", todays.size(), "thisDaySum", labels.size(), "totalDuration", num(t.get("totalDuration")))));
        });
        s.on("v1/ce/ceTeacher/getTeacherCurrency", r -> {
            Map<String, Object> t = Routes.teacherOf(st, r.p("teacherId"));
            if (t == null) return fail("讲师不存在");
            // teacherHaveWithdrawMoney is sent as text through Store.str, while the other sums
            // stay numbers. It comes from the withdrawn field that submitWithdrawals raises.
            return okData("currencyInfo", fill("TeacherCurrency", m("id", t.get("id"), "teacherId", t.get("id"),
                    "teacherHaveWithdrawMoney", Store.str(num(t.get("withdrawn"))), "teacherTotalMoney", num(t.get("totalMoney")),
                    "teacherWithdrawMoney", num(t.get("money")), "totalDuration", num(t.get("totalDuration")))));
        });
        // The teacher's ledger rows, newest recDate first, then paged.
        s.on("v1/ce/ceTeacher/gerCurrencyRecordList", r -> okData("recordList", fillAll("TeacherRecord",
                page(newestFirst(st.where("teacherRecords", "teacherId", r.p("teacherId")), "recDate"),
                        r.i("pageNum", 1), r.i("pageSize", 10)))));
        // Withdrawal rows are looked up by "t" plus the teacher id, the same key submitWithdrawals
        // writes.
        s.on("v1/ce/ceTeacher/getWithdrawalsList", r -> okData("withdrawalsList", fillAll("Withdrawal",
                page(newestFirst(st.where("withdrawals", "withdrawalsPersonId", "t" + r.p("teacherId")), "createTime"),
                        r.i("pageNum", 1), r.i("pageSize", 10)))));
        s.on("v1/ce/ceTeacher/submitWithdrawals", r -> {
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            if (u == null) return noUser();
            // Without teacherId, the user id is used to find the teacher. The teacher found must
            // belong to this user, or the request fails before the password is checked.
            Map<String, Object> t = Routes.teacherOf(st, r.p("teacherId").isEmpty() ? r.p("userId") : r.p("teacherId"));
            if (t == null || !str(t.get("userId")).equals(str(u.get("id")))) return fail("讲师不存在");
            // checkPayPwd gives back an answer only when the password check fails, and that answer
            // is returned unchanged.
            Map<String, Object> bad = UserRoutes.checkPayPwd(u, r.p("password"));
            if (bad != null) return bad;
            // The amount must be above zero and at most the teacher's money. For example, money
            // 100 allows 100 but not 100.01.
            double amount = r.d("money");
            if (amount <= 0) return fail("请输入提现金额");
            if (amount > num(t.get("money"))) return fail("可提现金额不足");
            Map<String, Object> b = st.find("bankInfos", "userId", str(u.get("id")));
            String type = r.p("withdrawalsType");
            // withdrawalsType "1" picks alipayName, "2" picks wxName, and any other value picks
            // bankNum from the user's bank record. A missing record or an empty field stops here,
            // before any money changes.
            String account = b == null ? "" : str(b.get("1".equals(type) ? "alipayName" : "2".equals(type) ? "wxName" : "bankNum"));
            if (account.isEmpty()) return fail("请先设置收款账户");
            // Money changes only after every check has passed: money falls and withdrawn rises by
            // the same amount. For example, money 100 and amount 30 leave 70 and add 30 to
            // withdrawn.
            t.put("money", num(t.get("money")) - amount);
            t.put("withdrawn", num(t.get("withdrawn")) + amount);
            // A ledger row for the amount goes into teacherRecords, which gerCurrencyRecordList
            // lists.
            st.add("teacherRecords", m("teacherId", t.get("id"), "incomeMoney", amount, "operationCategory", 2,
                    "expendType", 1, "consumeType", 0, "recDate", Store.now()));
            // b cannot be null here, because a missing bank record gives an empty account, which
            // has already returned. The row stores the chosen account and copies bankType and
            // realName from the record.
            st.add("withdrawals", m("withdrawalsPersonId", "t" + t.get("id"), "withdrawalsMoney", Store.str(amount),
                    "withdrawalsIncome", Store.str(amount), "withdrawalsType", type, "withdrawalsStatus", 1, "status", 1,
                    "withdrawalsCategory", 1, "withdrawalsCurrency", 1, "bankNum", account, "bankType", b.get("bankType"),
                    "realName", b.get("realName"), "createTime", Store.now(), "updateTime", Store.now()));
            return ok("提现申请已提交");
        });
    }

    /** The newest link-mic record of the user in that lesson (any user when userId is empty). */
    private static Map<String, Object> latestLink(Store st, String lessonTableId, String userId) {
        List<Map<String, Object>> l = st.where("linkInfos", "lessonTableId", lessonTableId);
        // Walks from the last element back, so the last matching record in where's order is
        // returned. An empty userId takes the last record of the lesson, whoever it belongs to.
        for (int i = l.size() - 1; i >= 0; i--) {
            if (userId.isEmpty() || userId.equals(str(l.get(i).get("userId")))) return linkAnswer(l.get(i), "成功");
        }
        // Reached when the lesson has no link record, or none for that user.
        return fail("暂无连麦信息");
    }
}
