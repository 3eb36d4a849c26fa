/*
 * Stand-in for the app's backend (see README).
 * This file: the answer helpers and the read-mostly content paths (start page, home tab, news,
 * agreements, regions, exam directions, courses and lessons).
 */
package com.welvano.civilServantsTest.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.welvano.civilServantsTest.stubserver.Shapes.fill;
import static com.welvano.civilServantsTest.stubserver.Shapes.fillAll;
import static com.welvano.civilServantsTest.stubserver.Store.matches;
import static com.welvano.civilServantsTest.stubserver.Store.page;
import static com.welvano.civilServantsTest.stubserver.Store.str;
import static com.welvano.civilServantsTest.stubserver.StubServer.m;

/**
 * Static helpers shared by the route files (answer builders, list helpers, course views), plus the
 * content and course handlers.
 */
final class Routes {

    /**
     * The success code every handler puts in resultCode; FAIL and NO_USER below are the two
     * failure codes.
     */
    static final String OK = "000000";
    /** Code of a broken rule (wrong code, not enough money, ...); resultMsg says which. */
    static final String FAIL = "100001";
    /** Code when the user id names no user. */
    static final String NO_USER = "100002";

    private Routes() {
    }

    /**
     * The groups are attached in this order, and each one captures the same server store.
     */
    static void register(StubServer s) {
        content(s);
        courses(s);
        UserRoutes.register(s);
        StudyRoutes.register(s);
        ShopRoutes.register(s);
        LiveRoutes.register(s);
    }

    // ---- answers -------------------------------------------------------------------------

    static Map<String, Object> ok(String msg) {
        return m("resultCode", OK, "resultMsg", msg);
    }

    /** {"resultCode":"000000","resultMsg":"成功","data":{k:v,...}} */
    static Map<String, Object> okData(Object... kv) {
        // Starts from ok, then adds a data map that m builds from alternating keys and values.
        Map<String, Object> r = ok("成功");
        r.put("data", m(kv));
        return r;
    }

    static Map<String, Object> err(String code, String msg) {
        return m("resultCode", code, "resultMsg", msg);
    }

    static Map<String, Object> fail(String msg) {
        // Every rule failure shares the FAIL code; only the message tells them apart.
        return err(FAIL, msg);
    }

    static Map<String, Object> noUser() {
        return err(NO_USER, "用户不存在，请重新登录");
    }

    // ---- small list helpers ----------------------------------------------------------------

    static List<Map<String, Object>> sorted(List<Map<String, Object>> l, final String field) {
        // Sorts a copy in ascending order of the field read as a number through Store.num; the
        // input list keeps its order.
        List<Map<String, Object>> out = new ArrayList<>(l);
        out.sort(Comparator.comparingDouble(r -> Store.num(r.get(field))));
        return out;
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l, final String dateField) {
        List<Map<String, Object>> out = new ArrayList<>(l);
        // Descending text order of the date field, which puts the latest date first while date
        // strings share one fixed-width layout.
        out.sort((a, b) -> str(b.get(dateField)).compareTo(str(a.get(dateField))));
        return out;
    }

    static List<Map<String, Object>> filter(List<Map<String, Object>> l, java.util.function.Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Always returns a new list, even when every record passes, so callers can change the
        // result without touching the input.
        for (Map<String, Object> r : l) if (p.test(r)) out.add(r);
        return out;
    }

    /** A copy of the record with extra fields laid over it (records themselves stay as stored). */
    static Map<String, Object> with(Map<String, Object> rec, Object... kv) {
        // A null record gives a map of only the extra fields. The copy is a LinkedHashMap, so
        // stored keys keep their order and an overridden key keeps its old position.
        Map<String, Object> out = new LinkedHashMap<>(rec == null ? new LinkedHashMap<String, Object>() : rec);
        // Pairs are read two at a time, and a trailing key with no value is dropped; for example,
        // (a, 1, b) sets only a.
        for (int i = 0; i + 1 < kv.length; i += 2) out.put(String.valueOf(kv[i]), kv[i + 1]);
        return out;
    }

    // ---- courses: labels, lesson tables, teachers ------------------------------------------

    static Map<String, Object> teacherOf(Store st, String teacherId) {
        // The value is tried as a teacher id first and only then as a user id, so a value that is
        // both resolves to the teacher with that id.
        Map<String, Object> t = st.byId("teachers", teacherId);
        return t != null ? t : st.find("teachers", "userId", teacherId);
    }

