/*
 * Stand-in for the app's backend (see README).
 * This file: orders and payment, the shipping traces an order keeps, group buys, coupons, owned
 * courses, the points shop.
 * Paying by balance needs the payment password and enough money (a new user's wallet starts empty);
 * paying through WeChat or Alipay, with or without a part from the balance, only hands out the
 * request for that app, so the order stays unpaid. A paid group order starts its group or joins
 * one; when the group is full its orders are done and the course is given.
 */
package com.welvano.civilServantsTest.stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.welvano.civilServantsTest.stubserver.Routes.OK;
import static com.welvano.civilServantsTest.stubserver.Routes.fail;
import static com.welvano.civilServantsTest.stubserver.Routes.filter;
import static com.welvano.civilServantsTest.stubserver.Routes.newestFirst;
import static com.welvano.civilServantsTest.stubserver.Routes.noUser;
import static com.welvano.civilServantsTest.stubserver.Routes.ok;
import static com.welvano.civilServantsTest.stubserver.Routes.okData;
import static com.welvano.civilServantsTest.stubserver.Routes.with;
import static com.welvano.civilServantsTest.stubserver.Shapes.fill;
import static com.welvano.civilServantsTest.stubserver.Shapes.fillAll;
import static com.welvano.civilServantsTest.stubserver.Store.num;
import static com.welvano.civilServantsTest.stubserver.Store.page;
import static com.welvano.civilServantsTest.stubserver.Store.str;
import static com.welvano.civilServantsTest.stubserver.StubServer.m;

final class ShopRoutes {

    /** Order states as the order list shows them. */
    static final String UNPAID = "1", PAID = "2", SENT = "3", TO_REVIEW = "4", DONE = "5", CANCELLED = "0", GROUPING = "9";

    private ShopRoutes() {
    }

    static Map<String, Object> ownedLabel(Store st, String userId, String labelId) {
        if (userId.isEmpty() || labelId.isEmpty()) return null;
        return StudyRoutes.firstOf(st.where("userLabels", "userId", userId, "labelId", labelId));
    }

    static Map<String, Object> userLabelView(Store st, Map<String, Object> ul) {
        Map<String, Object> label = st.byId("labels", str(ul.get("labelId")));
        if (label == null) label = m();
        return fill("UserLabel", with(ul, "labelImg", label.get("extend3"), "labelTitle", label.get("extend2"),
                "typeStr", label.get("labelName"), "labelCode", label.get("labelCode"),
                "labelMsgCode", label.get("labelMsgCode"), "teacherQrcode", label.get("teacherQrcode"),
                "lessonTableType", label.get("lessonType"), "pullFlv", label.get("pullFlv"),
                "pullM3u8", label.get("pullM3u8"), "pullRtmp", label.get("pullRtmp"), "pushUrl", label.get("pushUrl")));
    }

    /** Gives the user the course once its order is paid (or free). */
    static void grant(Store st, Map<String, Object> order) {
        String userId = str(order.get("userId"));
        String labelId = str(order.get("commonId"));
        if (ownedLabel(st, userId, labelId) != null) return;
        Map<String, Object> label = st.byId("labels", labelId);
        String until = Store.fmt(new Date(System.currentTimeMillis() + 365L * 86400000L)).substring(0, 10);
        st.add("userLabels", m("userId", userId, "labelId", labelId, "orderId", order.get("id"), "isEffect", 2,
                "isGift", 0, "labelStatus", "1", "labelRecStatus", "Y", "validityDate", until, "studyProgress", 0,
                "productPrice", label == null ? 0 : label.get("lessonPrice"), "recDate", Store.now()));
        Map<String, Object> u = UserRoutes.user(st, userId);
        if (u != null && num(order.get("orderCost")) > 0) UserRoutes.points(st, u, Math.floor(num(order.get("orderCost")) / 10), 4, str(order.get("id")));
    }

    static Map<String, Object> orderView(Store st, Map<String, Object> o) {
        Map<String, Object> uc = str(o.get("userCoupon")).isEmpty() ? null : st.byId("userCoupons", str(o.get("userCoupon")));
        return fill("Order", with(o, "ceUserCoupon", uc,
                "ceGroupbuyUserVoList", st.where("groupbuyUsers", "groupbuyInfoId", str(o.get("groupbuyInfoId")))));
    }

