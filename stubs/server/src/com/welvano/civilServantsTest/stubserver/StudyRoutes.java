/*
 * Stand-in for the app's backend (see README).
 * This file: question practice. Compulsory banks, past papers and mock exams hand out questions
 * and score handed-in answers against the stored answers; wrong answers go to the user's
 * wrong-question book, collections toggle, the platform wrong-question library and the search.
 */
package com.welvano.civilServantsTest.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.welvano.civilServantsTest.stubserver.StubServer.Req;

import static com.welvano.civilServantsTest.stubserver.Routes.fail;
import static com.welvano.civilServantsTest.stubserver.Routes.filter;
import static com.welvano.civilServantsTest.stubserver.Routes.noUser;
import static com.welvano.civilServantsTest.stubserver.Routes.ok;
import static com.welvano.civilServantsTest.stubserver.Routes.okData;
import static com.welvano.civilServantsTest.stubserver.Routes.sorted;
import static com.welvano.civilServantsTest.stubserver.Routes.with;
import static com.welvano.civilServantsTest.stubserver.Shapes.fill;
import static com.welvano.civilServantsTest.stubserver.Shapes.fillAll;
import static com.welvano.civilServantsTest.stubserver.Store.matches;
import static com.welvano.civilServantsTest.stubserver.Store.num;
import static com.welvano.civilServantsTest.stubserver.Store.page;
import static com.welvano.civilServantsTest.stubserver.Store.str;
import static com.welvano.civilServantsTest.stubserver.Store.strings;
import static com.welvano.civilServantsTest.stubserver.StubServer.m;

@SuppressWarnings("unchecked")
final class StudyRoutes {

    /** collectType of questions: mock exam, past paper, compulsory bank (courses use 1 and 2). */
    static final String COLLECT_MOCK = "3", COLLECT_PAST = "4", COLLECT_COMPULSORY = "5";

    private StudyRoutes() {
    }

    // ---- questions -------------------------------------------------------------------------

    static String norm(String answer) {
        String[] parts = answer.replace(" ", "").replace("，", ",").split(",");
        List<String> l = new ArrayList<>();
        for (String p : parts) if (!p.isEmpty()) l.add(p);
        if (l.size() == 1 && l.get(0).matches("[A-Z]{2,}")) l = new ArrayList<>(Arrays.asList(l.get(0).split("")));
        l.sort(null);
        return String.join(",", l);
    }

    static boolean objective(Map<String, Object> q) {
        return !"3".equals(str(q.get("quesType")));
    }

    static boolean isRight(Map<String, Object> q, String myAnswer) {
        return !myAnswer.trim().isEmpty() && norm(myAnswer).equals(norm(str(q.get("quesAnswer"))));
    }