    static List<Map<String, Object>> teachersOfLabel(Store st, Map<String, Object> label) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Keeps the order of the label's teacherIds and skips any id that has no teacher record.
        for (String id : Store.strings(label.get("teacherIds"))) {
            Map<String, Object> t = st.byId("teachers", id);
            if (t != null) out.add(t);
        }
        return out;
    }

    /** A label (course) as the beans read it: buy count includes what users bought here. */
    static Map<String, Object> labelView(Store st, Map<String, Object> label) {
        // bought counts the userLabels rows for this label. For example, a stored lessonBuyCount
        // of 10 and 3 rows give 13, and lessonId repeats the label id under that name.
        int bought = st.where("userLabels", "labelId", str(label.get("id"))).size();
        return fill("Label", with(label, "lessonBuyCount", Store.num(label.get("lessonBuyCount")) + bought,
                "lessonId", str(label.get("id"))));
    }

    /** A lesson table (one class of a course) with its teacher and course code filled in. */
    static Map<String, Object> tableView(Store st, Map<String, Object> table) {
        // A missing teacher or label leaves its fields as empty strings instead of failing the
        // view.
        Map<String, Object> t = teacherOf(st, str(table.get("teacherId")));
        Map<String, Object> label = st.byId("labels", str(table.get("labelId")));
        return fill("LessonTable", with(table,
                "realName", t == null ? "" : str(t.get("realName")),
                "teacherPhoto", t == null ? "" : str(t.get("teacherPhoto")),
                "labelCode", label == null ? "" : str(label.get("labelCode")),
                "lessonName", label == null ? "" : str(label.get("labelName")),
                "lessonId", str(table.get("labelId"))));
    }

    static List<Map<String, Object>> tablesOf(Store st, String labelId) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Tables of the label in ascending sort order, each turned into a view.
        for (Map<String, Object> t : sorted(st.where("lessonTables", "labelId", labelId), "sort")) out.add(tableView(st, t));
        return out;
    }

    static Map<String, Object> topicView(Store st, Map<String, Object> topic) {
        int buy = 0;
        List<Map<String, Object>> teachers = new ArrayList<>();
        // buyCount sums each label's count as labelView computes it, cut to int per label.
        // Teachers are merged without duplicates by map equality; for example, labels taught by
        // T1, T2 and by T2 give T1, T2.
        for (Map<String, Object> l : st.where("labels", "topicsId", str(topic.get("id")))) {
            buy += (int) Store.num(labelView(st, l).get("lessonBuyCount"));
            for (Map<String, Object> t : teachersOfLabel(st, l)) if (!teachers.contains(t)) teachers.add(t);
        }
        return fill("Topic", with(topic, "buyCount", buy, "teacherVoList", teachers));
    }

    private static void courses(StubServer s) {
        final Store st = s.store;
        s.on("v1/ce/ceProductTopics/page", r -> {
            List<Map<String, Object>> l = filter(sorted(st.list("topics"), "sort"), t ->
                    matches(t, "directionId", r.p("directionId")) && matches(t, "regionCode", r.p("regionCode"))
                            && matches(t, "topicsType", r.p("topicsType")));
            List<Map<String, Object>> out = new ArrayList<>();
            // Paging runs before topicView, so only the topics on this page have their labels and
            // teachers gathered.
            for (Map<String, Object> t : page(l, r.i("pageNum", 1), r.i("pageSize", 10))) out.add(topicView(st, t));
            return okData("ceProductTopicsList", out);
        });
        s.on("v1/ce/ceProductLabel/selectLabelsByTopicsId", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : sorted(st.where("labels", "topicsId", r.p("topicsId")), "sort")) out.add(labelView(st, l));
            return okData("ceProductLabelList", out);
        });
        s.on("v1/ce/ceProductLabel/lessonInfo", r -> {
            String labelId = r.p("labelId");
            // A labelId carrying "&" and more is cut at the first "&"; for example, "12&x" becomes
            // "12".
            if (labelId.contains("&")) labelId = labelId.substring(0, labelId.indexOf('&'));
            Map<String, Object> label = st.byId("labels", labelId);
            if (label == null) return fail("课程不存在");
            String userId = r.p("userId");
            // Ownership and collect state are looked up only when a userId is given.
            Map<String, Object> own = userId.isEmpty() ? null : ShopRoutes.ownedLabel(st, userId, labelId);
            // A collect counts only when its collectType is not 3, 4 or 5.
            boolean collected = !userId.isEmpty() && !filter(st.where("collects", "userId", userId, "corrId", labelId),
                    c -> !"3".equals(str(c.get("collectType"))) && !"4".equals(str(c.get("collectType")))
                            && !"5".equals(str(c.get("collectType")))).isEmpty();
            List<Map<String, Object>> related = new ArrayList<>();
            for (Map<String, Object> l : st.where("labels", "topicsId", str(label.get("topicsId")))) {
                // Labels are compared by reference, not by id, to leave the opened label out of
                // its topic's related list.
                if (l != label) related.add(labelView(st, l));
            }
            Map<String, Object> gb = st.find("groupbuys", "labelId", labelId);
            // An empty map is used when no group-buy record exists, so the field reads below need
            // no null check.
            if (gb == null) gb = m();
            List<Map<String, Object>> groups = ShopRoutes.openGroups(st, labelId);
            // isCollect and isBuy both use 2 for yes and 1 for no; groupbuyCount is the number of
            // open groups listed.
            return okData(
                    "ceGroupbuyInfoList", groups,
                    "ceProductLabel", labelView(st, label),
                    "ceProductLabelAttachList", fillAll("Attach", st.where("attachments", "labelId", labelId)),
                    "ceProductLabelEvaluateList", fillAll("Evaluate", newestFirst(st.where("evaluations", "labelId", labelId), "recDate")),
                    "ceProductLabelLessonTableList", tablesOf(st, labelId),
                    "ceProductLabelList", related,
                    "ceTeacherVoList", fillAll("Teacher", teachersOfLabel(st, label)),
                    "groupbuyCount", groups.size(), "groupbuyId", str(gb.get("id")),
                    "groupbuyNum", Math.round(Store.num(gb.get("groupbuyNum"))), "groupbuyPrice", Store.num(gb.get("groupbuyPrice")),
                    "isCollect", collected ? 2 : 1,
                    "isBuy", own != null ? 2 : 1,
                    "ceUserLabelId", own == null ? "" : str(own.get("id")));
        });
        s.on("v1/ce/ceProductLabel/evaluate/page", r -> okData("ceProductLabelEvaluateVoList", fillAll("Evaluate",
                page(newestFirst(st.where("evaluations", "labelId", r.p("labelId")), "recDate"), r.i("pageNum", 1), r.i("pageSize", 10)))));
        s.on("v1/ce/ceProductLabel/lessonTableInfo", r -> {
            Map<String, Object> t = st.byId("lessonTables", r.p("tableId"));
            if (t == null) return fail("课时不存在");
            return okData("ceProductLabelLessonTable", tableView(st, t));
        });
        s.on("v1/ce/ceOpenLesson/page", r -> okData("ceOpenLessonList", fillAll("OpenLesson",
                page(filter(sorted(st.list("openLessons"), "sort"), o -> matches(o, "directionId", r.p("directionId"))
                        && matches(o, "regionCode", r.p("regionCode"))), r.i("pageNum", 1), r.i("pageSize", 10)))));
        s.on("v1/ce/ceOpenLesson/detail", r -> {
            Map<String, Object> o = st.byId("openLessons", r.p("openLessonId"));
            if (o == null) return fail("公开课不存在");
            Map<String, Object> label = st.byId("labels", str(o.get("labelId")));
            if (label == null) return fail("公开课不存在");
            // The stored record itself is changed, and only after both lookups succeed, so a
            // failed request does not raise the audition count.
            o.put("lessonAuditionCount", Store.num(o.get("lessonAuditionCount")) + 1);
            return okData("ceOpenLesson", fill("OpenLesson", o), "ceProductLabel", labelView(st, label),
                    "ceProductLabelLessonTableList", tablesOf(st, str(label.get("id"))));
        });
    }

    // ---- content ----------------------------------------------------------------------------

    private static void content(StubServer s) {
        final Store st = s.store;
        // Start pages in ascending sort order whose type matches the type parameter, then paged.
        s.on("v1/gen/startPage/getList", r -> okData("pageList", fillAll("StartPage", page(filter(
                sorted(st.list("startPages"), "sort"), p -> matches(p, "startPageType", r.p("type"))),
                r.i("pageNum", 1), r.i("pageSize", 10)))));
        s.on("v1/gen/genBanner/page", r -> okData("genBannerList", fillAll("Banner", page(filter(
                sorted(st.list("banners"), "sort"), b -> matches(b, "directionId", r.p("directionId"))
                        && matches(b, "regionCode", r.p("regionCode"))), r.i("pageNum", 1), r.i("pageSize", 10)))));
        s.on("v1/gen/genShortcutEntrance/page", r -> okData("genShortcutEntranceList", fillAll("Shortcut",
                page(sorted(st.list("shortcuts"), "sort"), r.i("pageNum", 1), r.i("pageSize", 10)))));
        s.on("v1/ce/ceExamStrategy/page", r -> okData("ceExamStrategyList", fillAll("Strategy", page(filter(
                sorted(st.list("strategies"), "sort"), x -> matches(x, "directionId", r.p("directionId"))),
                r.i("pageNum", 1), r.i("pageSize", 10)))));
        s.on("v1/ce/ceExamStrategy/detail", r -> {
            Map<String, Object> x = st.byId("strategies", r.p("id"));
            if (x == null) return fail("备考攻略不存在");
            // The browse count of the stored record grows by one on each successful detail
            // request, as the news detail below does.
            x.put("browseCount", Store.num(x.get("browseCount")) + 1);
            return okData("ceExamStrategy", fill("Strategy", x));
        });
        s.on("v1/gen/genHomePopupWindows/getPopList", r -> {
            String now = Store.now();
            // A popup is kept when its start text is empty or orders at or before now, and its end
            // text is empty or orders at or after now. An empty bound leaves that side open.
            return okData("popList", fillAll("Popup", page(filter(st.list("popups"), p ->
                    (str(p.get("windowsStartTime")).isEmpty() || str(p.get("windowsStartTime")).compareTo(now) <= 0)
                            && (str(p.get("windowsEndTime")).isEmpty() || str(p.get("windowsEndTime")).compareTo(now) >= 0)),
                    r.i("pageNum", 1), r.i("pageSize", 10))));
        });
        s.on("v1/gen/genCommonParam/agreement", r -> {
            Map<String, Object> a = st.find("agreements", "agreementType", r.p("agreementType"));
            if (a == null) return fail("协议不存在");
            return okData("genAgreement", fill("Agreement", a));
        });
        s.on("v1/gen/genNews/detail", r -> {
            Map<String, Object> n = st.byId("news", r.p("id"));
            if (n == null) return fail("资讯不存在");
            n.put("browseCount", Store.num(n.get("browseCount")) + 1);
            return okData("genNews", fill("GenNews", n));
        });
        // This path reads its page number from "page", not from "pageNum" like the others.
        s.on("memShopBanner/getNewsList", r -> okData("genNewsList", fillAll("NewsItem",
                page(newestFirst(st.list("news"), "newsTime"), r.i("page", 1), r.i("pageSize", 10)))));
        s.on("v1/ce/ceRegion/getList", r -> {
            String parent = r.p("regionCode");
            // With no regionCode, the top-level regions are returned: those whose parent code is
            // empty or "0". Otherwise the children of the given code are returned.
            return okData("ceRegionList", fillAll("Region", filter(st.list("regions"), g -> parent.isEmpty()
                    ? str(g.get("regionParentCode")).isEmpty() || "0".equals(str(g.get("regionParentCode")))
                    : parent.equals(str(g.get("regionParentCode"))))));
        });
        s.on("v1/ce/ceExamDirection/getList", r -> {
            // A missing directionId means the root list, pid "0". Each direction is sent as a copy
            // marked checked 2, in ascending numeric id order.
            String pid = r.p("directionId").isEmpty() ? "0" : r.p("directionId");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> d : sorted(st.where("directions", "pid", pid), "id")) l.add(with(d, "checked", 2));
            return okData("ceExamDirectionList", fillAll("Direction", l));
        });
        s.on("v1/ce/ceUser/getHotLineInfo", r -> okData("hotLine", fill("HotLine", st.one("hotLine"))));
        s.on("v1/gen/genCommonParam/share/iconAddress", r -> okData("shareIconAddress", str(st.data.get("shareIconAddress"))));
        // The customer-service account is an account of the IM service, which keeps it (JMessage stand-in).
        Map<String, Object> desk = st.one("customerService");
        // desk is fetched once at registration, and each request reads jgUserName from that same
        // map.
        s.on("v1/ce/ceUser/getFreeCustomer", r -> okData("jgUserName", str(desk.get("jgUserName"))));
        s.on("v1/ce/pushRecord/getMsgList", r -> okData("pushRecordList", fillAll("PushRecord",
                page(newestFirst(st.list("pushRecords"), "pushDate"), r.i("pageNum", 1), r.i("pageSize", 10)))));
        s.on("memShop/SerachCity", r -> {
            List<Map<String, Object>> cities = new ArrayList<>();
            // Searches the level-2 regions whose name contains cityString and reshapes each one
            // into a city entry, with its region id as sort.
            for (Map<String, Object> g : st.where("regions", "regionLevel", "2")) {
                if (str(g.get("regionName")).contains(r.p("cityString"))) {
                    cities.add(m("cityCode", g.get("regionCode"), "cityName", g.get("regionName"), "sort", g.get("id")));
                }
            }
            // hotCityList is the first four matches, taken as page 1 with a size of 4.
            return okData("cityList", fillAll("City", cities), "hotCityList", fillAll("City", page(cities, 1, 4)));
        });
    }

    static String regionName(Store st, String code) {
        // An empty code is not looked up; an empty or unknown code gives an empty name.
        Map<String, Object> g = code.isEmpty() ? null : st.find("regions", "regionCode", code);
        return g == null ? "" : str(g.get("regionName"));
    }
}