    /** The open groups of a course's group buy, as course details lists them. */
    static List<Map<String, Object>> openGroups(Store st, String labelId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : st.where("groupbuyInfos", "relationId", labelId)) {
            if (joinable(st, g, "") == null) out.add(fill("GroupInfo", with(g, "buyerSum",
                    st.where("groupbuyUsers", "groupbuyInfoId", str(g.get("id"))).size())));
        }
        return out;
    }

    /** Null when the user may join the group (open, not past its end, not yet a member), else the answer. */
    static Map<String, Object> joinable(Store st, Map<String, Object> group, String userId) {
        if (group == null || !"1".equals(str(group.get("state"))) || str(group.get("endDate")).compareTo(Store.now()) <= 0) {
            return fail("该拼团已结束");
        }
        if (!st.where("groupbuyUsers", "groupbuyInfoId", str(group.get("id")), "userId", userId).isEmpty()) return fail("您已参加该拼团");
        return null;
    }

    /** A paid group order starts its group or joins the one it names; a full group's orders are done. */
    static void joinGroup(Store st, Map<String, Object> o) {
        Map<String, Object> u = UserRoutes.user(st, str(o.get("userId")));
        Map<String, Object> group = st.byId("groupbuyInfos", str(o.get("groupbuyInfoId")));
        if (group == null) {
            Map<String, Object> gb = st.byId("groupbuys", str(o.get("groupbuyId")));
            group = st.add("groupbuyInfos", m("groupbuyId", gb.get("id"), "relationId", o.get("commonId"),
                    "userId", u.get("id"), "nickname", u.get("nickname"), "photoUrl", u.get("photoUrl"),
                    "buyLessonName", o.get("commonTitle"), "groupbuyNum", gb.get("groupbuyNum"), "state", "1", "groupId", "",
                    "createDate", Store.now(), "endDate", Store.fmt(new Date(System.currentTimeMillis() + (long) num(gb.get("validHours")) * 3600000L))));
            o.put("groupbuyInfoId", group.get("id"));
        }
        st.add("groupbuyUsers", m("groupbuyInfoId", group.get("id"), "labelId", o.get("commonId"), "orderId", o.get("id"),
                "userId", u.get("id"), "photoUrl", u.get("photoUrl"), "userType", str(group.get("userId")).equals(str(u.get("id"))) ? 1 : 2,
                "userState", 1, "createDate", Store.now()));
        List<Map<String, Object>> members = st.where("groupbuyUsers", "groupbuyInfoId", str(group.get("id")));
        o.put("orderStatus", GROUPING);
        if (members.size() < num(group.get("groupbuyNum"))) return;
        group.put("state", "2");
        for (Map<String, Object> member : members) {
            Map<String, Object> mo = st.byId("orders", str(member.get("orderId")));
            if (mo == null) continue;
            mo.put("orderStatus", DONE);
            grant(st, mo);
        }
    }

    /** The coupon of the user with this coupon id that may pay for the order; null if none. */
    static Map<String, Object> usableCoupon(Store st, Map<String, Object> order, Map<String, Object> uc) {
        if (uc == null || !"1".equals(str(uc.get("couponStatus")))) return null;
        if (str(uc.get("validEndDate")).compareTo(Store.now()) < 0) return null;
        if (num(uc.get("minMoney")) > num(order.get("orderCost"))) return null;
        if ("2".equals(str(uc.get("couponType"))) && !str(uc.get("labelId")).equals(str(order.get("commonId")))) return null;
        return uc;
    }

    static void markPaid(Store st, Map<String, Object> o, String payType) {
        o.put("orderStatus", PAID);
        o.put("payState", "2");
        o.put("payType", payType);
        o.put("payDate", Store.now());
        if ("2".equals(str(o.get("orderType")))) joinGroup(st, o);
        else grant(st, o);
    }

    /** Checks that the order can be paid by this user now; null when it can, else the answer. */
    static Map<String, Object> payable(Store st, Map<String, Object> o, Map<String, Object> u) {
        if (u == null) return noUser();
        if (o == null || !str(o.get("userId")).equals(str(u.get("id")))) return fail("订单不存在");
        if (!UNPAID.equals(str(o.get("orderStatus")))) return fail("订单不是待支付状态");
        if (!str(o.get("groupbuyInfoId")).isEmpty()) return joinable(st, st.byId("groupbuyInfos", str(o.get("groupbuyInfoId"))), str(u.get("id")));
        return null;
    }

    /** Pays the whole amount from the wallet; null when paid, else the error answer. */
    static Map<String, Object> payByBalance(Store st, Map<String, Object> o, Map<String, Object> u, String pwd, double due, int consumeType) {
        Map<String, Object> bad = UserRoutes.checkPayPwd(u, pwd);
        if (bad != null) return bad;
        if (num(u.get("money")) < due) return fail("余额不足");
        if (due > 0) UserRoutes.money(st, u, -due, consumeType);
        o.put("cashPay", Store.str(due));
        markPaid(st, o, "3");
        return null;
    }

    /**
     * The app id, partner id, merchant id and sign are fixed texts here, and the prepay id is
     * built from the order id. A real backend's WeChat Pay app request carries ids issued by
     * WeChat and a signature over the fields, so the WeChat SDK cannot complete a payment with
     * this one.
     */
    static Map<String, Object> wxRequest(Store st, Map<String, Object> o) {
        return fill("WxPay", m("appid", "wx-stand-in", "partnerid", "stand-in", "mchId", "stand-in",
                "prepayid", "prepay-" + o.get("id"), "noncestr", st.newId(), "timestamp",
                String.valueOf(System.currentTimeMillis() / 1000), "packageValue", "Sign=WXPay", "sign", "stand-in"));
    }

    /**
     * The order string holds only a fixed app id, the order number and the amount, with no sign.
     * An Alipay app payment string must be signed, so the Alipay SDK cannot pay with this one.
     */
    static String alipayRequest(Map<String, Object> o) {
        return "app_id=stand-in&out_trade_no=" + o.get("orderNum") + "&total_amount=" + Store.str(o.get("orderCost"));
    }

    static void register(StubServer s) {
        final Store st = s.store;

        s.on("v1/ce/ceOrder/submitOrder", r -> {
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            if (u == null) return noUser();
            String userId = str(u.get("id"));
            boolean mockVideo = "2".equals(r.p("orderCategory"));
            Map<String, Object> mock = mockVideo ? st.byId("mockExams", r.p("labelId")) : null;
            if (mockVideo && mock == null) return fail("模考不存在");
            Map<String, Object> label = st.byId("labels", mockVideo ? str(mock.get("videoRelationId")) : r.p("labelId"));
            if (label == null) return fail("课程不存在");
            String labelId = str(label.get("id"));
            if (ownedLabel(st, userId, labelId) != null) return fail("您已购买该课程");
            String orderType = r.p("orderType").isEmpty() ? "1" : r.p("orderType");
            Map<String, Object> gb = "2".equals(orderType) ? st.find("groupbuys", "labelId", labelId) : null;
            if ("2".equals(orderType) && gb == null) return fail("该课程暂无拼团");
            if (gb != null && !r.p("groupbuyInfoId").isEmpty()) {
                Map<String, Object> bad = joinable(st, st.byId("groupbuyInfos", r.p("groupbuyInfoId")), userId);
                if (bad != null) return bad;
            }
            for (Map<String, Object> o : st.where("orders", "userId", userId, "commonId", labelId, "orderStatus", UNPAID)) {
                if (orderType.equals(str(o.get("orderType"))) && r.p("groupbuyInfoId").equals(str(o.get("groupbuyInfoId")))) {
                    return okData("ceOrder", orderView(st, o));
                }
            }
            double price = mockVideo && num(mock.get("videoAnalysisMoney")) > 0 ? num(mock.get("videoAnalysisMoney")) : num(label.get("lessonPrice"));
            double cost = "3".equals(orderType) ? num(label.get("depositPrice")) : gb != null ? num(gb.get("groupbuyPrice")) : price;
            String now = Store.now();
            Map<String, Object> o = st.add("orders", m("userId", userId, "commonId", labelId,
                    "commonTitle", mockVideo ? str(mock.get("examName")) + "·视频解析" : label.get("extend2"),
                    "orderName", label.get("labelName"), "orderCategory", mockVideo ? "2" : "1", "orderType", orderType,
                    "orderCost", cost, "lessonPrice", Store.str(price), "depositPrice", Store.str(label.get("depositPrice")),
                    "payFeesPrice", Store.str(label.get("payFeesPrice")), "directionId", label.get("directionId"),
                    "orderNum", "NO" + now.replaceAll("\\D", "") + st.newId(), "orderStatus", UNPAID, "payState", "1",
                    "recDate", now, "orderDateFormat", now, "userType", "1", "state", "1",
                    "groupbuyId", gb == null ? "" : gb.get("id"), "groupbuyInfoId", r.p("groupbuyInfoId"),
                    "peopleNum", gb == null ? "1" : str(gb.get("groupbuyNum"))));
            if (cost <= 0) markPaid(st, o, "0");
            Map<String, Object> ans = okData("ceOrder", orderView(st, o));
            ans.put("resultMsg", cost <= 0 ? "报名成功" : "下单成功");
            return ans;
        });
        s.on("v1/ce/ceOrder/detail", r -> {
            Map<String, Object> o = st.byId("orders", r.p("orderId"));
            if (o == null) return fail("订单不存在");
            return okData("ceOrder", orderView(st, o));
        });
        s.on("v1/ce/ceOrder/page", r -> {
            String status = r.p("orderStatus");
            boolean group = "2".equals(r.p("orderType"));
            List<Map<String, Object>> l = filter(newestFirst(st.where("orders", "userId", r.p("userId")), "recDate"), o ->
                    !CANCELLED.equals(str(o.get("orderStatus"))) && (status.isEmpty() || "0".equals(status)
                            || status.equals(str(o.get("orderStatus"))) || ("5".equals(status) && "6".equals(str(o.get("orderStatus")))))
                            && group == "2".equals(str(o.get("orderType"))));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : page(l, r.i("pageNum", 1), r.i("pageSize", 10))) out.add(orderView(st, o));
            return okData("ceOrderList", out);
        });
        s.on("v1/ce/ceOrder/cancelOrder", r -> {
            Map<String, Object> o = st.byId("orders", r.p("orderId"));
            Map<String, Object> bad = payable(st, o, UserRoutes.user(st, r.p("userId")));
            if (bad != null) return bad;
            o.put("orderStatus", CANCELLED);
            Map<String, Object> ans = okData("ceOrder", orderView(st, o));
            ans.put("resultMsg", "订单已取消");
            return ans;
        });
        s.on("v1/ce/ceOrder/confirmReceipt", r -> {
            Map<String, Object> o = st.byId("orders", r.p("orderId"));
            if (o == null || !str(o.get("userId")).equals(r.p("userId"))) return fail("订单不存在");
            if (!SENT.equals(str(o.get("orderStatus")))) return fail("订单不是待收货状态");
            o.put("orderStatus", TO_REVIEW);
            o.put("reciveDate", Store.now());
            Map<String, Object> ans = okData("ceOrder", orderView(st, o));
            ans.put("resultMsg", "已确认收货");
            return ans;
        });
        s.on("v1/ce/ceOrder/orderEvaluation", r -> {
            Map<String, Object> o = st.byId("orders", r.p("orderId"));
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            if (u == null) return noUser();
            if (o == null || !str(o.get("userId")).equals(str(u.get("id")))) return fail("订单不存在");
            if (!TO_REVIEW.equals(str(o.get("orderStatus")))) return fail("该订单暂不能评价");
            if (r.p("evaluateContent").trim().isEmpty()) return fail("请输入评价内容");
            st.add("evaluations", m("labelId", o.get("commonId"), "userId", u.get("id"), "nickname", u.get("nickname"),
                    "photoUrl", u.get("photoUrl"), "evaluateContent", r.p("evaluateContent"),
                    "evaluateStarLevel", r.i("evaluateStarLevel", 5), "evaluateAuditState", 2, "recDate", Store.now()));
            o.put("orderStatus", DONE);
            Map<String, Object> ans = okData("ceOrder", orderView(st, o));
            ans.put("resultMsg", "评价成功");
            return ans;
        });
        s.on("v1/pay/userPay/unionPay", r -> {
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            Map<String, Object> o = st.byId("orders", r.p("orderId"));
            Map<String, Object> bad = payable(st, o, u);
            if (bad != null) return bad;
            Map<String, Object> uc = null;
            if (!r.p("couponId").isEmpty()) {
                uc = usableCoupon(st, o, StudyRoutes.firstOf(st.where("userCoupons", "userId", str(u.get("id")), "couponId", r.p("couponId"))));
                if (uc == null) return fail("优惠券不可用");
            }
            double due = Math.max(0, num(o.get("orderCost")) - (uc == null ? 0 : num(uc.get("couponCost"))));
            double deduction = r.d("deductionAmount");
            String payType = r.p("payType");
            int consume = "2".equals(str(o.get("orderCategory"))) ? 2 : 1;
            if ("3".equals(payType) || due == 0) {
                if (due > 0) {
                    bad = payByBalance(st, o, u, r.p("payPassword"), due, consume);
                    if (bad != null) return bad;
                } else {
                    markPaid(st, o, payType);
                }
                if (uc != null) {
                    uc.put("couponStatus", "3");
                    o.put("userCoupon", uc.get("id"));
                    o.put("cashCoupon", Store.str(uc.get("couponCost")));
                }
                Map<String, Object> ans = okData("payCert", "", "wxPayResult", fill("WxPay", null));
                ans.put("resultMsg", "支付成功");
                return ans;
            }
            if (deduction > 0 && num(u.get("money")) < deduction) return fail("余额不足");
            if ("1".equals(payType) || "4".equals(payType)) return okData("payCert", "", "wxPayResult", wxRequest(st, o));
            if ("2".equals(payType) || "5".equals(payType)) return okData("payCert", alipayRequest(o), "wxPayResult", fill("WxPay", null));
            return fail("请选择支付方式");
        });
        s.on("shoppingCart/prepayOrder", r -> {
            Map<String, Object> o = st.byId("orders", r.p("orderId"));
            Map<String, Object> bad = payable(st, o, UserRoutes.user(st, r.p("userId")));
            if (bad != null) return bad;
            return m("resultCode", OK, "resultMsg", "成功", "orderInfo", alipayRequest(o));
        });
        s.on("shoppingCart/prepayOrderWX", r -> {
            Map<String, Object> o = st.byId("orders", r.p("orderId"));
            Map<String, Object> bad = payable(st, o, UserRoutes.user(st, r.p("userId")));
            if (bad != null) return bad;
            return okData("wxOrderInfo", wxRequest(st, o));
        });
        s.on("shoppingCart/balancePayOrder", r -> {
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            Map<String, Object> o = st.byId("orders", r.p("orderId"));
            Map<String, Object> bad = payable(st, o, u);
            if (bad == null) bad = payByBalance(st, o, u, r.p("password"), num(o.get("orderCost")),
                    "2".equals(str(o.get("orderCategory"))) ? 2 : 1);
            if (bad != null) return bad;
            return m("resultCode", OK, "resultMsg", "支付成功", "orderId", str(o.get("id")),
                    "moneyTotal", num(o.get("orderCost")), "postage", 0.0);
        });
        s.on("shoppingCart/getLogistics", r -> {
            Map<String, Object> o = st.byId("orders", r.p("orderId"));
            if (o == null) return fail("订单不存在");
            List<Object> traces = o.get("traces") instanceof List ? (List<Object>) o.get("traces") : new ArrayList<Object>();
            return okData("LogisticCode", str(o.get("expressCode")), "ShipperCode", str(o.get("orderLogistics")),
                    "State", traces.isEmpty() ? "0" : "2", "EBusinessID", "", "Success", "true", "Traces", traces);
        });

        // ---- coupons ----
        s.on("v1/gen/genHomePopupWindows/getCouponInfo", r -> {
            Map<String, Object> c = st.byId("coupons", r.p("id"));
            if (c == null) return fail("优惠券不存在");
            return okData("couponInfo", fill("Coupon", c));
        });
        s.on("v1/gen/genHomePopupWindows/getCouponOfUser", r -> {
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            if (u == null) return noUser();
            Map<String, Object> c = st.byId("coupons", r.p("id"));
            if (c == null || num(c.get("couponStatus")) != 1) return fail("优惠券不存在或已下架");
            if (!st.where("userCoupons", "userId", str(u.get("id")), "couponId", str(c.get("id"))).isEmpty()) {
                return fail("您已领取过该优惠券");
            }
            long days = (long) num(c.get("validDay"));
            st.add("userCoupons", m("userId", u.get("id"), "couponId", c.get("id"), "couponCost", Store.str(c.get("couponCost")),
                    "couponType", Store.str(c.get("couponType")), "labelId", c.get("labelId"), "labelName", c.get("labelName"),
                    "minMoney", Store.str(c.get("minMoney")), "couponStatus", "1", "recDate", Store.now(),
                    "recUserId", u.get("id"), "validStartDate", Store.now(),
                    "validEndDate", Store.fmt(new Date(System.currentTimeMillis() + Math.max(1, days) * 86400000L))));
            return ok("领取成功");
        });
        s.on("v1/ce/userCoupon/getMyCouponList", r -> okData("couponList", fillAll("UserCoupon",
                page(newestFirst(st.where("userCoupons", "userId", r.p("userId")), "recDate"), r.i("pageNum", 1), r.i("pageSize", 10)))));
        s.on("v1/ce/userCoupon/usableCouponList", r -> {
            Map<String, Object> o = st.byId("orders", r.p("orderId"));
            if (o == null) return fail("订单不存在");
            List<Map<String, Object>> l = filter(st.where("userCoupons", "userId", r.p("userId")), uc -> usableCoupon(st, o, uc) != null);
            return okData("couponList", fillAll("UserCoupon", page(l, r.i("pageNum", 1), r.i("pageSize", 10))));
        });

        // ---- owned courses ----
        s.on("v1/ce/ceUserLabel/getUserLabelList", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> ul : page(newestFirst(st.where("userLabels", "userId", r.p("userId")), "recDate"),
                    r.i("pageNum", 1), r.i("pageSize", 10))) {
                out.add(userLabelView(st, ul));
            }
            return okData("labelList", out);
        });
        s.on("v1/ce/ceUserLabel/getUserTableList", r -> {
            Map<String, Object> ul = st.byId("userLabels", r.p("userLabelId"));
            if (ul == null) return fail("课程不存在");
            return okData("tableList", page(Routes.tablesOf(st, str(ul.get("labelId"))), r.i("pageNum", 1), r.i("pageSize", 10)));
        });
        s.on("v1/ce/ceUserLabel/getAttachList", r -> {
            String labelId = r.p("userLabelId");
            Map<String, Object> ul = st.byId("userLabels", labelId);
            if (ul != null) labelId = str(ul.get("labelId"));
            return okData("attachList", fillAll("Attach", page(st.where("attachments", "labelId", labelId),
                    r.i("pageNum", 1), r.i("pageSize", 10))));
        });
        s.on("v1/ce/ceUserLabel/getUserLabelCountByUserId", r -> {
            String userId = r.p("userId");
            return m("resultCode", OK, "resultMsg", "成功", "collectNum", st.where("collects", "userId", userId).size(),
                    "userLabelNum", st.where("userLabels", "userId", userId).size());
        });

        // ---- points shop ----
        s.on("ceGood/getGoodList", r -> okData("goodList", fillAll("Good", page(filter(st.list("goods"),
                g -> num(g.get("goodStatus")) == 1), r.i("pageNum", 1), r.i("pageSize", 10)))));
        s.on("ceGood/forGoods", r -> {
            Map<String, Object> u = UserRoutes.user(st, r.p("userId"));
            if (u == null) return noUser();
            Map<String, Object> g = st.byId("goods", r.p("goodId"));
            if (g == null || num(g.get("goodStatus")) != 1) return fail("商品不存在或已下架");
            Map<String, Object> bad = UserRoutes.checkPayPwd(u, r.p("pwd"));
            if (bad != null) return bad;
            if (num(g.get("goodRepertory")) < 1) return fail("库存不足");
            double cost = num(g.get("goodCost"));
            if (num(u.get("integral")) < cost) return fail("积分不足");
            g.put("goodRepertory", num(g.get("goodRepertory")) - 1);
            UserRoutes.points(st, u, -cost, 3, str(g.get("id")));
            return m("resultCode", OK, "resultMsg", "兑换成功", "userId", str(u.get("id")));
        });
    }
}