    static List<Map<String, Object>> questions(Store st, Object ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : strings(ids)) {
            Map<String, Object> q = st.byId("questions", id);
            if (q != null) out.add(q);
        }
        return out;
    }

    /**
     * One question as the beans read it. myAnswer null = not answered (isRight 1);
     * collected = isCollect/collStatus 2.
     */
    static Map<String, Object> questionView(Map<String, Object> q, int sort, String myAnswer, boolean collected) {
        String qid = str(q.get("id"));
        List<Map<String, Object>> opts = new ArrayList<>();
        List<Map<String, Object>> raw = q.get("options") instanceof List ? (List<Map<String, Object>>) q.get("options") : new ArrayList<>();
        List<String> chosen = myAnswer == null ? new ArrayList<>() : Arrays.asList(norm(myAnswer).split(","));
        for (int i = 0; i < raw.size(); i++) {
            Map<String, Object> o = raw.get(i);
            String name = str(o.get("optionName"));
            opts.add(m("optionId", qid + "-" + (i + 1), "questionId", qid, "optionName", name,
                    "optionValue", o.get("optionValue"), "optionImg", o.get("optionImg"),
                    "imgType", str(o.get("optionImg")).isEmpty() ? 1 : 2, "checked", chosen.contains(name) ? 2 : 1));
        }
        int right = myAnswer == null || myAnswer.isEmpty() ? 1 : !objective(q) ? 2 : isRight(q, myAnswer) ? 2 : 3;
        return fill("Question", m("quesId", qid, "quesName", q.get("quesName"), "quesType", q.get("quesType"),
                "quesAnswer", q.get("quesAnswer"), "rightAnswer", q.get("quesAnswer"), "quesImg", q.get("quesImg"),
                "questionAnalysis", q.get("questionAnalysis"), "options", opts, "sort", sort,
                "myAnswer", myAnswer == null ? "" : myAnswer, "isRight", right, "analysisIsShow", 0,
                "isCollect", collected ? 2 : 1, "collStatus", collected ? 2 : 1));
    }

    static boolean collected(Store st, String userId, String type, String quesId) {
        return !userId.isEmpty() && !st.where("collects", "userId", userId, "collectType", type, "corrId", quesId).isEmpty();
    }

    static List<Map<String, Object>> views(Store st, List<Map<String, Object>> qs, Map<String, Object> answers,
                                           String userId, String collectType) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < qs.size(); i++) {
            Map<String, Object> q = qs.get(i);
            String id = str(q.get("id"));
            String my = answers != null && answers.containsKey(id) ? str(answers.get(id)) : null;
            out.add(questionView(q, i + 1, my, collected(st, userId, collectType, id)));
        }
        return out;
    }

    /** The handed-in answers of a JSON body: quesId -> myAnswer (answered questions only). */
    static Map<String, Object> handedIn(Req r) {
        Map<String, Object> out = new LinkedHashMap<>();
        Object l = r.json instanceof Map ? ((Map<String, Object>) r.json).get("quesList") : null;
        if (l instanceof List) {
            for (Object o : (List<Object>) l) {
                if (!(o instanceof Map)) continue;
                Map<String, Object> q = (Map<String, Object>) o;
                String my = str(q.get("myAnswer"));
                if (!my.trim().isEmpty()) out.put(str(q.get("quesId")), my);
            }
        }
        return out;
    }

    /** Files wrong answers in the wrong-question book and takes right ones out again. */
    static int book(Store st, String userId, String source, String relationId, String subId,
                    List<Map<String, Object>> qs, Map<String, Object> answers) {
        int right = 0;
        for (Map<String, Object> q : qs) {
            String id = str(q.get("id"));
            if (!answers.containsKey(id)) continue;
            String my = str(answers.get(id));
            if (!objective(q)) {
                right++;
                continue;
            }
            List<Map<String, Object>> old = st.where("errors", "userId", userId, "source", source, "relationId", relationId, "quesId", id);
            st.list("errors").removeAll(old);
            if (isRight(q, my)) {
                right++;
            } else {
                st.add("errors", m("userId", userId, "source", source, "relationId", relationId, "subId", subId,
                        "quesId", id, "quesType", q.get("quesType"), "myAnswer", my, "recDate", Store.now()));
            }
        }
        return right;
    }

    // ---- compulsory banks ----------------------------------------------------------------------

    static Map<String, Object> compulsoryView(Store st, Map<String, Object> bank, String userId) {
        String id = str(bank.get("id"));
        int count = 0;
        for (Map<String, Object> sub : st.where("compulsorySubs", "compulsoryId", id)) count += strings(sub.get("questionIds")).size();
        int done = 0, right = 0;
        List<String> users = new ArrayList<>();
        for (Map<String, Object> log : st.where("compulsoryLogs", "compulsoryId", id)) {
            if (!users.contains(str(log.get("userId")))) users.add(str(log.get("userId")));
            if (!str(log.get("userId")).equals(userId)) continue;
            for (Object v : ((Map<String, Object>) log.get("answers")).values()) {
                done++;
                if ("2".equals(str(v))) right++;
            }
        }
        return fill("Compulsory", with(bank, "questionCount", count, "haveExerciseCount", done,
                "haveExerciseUserCount", num(bank.get("haveExerciseUserCount")) + users.size(),
                "rightRate", done == 0 ? "" : String.format("%.2f", right * 100.0 / done)));
    }

    static Map<String, Object> subView(Store st, Map<String, Object> sub, String userId) {
        int done = 0;
        int users = 0;
        for (Map<String, Object> log : st.where("compulsoryLogs", "compulsorySubId", str(sub.get("id")))) {
            users++;
            if (str(log.get("userId")).equals(userId)) done = ((Map<String, Object>) log.get("answers")).size();
        }
        return fill("CompulsorySub", with(sub, "questionCount", strings(sub.get("questionIds")).size(),
                "haveExerciseCount", done, "haveExerciseUserCount", num(sub.get("haveExerciseUserCount")) + users,
                "compulsorySubStatus", 1));
    }

    // ---- past papers ---------------------------------------------------------------------------

    static Map<String, Object> pastLog(Store st, String userId, String pastId) {
        return userId.isEmpty() ? null : firstOf(st.where("pastLogs", "userId", userId, "pastId", pastId));
    }

    static Map<String, Object> firstOf(List<Map<String, Object>> l) {
        return l.isEmpty() ? null : l.get(0);
    }

    static Map<String, Object> pastDetail(Store st, Map<String, Object> past, String userId) {
        Map<String, Object> log = pastLog(st, userId, str(past.get("id")));
        List<Map<String, Object>> qs = questions(st, past.get("questionIds"));
        Map<String, Object> answers = log == null ? null : (Map<String, Object>) log.get("answers");
        return okData("quesList", views(st, qs, answers, userId, COLLECT_PAST),
                "isHistory", log == null ? "1" : "2",
                "ceQuestionPastUserLog", fill("PastLog", log),
                "ceQuestionPast", pastView(st, past, userId));
    }

    static Map<String, Object> pastView(Store st, Map<String, Object> past, String userId) {
        String id = str(past.get("id"));
        return fill("Past", with(past, "questionCount", strings(past.get("questionIds")).size(),
                "exerciseStatus", pastLog(st, userId, id) != null ? 1 : 2,
                "haveExerciseUserCount", num(past.get("haveExerciseUserCount")) + st.where("pastLogs", "pastId", id).size()));
    }

    // ---- mock exams ----------------------------------------------------------------------------

    static Map<String, Object> score(Store st, String mockId, String userId) {
        return userId.isEmpty() ? null : firstOf(st.where("mockScores", "mockId", mockId, "userId", userId));
    }

    static List<Map<String, Object>> ranking(Store st, String mockId) {
        List<Map<String, Object>> l = new ArrayList<>(st.where("mockScores", "mockId", mockId, "mockStatus", "2"));
        l.sort((a, b) -> {
            int c = Double.compare(num(b.get("score")), num(a.get("score")));
            return c != 0 ? c : str(a.get("answerDate")).compareTo(str(b.get("answerDate")));
        });
        return l;
    }

    static Map<String, Object> mockView(Store st, Map<String, Object> exam, String userId) {
        String id = str(exam.get("id"));
        Map<String, Object> sc = score(st, id, userId);
        boolean applied = !userId.isEmpty() && !st.where("mockApplies", "mockId", id, "userId", userId).isEmpty();
        String topNum = "";
        if (sc != null && "2".equals(str(sc.get("mockStatus")))) topNum = String.valueOf(ranking(st, id).indexOf(sc) + 1);
        boolean analysisBought = sc != null && "2".equals(str(sc.get("analysisBought")));
        boolean videoBought = !userId.isEmpty() && ShopRoutes.ownedLabel(st, userId, str(exam.get("videoRelationId"))) != null;
        return fill("MockExam", with(exam, "mockId", id, "userId", userId,
                "questionCount", strings(exam.get("questionIds")).size(),
                "examUserCount", num(exam.get("examUserCount")) + st.where("mockApplies", "mockId", id).size(),
                "haveExamUserCount", st.where("mockScores", "mockId", id).size(),
                "resitExamUserCount", st.where("mockScores", "mockId", id, "mockStatus", "3").size(),
                "userState", applied || sc != null ? 1 : 2,
                "mockStatus", sc == null ? "1" : str(sc.get("mockStatus")),
                "score", sc == null ? "" : str(sc.get("score")), "scoreId", sc == null ? "" : str(sc.get("id")),
                "answerDate", sc == null ? "" : str(sc.get("answerDate")), "whenStr", sc == null ? "" : str(sc.get("useTime")),
                "topNum", topNum,
                "buyStatus", num(exam.get("isQuestionAnalysis")) == 1 && !analysisBought ? "1" : "2",
                "buyVideoStatus", videoBought ? "2" : "1",
                "examStatus", Store.now().compareTo(str(exam.get("endTime"))) >= 0 ? 2 : 1));
    }

    // ---- routes --------------------------------------------------------------------------------

    static void register(StubServer s) {
        final Store st = s.store;

        s.on("v1/ce/ceQuestionCompulsory/page", r -> {
            List<Map<String, Object>> l = filter(sorted(st.list("compulsories"), "sort"), b ->
                    matches(b, "directionId", r.p("directionId")) && matches(b, "regionCode", r.p("regionCode"))
                            && matches(b, "bankYear", r.p("bankYear")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : page(l, r.i("pageNum", 1), r.i("pageSize", 10))) out.add(compulsoryView(st, b, r.p("userId")));
            return okData("ceQuestionCompulsoryList", out);
        });
        s.on("v1/ce/ceQuestionCompulsory/compulsorySub", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> sub : sorted(st.where("compulsorySubs", "compulsoryId", r.p("compulsoryId")), "sort")) {
                out.add(subView(st, sub, r.p("userId")));
            }
            return okData("ceQuestionCompulsorySubList", out);
        });
        s.on("v1/ce/ceQuestionCompulsory/info", r -> {
            Map<String, Object> bank = st.byId("compulsories", r.p("compulsoryId"));
            Map<String, Object> sub = st.byId("compulsorySubs", r.p("compulsorySubId"));
            if (bank == null || sub == null) return fail("题库不存在");
            return okData("quesList", views(st, questions(st, sub.get("questionIds")), null, "", COLLECT_COMPULSORY),
                    "ceQuestionCompulsory", compulsoryView(st, bank, ""));
        });
        s.on("v1/ce/ceQuestionCompulsory/compulsorySubmit", r -> {
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            if (u == null) return noUser();
            Map<String, Object> sub = st.byId("compulsorySubs", r.p("compulsorySubId"));
            if (sub == null) return fail("题库不存在");
            Map<String, Object> answers = handedIn(r);
            if (answers.isEmpty()) return fail("请至少作答一道题");
            List<Map<String, Object>> qs = questions(st, sub.get("questionIds"));
            String userId = str(u.get("id"));
            int right = book(st, userId, "compulsory", str(sub.get("compulsoryId")), str(sub.get("id")), qs, answers);
            Map<String, Object> log = firstOf(st.where("compulsoryLogs", "userId", userId, "compulsorySubId", str(sub.get("id"))));
            if (log == null) log = st.add("compulsoryLogs", m("userId", userId, "compulsoryId", sub.get("compulsoryId"),
                    "compulsorySubId", sub.get("id"), "answers", new LinkedHashMap<String, Object>()));
            Map<String, Object> marks = (Map<String, Object>) log.get("answers");
            for (Map<String, Object> q : qs) {
                String id = str(q.get("id"));
                if (answers.containsKey(id)) marks.put(id, !objective(q) || isRight(q, str(answers.get(id))) ? "2" : "3");
            }
            UserRoutes.points(st, u, UserRoutes.PRACTICE_POINTS, 2, "");
            Map<String, Object> ans = okData("quesList", views(st, qs, answers, userId, COLLECT_COMPULSORY), "isHistory", "2",
                    "ceQuestionPastUserLog", fill("PastLog", m("userId", userId, "pastId", sub.get("id"), "exerciseStatus", 1,
                            "totalQuestionCount", qs.size(), "totalRightQuestionCount", right, "answerDate", Store.now())),
                    "ceQuestionPast", fill("Past", m("id", sub.get("id"), "bankName", sub.get("compulsorySubName"),
                            "questionCount", qs.size())));
            ans.put("resultMsg", "交卷成功，答对" + right + "题");
            return ans;
        });

        s.on("v1/ce/ceQuestionPast/page", r -> {
            List<Map<String, Object>> l = filter(sorted(st.list("pastPapers"), "sort"), p ->
                    matches(p, "directionId", r.p("directionId")) && matches(p, "regionCode", r.p("regionCode"))
                            && matches(p, "bankYear", r.p("bankYear")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : page(l, r.i("pageNum", 1), r.i("pageSize", 10))) out.add(pastView(st, p, r.p("userId")));
            return okData("ceQuestionPastList", out);
        });
        s.on("v1/ce/ceQuestionPast/info", r -> {
            Map<String, Object> past = st.byId("pastPapers", r.p("pastId"));
            if (past == null) return fail("试卷不存在");
            return pastDetail(st, past, r.p("userId"));
        });
        s.on("v1/ce/ceQuestionPast/pastSubmit", r -> {
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            if (u == null) return noUser();
            Map<String, Object> past = st.byId("pastPapers", r.p("pastId"));
            if (past == null) return fail("试卷不存在");
            Map<String, Object> answers = handedIn(r);
            if (answers.isEmpty()) return fail("请至少作答一道题");
            String userId = str(u.get("id"));
            List<Map<String, Object>> qs = questions(st, past.get("questionIds"));
            int right = book(st, userId, "past", str(past.get("id")), "", qs, answers);
            Map<String, Object> log = pastLog(st, userId, str(past.get("id")));
            if (log == null) log = st.add("pastLogs", m("userId", userId, "pastId", past.get("id")));
            log.put("answers", answers);
            log.put("exerciseStatus", 1);
            log.put("totalQuestionCount", qs.size());
            log.put("totalRightQuestionCount", right);
            log.put("totalTime", r.p("duration"));
            log.put("answerDate", Store.now());
            UserRoutes.points(st, u, UserRoutes.PRACTICE_POINTS, 2, "");
            Map<String, Object> ans = pastDetail(st, past, userId);
            ans.put("resultMsg", "交卷成功，答对" + right + "题");
            return ans;
        });

        s.on("v1/ce/mockExam/getMockExamList", r -> {
            String now = Store.now();
            String type = r.p("type");
            List<Map<String, Object>> l = filter(newestFirstByStart(st.list("mockExams")), e ->
                    matches(e, "directionId", r.p("dirId")) && (
                            "1".equals(type) ? str(e.get("endTime")).compareTo(now) > 0
                                    : "2".equals(type) ? str(e.get("endTime")).compareTo(now) <= 0
                                    : !"3".equals(type) || !st.where("mockApplies", "mockId", str(e.get("id")), "userId", r.p("userId")).isEmpty()));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> e : page(l, r.i("pageNum", 1), r.i("pageSize", 10))) out.add(mockView(st, e, r.p("userId")));
            return okData("mockExamList", out);
        });
        s.on("v1/ce/mockExam/getMockExamVoById", r -> {
            Map<String, Object> e = st.byId("mockExams", r.p("id"));
            if (e == null) return fail("模考不存在");
            Map<String, Object> label = st.byId("labels", str(e.get("videoRelationId")));
            return okData("mockExamVo", mockView(st, e, r.p("userId")),
                    "productLabel", label == null ? fill("Label", null) : Routes.labelView(st, label));
        });
        s.on("v1/ce/mockExam/applyMockExam", r -> {
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            if (u == null) return noUser();
            Map<String, Object> e = st.byId("mockExams", r.p("mockExamId"));
            if (e == null) return fail("模考不存在");
            String userId = str(u.get("id"));
            if (!st.where("mockApplies", "mockId", str(e.get("id")), "userId", userId).isEmpty()) return fail("您已报名该模考");
            st.add("mockApplies", m("mockId", e.get("id"), "userId", userId, "recDate", Store.now()));
            List<Map<String, Object>> one = new ArrayList<>();
            one.add(mockView(st, e, userId));
            Map<String, Object> ans = okData("mockExamList", one);
            ans.put("resultMsg", "报名成功");
            return ans;
        });
        s.on("v1/ce/mockExam/getOptionList", r -> {
            Map<String, Object> e = st.byId("mockExams", r.p("id"));
            if (e == null) return fail("模考不存在");
            Map<String, Object> sc = score(st, str(e.get("id")), r.p("userId"));
            return okData("quesList", views(st, questions(st, e.get("questionIds")),
                    sc == null ? null : (Map<String, Object>) sc.get("answers"), r.p("userId"), COLLECT_MOCK));
        });
        s.on("v1/ce/mockExam/meSubmit", r -> {
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            if (u == null) return noUser();
            Map<String, Object> e = st.byId("mockExams", r.p("meId"));
            if (e == null) return fail("模考不存在");
            String userId = str(u.get("id"));
            String id = str(e.get("id"));
            if (st.where("mockApplies", "mockId", id, "userId", userId).isEmpty()) return fail("请先报名该模考");
            if (score(st, id, userId) != null) return fail("您已交过卷");
            if (Store.now().compareTo(str(e.get("startTime"))) < 0) return fail("模考尚未开始");
            Map<String, Object> answers = handedIn(r);
            List<Map<String, Object>> qs = questions(st, e.get("questionIds"));
            int right = book(st, userId, "mock", id, "", qs, answers);
            double score = qs.isEmpty() ? 0 : Math.round(right * 1000.0 / qs.size()) / 10.0;
            boolean late = Store.now().compareTo(str(e.get("endTime"))) >= 0 || "3".equals(r.p("testState"));
            st.add("mockScores", m("mockId", id, "userId", userId, "nickname", u.get("nickname"), "score", score,
                    "mockStatus", late ? "3" : "2", "answerDate", Store.now(), "useTime", r.p("useTime"), "answers", answers));
            UserRoutes.points(st, u, UserRoutes.PRACTICE_POINTS, 2, "");
            List<Map<String, Object>> one = new ArrayList<>();
            one.add(mockView(st, e, userId));
            Map<String, Object> ans = okData("mockExamList", one);
            ans.put("resultMsg", "交卷成功，得分" + Store.str(score));
            return ans;
        });
        s.on("v1/ce/mockExam/getTopList", r -> {
            List<Map<String, Object>> top = ranking(st, r.p("id"));
            int n = r.i("topRow", 100);
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = 0; i < top.size() && i < n; i++) {
                Map<String, Object> sc = top.get(i);
                Map<String, Object> u = UserRoutes.user(st, str(sc.get("userId")));
                out.add(fill("MockScore", with(sc, "topNum", String.valueOf(i + 1),
                        "nickname", u == null ? sc.get("nickname") : u.get("nickname"))));
            }
            return okData("topList", out);
        });
        s.on("v1/ce/mockExam/buyAnalysisByCore", r -> {
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            if (u == null) return noUser();
            Map<String, Object> e = st.byId("mockExams", r.p("id"));
            if (e == null) return fail("模考不存在");
            Map<String, Object> sc = score(st, str(e.get("id")), str(u.get("id")));
            if (sc == null) return fail("请先参加模考");
            if ("2".equals(str(sc.get("analysisBought")))) return fail("您已兑换过解析");
            double cost = num(e.get("questionAnalysisIntegral"));
            if (num(u.get("integral")) < cost) return fail("积分不足");
            UserRoutes.points(st, u, -cost, 1, str(e.get("id")));
            sc.put("analysisBought", "2");
            return ok("兑换成功");
        });

        // ---- platform wrong-question library, search ----
        s.on("v1/ce/questionPlatformError/getBookList", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : filter(sorted(st.list("books"), "sort"), b -> str(b.get("pid")).isEmpty()
                    && matches(b, "dirId", r.p("dirId")))) {
                int n = 0;
                for (Map<String, Object> c : st.where("books", "pid", str(b.get("id")))) n += strings(c.get("questionIds")).size();
                out.add(fill("Book", with(b, "errorCount", n)));
            }
            return okData("bookList", out);
        });
        s.on("v1/ce/questionPlatformError/getBookChapterList", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : sorted(st.where("books", "pid", r.p("dirId")), "sort")) {
                out.add(fill("Book", with(c, "errorCount", strings(c.get("questionIds")).size())));
            }
            return okData("chapterList", out);
        });
        s.on("v1/ce/questionPlatformError/getOptionList", r -> {
            Map<String, Object> c = st.byId("books", r.p("dirId"));
            if (c == null) return fail("章节不存在");
            return okData("quesList", views(st, questions(st, c.get("questionIds")), null, "", COLLECT_PAST));
        });
        s.on("v1/ce/ceQuestion/page", r -> {
            String word = r.p("questionName").trim();
            List<Map<String, Object>> hits = filter(st.list("questions"), q -> !word.isEmpty()
                    && (str(q.get("quesName")).contains(word) || str(q.get("questionAnalysis")).contains(word)));
            return okData("ceQuestionVoList", views(st, page(hits, r.i("pageNum", 1), r.i("pageSize", 10)), null, "", ""));
        });

        // ---- collections ----
        s.on("v1/gen/genUserCollect/userCollect", r -> {
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            if (u == null) return noUser();
            String type = r.p("collectType");
            if (type.isEmpty() || r.p("corrId").isEmpty()) return fail("收藏参数不完整");
            List<Map<String, Object>> old = st.where("collects", "userId", str(u.get("id")), "collectType", type, "corrId", r.p("corrId"));
            if (!old.isEmpty()) {
                st.list("collects").removeAll(old);
                return Routes.err("000001", "已取消收藏");
            }
            st.add("collects", m("userId", u.get("id"), "collectType", type, "corrId", r.p("corrId"),
                    "coorParentId", r.p("parentId"), "parentSubId", r.p("parentSubId"), "recDate", Store.now(),
                    "recUserId", u.get("id")));
            return ok("收藏成功");
        });
        s.on("v1/gen/genUserCollect/getCollectLabelList", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : Routes.newestFirst(st.where("collects", "userId", r.p("userId"),
                    "collectType", r.p("collectType")), "recDate")) {
                Map<String, Object> label = st.byId("labels", str(c.get("corrId")));
                if (label == null) continue;
                Map<String, Object> topic = st.byId("topics", str(label.get("topicsId")));
                Map<String, Object> tv = topic == null ? new LinkedHashMap<String, Object>() : Routes.topicView(st, topic);
                out.add(fill("CollectLabel", with(tv, "id", c.get("id"), "labelId", label.get("id"),
                        "lessonName", label.get("labelName"), "collectType", c.get("collectType"), "corrId", c.get("corrId"),
                        "recDate", c.get("recDate"), "userId", c.get("userId"), "topicsId", label.get("topicsId"),
                        "lessonPrice", Store.str(label.get("lessonPrice")), "topicsPrice", Store.str(tv.get("topicsPrice")))));
            }
            return okData("collectList", page(out, r.i("pageNum", 1), r.i("pageSize", 10)));
        });
        s.on("v1/gen/genUserCollect/getCollectList", r -> {
            Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> c : Routes.newestFirst(st.where("collects", "userId", r.p("userId"),
                    "collectType", r.p("collectType")), "recDate")) {
                String parent = str(c.get("coorParentId"));
                Map<String, Object> g = groups.get(parent);
                if (g == null) {
                    g = with(c, "collectParentName", parentName(st, str(c.get("collectType")), parent), "collectNum", 0);
                    groups.put(parent, g);
                }
                g.put("collectNum", num(g.get("collectNum")) + 1);
            }
            return okData("collectList", fillAll("CollectGroup", page(new ArrayList<>(groups.values()),
                    r.i("pageNum", 1), r.i("pageSize", 10))));
        });
        s.on("v1/gen/genUserCollect/getCollectQuestionList", r -> {
            List<Map<String, Object>> qs = new ArrayList<>();
            for (Map<String, Object> c : st.where("collects", "userId", r.p("userId"), "collectType", r.p("collectType"),
                    "coorParentId", r.p("linkId"))) {
                Map<String, Object> q = st.byId("questions", str(c.get("corrId")));
                if (q != null) qs.add(q);
            }
            return okData("quesList", views(st, page(qs, r.i("pageNum", 1), r.i("pageSize", 10)), null,
                    r.p("userId"), r.p("collectType")));
        });

        // ---- wrong-question book ----
        s.on("v1/ce/ceQuestionUserError/page", r -> {
            Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
            boolean byType = "3".equals(r.p("examType"));
            String source = "2".equals(r.p("examType")) ? "compulsory" : "past";
            for (Map<String, Object> e : st.where("errors", "userId", r.p("userId"))) {
                if (!byType && !source.equals(str(e.get("source")))) continue;
                String key = byType ? "type-" + str(e.get("quesType")) : str(e.get("relationId"));
                Map<String, Object> g = groups.get(key);
                if (g == null) {
                    String name = byType ? typeName(str(e.get("quesType")))
                            : parentName(st, "compulsory".equals(source) ? COLLECT_COMPULSORY : COLLECT_PAST, key);
                    g = m("bankName", name, "relationId", key, "errorCount", 0);
                    groups.put(key, g);
                }
                g.put("errorCount", num(g.get("errorCount")) + 1);
            }
            return okData("userErrorVoList", fillAll("ErrorGroup", page(new ArrayList<>(groups.values()),
                    r.i("pageNum", 1), r.i("pageSize", 10))));
        });
        s.on("v1/ce/ceQuestionUserError/compulsoryUserErrorPage", r -> {
            Map<String, Map<String, Object>> banks = new LinkedHashMap<>();
            for (Map<String, Object> e : st.where("errors", "userId", r.p("userId"), "source", "compulsory")) {
                String bankId = str(e.get("relationId"));
                Map<String, Object> g = banks.get(bankId);
                if (g == null) {
                    g = m("bankName", parentName(st, COLLECT_COMPULSORY, bankId), "relationId", bankId,
                            "subs", new LinkedHashMap<String, Map<String, Object>>());
                    banks.put(bankId, g);
                }
                Map<String, Map<String, Object>> subs = (Map<String, Map<String, Object>>) g.get("subs");
                String subId = str(e.get("subId"));
                Map<String, Object> sub = subs.get(subId);
                if (sub == null) {
                    Map<String, Object> subRec = st.byId("compulsorySubs", subId);
                    sub = m("bankName", subRec == null ? "" : subRec.get("compulsorySubName"), "compulsoryId", bankId,
                            "compulsorySubId", subId, "errorCount", 0);
                    subs.put(subId, sub);
                }
                sub.put("errorCount", num(sub.get("errorCount")) + 1);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : banks.values()) {
                out.add(with(g, "userCompulsorySubErrorVoList",
                        new ArrayList<>(((Map<String, Map<String, Object>>) g.get("subs")).values())));
            }
            return okData("compulsoryErrorVoList", fillAll("CompulsoryErrorGroup", page(out, r.i("pageNum", 1), r.i("pageSize", 10))));
        });
        s.on("v1/ce/ceQuestionUserError/detail", r -> {
            String rel = r.p("relationId");
            String sub = r.p("compulsoryId");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> e : st.where("errors", "userId", r.p("userId"))) {
                boolean hit = !sub.isEmpty() ? "compulsory".equals(str(e.get("source"))) && sub.equals(str(e.get("subId")))
                        : rel.startsWith("type-") ? rel.equals("type-" + str(e.get("quesType")))
                        : rel.equals(str(e.get("relationId")));
                Map<String, Object> q = hit ? st.byId("questions", str(e.get("quesId"))) : null;
                if (q != null) out.add(questionView(q, out.size() + 1, str(e.get("myAnswer")), false));
            }
            return okData("userErrorQuestionsVoList", out);
        });
    }

    private static List<Map<String, Object>> newestFirstByStart(List<Map<String, Object>> l) {
        return Routes.newestFirst(l, "startTime");
    }

    static String typeName(String quesType) {
        return "1".equals(quesType) ? "单项选择题" : "2".equals(quesType) ? "多项选择题" : "简答题";
    }

    /** Name of what a collected or wrong question belongs to (paper, bank or mock exam). */
    static String parentName(Store st, String collectType, String parentId) {
        Map<String, Object> p = COLLECT_MOCK.equals(collectType) ? st.byId("mockExams", parentId)
                : COLLECT_COMPULSORY.equals(collectType) ? st.byId("compulsories", parentId)
                : st.byId("pastPapers", parentId);
        if (p == null) return "其他";
        return str(p.get(COLLECT_MOCK.equals(collectType) ? "examName" : "bankName"));
    }
}
