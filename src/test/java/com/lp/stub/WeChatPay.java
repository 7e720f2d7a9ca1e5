package com.lp.stub;

import com.lp.stub.Data.Meal;
import com.lp.stub.Data.Order;
import com.lp.stub.Data.User;

/**
 * Test helper: plays WeChat Pay, which can't be had here, against the stand-in backend's orders.
 * The backend itself never marks an order paid.
 */
public final class WeChatPay {
    private WeChatPay() {
    }

    /** The id (oid) of the newest unpaid order of a mobile, or null. */
    public static String lastOrderId(String mobile) {
        synchronized (StubServer.LOCK) {
            User u = Data.userByMobile(mobile);
            Order last = null;
            for (Order r : Data.orders) if (u != null && r.uid == u.uid && r.status == 0) last = r;
            return last == null ? null : String.valueOf(last.oid);
        }
    }

    /** WeChat Pay's paid notice, for a payment made daysAgo: the order becomes paid and its meal's VIP level is granted. */
    public static boolean pay(String oid, int daysAgo) {
        synchronized (StubServer.LOCK) {
            for (Order r : Data.orders) {
                if (String.valueOf(r.oid).equals(oid) && r.status == 0) {
                    Meal m = Data.meals.get(r.mealId);
                    User u = Data.user(r.uid);
                    long paid = Data.now() - daysAgo * Data.DAY;
                    r.status = 1;
                    r.paid = paid;
                    // the same level is extended, another level starts when paid
                    r.start = Data.isVip(u) && u.vid.equals(m.vid) ? u.vipEnd : paid;
                    r.end = r.start + m.days * Data.DAY;
                    u.vid = m.vid;
                    u.vipEnd = r.end;
                    String name = Data.vip(m.vid).name;
                    Data.addMessage(u.uid, "您已成功开通" + name + "，有效期至" + Data.date(r.end), null, null, null);
                    Data.rolls.add(0, new String[]{StubServer.mask(u.mobile), u.nick + "成功开通了" + name});
                    return true;
                }
            }
            return false;
        }
    }
}
