/*
 * Part of the stand-in server (stubs/): the payment centre on mpay.example. It serves the centre
 * page (whose script calls the SDK's bridge local_obj), creates orders for its own goods for the
 * signed-in user, answers order info, the SkyPay merchant settings and the PP credit status from
 * those orders. Orders stay unpaid unless a payment notice (notify.php, a test's own call) says
 * otherwise. Not the real service.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

final class PaymentApi implements StandInServer.Api {
    static final String HOST = "mpay.example";
    static final String MERCHANT_ID = "PB-STANDIN-MERCHANT";
    /** goods id -> name, description, fee (whole yuan) */
    static final Map<String, String[]> GOODS = new LinkedHashMap<>();

    static {
        GOODS.put("1001", new String[] {"100金币", "游戏内100金币", "1"});
        GOODS.put("1002", new String[] {"600金币", "游戏内600金币", "6"});
        GOODS.put("1003", new String[] {"月卡", "30天内每日领取金币", "30"});
    }

    private static final class Order {
        String id, userId, goodsId;
        int payType;
        boolean paid;
    }

    private StandInServer server;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextOrder = 1;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route(HOST, "/paycenter.php", this::page);
        server.route(HOST, "/order.php", this::order);
        server.route(HOST, "/orderinfo.php", this::orderInfo);
        server.route(HOST, "/skypayinit.php", this::merchant);
        server.route(HOST, "/ppstatus.php", this::ppStatus);
        server.route(HOST, "/notify.php", this::notifyPaid);
        server.route(HOST, "/myorder.php", this::records);
    }

    private Accounts.Account signedIn(StandInServer.Call call) {
        Accounts.Account a = server.accounts.byId(call.client.getOrDefault("login", ""));
        return a != null && a.loginKey.equals(call.client.get("loginkey")) ? a : null;
    }

    private synchronized Order find(StandInServer.Call call) {
        Order o = orders.get(call.param("orderid"));
        Accounts.Account a = signedIn(call);
        return o != null && a != null && a.userId.equals(o.userId) ? o : null;
    }

    private StandInServer.Reply page(StandInServer.Call call) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>var lastOrder='';"
                + "function onPayResult(id,status,memo){if(id!='-1')lastOrder=id;document.getElementById('r').innerHTML="
                + "(status=='1'?'支付成功 ':'未支付 ')+id+' '+memo;}</script></head><body><h3>支付中心</h3>");
        String wanted = call.param("goodsid");
        for (Map.Entry<String, String[]> g : GOODS.entrySet()) {
            if (!wanted.isEmpty() && !wanted.equals(g.getKey())) continue;
            String id = g.getKey();
            html.append("<p>").append(g.getValue()[0]).append(" ").append(g.getValue()[2]).append("元<br>")
                    .append("<button onclick=\"local_obj.onpay('").append(id).append("')\">支付宝</button> ")
                    .append("<button onclick=\"local_obj.onpayForSkyPay('").append(id).append("','0','')\">指易付</button> ")
                    .append("<button onclick=\"local_obj.onpayForPPCredit('").append(id).append("','")
                    .append(g.getValue()[2]).append("')\">PP信用支付</button></p>");
        }
        if (!wanted.isEmpty() && !GOODS.containsKey(wanted)) html.append("<p>商品不存在</p>");
        html.append("<button onclick=\"local_obj.onpaywapcomplete(lastOrder)\">查询订单</button><p id=\"r\"></p></body></html>");
        return StandInServer.Reply.text("text/html; charset=utf-8", html.toString());
    }

    private StandInServer.Reply order(StandInServer.Call call) {
        Accounts.Account a = signedIn(call);
        String[] goods = GOODS.get(call.param("appid"));
        if (a == null || goods == null) {
            return server.encrypted(Json.obj("result", 0, "desc", "", "errcode", "1",
                    "message", a == null ? "请先登录" : "商品不存在"));
        }
        Order o = new Order();
        o.userId = a.userId;
        o.goodsId = call.param("appid");
        o.payType = (int) StandInServer.parseLong(call.param("type"));
        synchronized (this) {
            o.id = String.format("PB%08d", nextOrder++);
            orders.put(o.id, o);
        }
        if (o.payType == 6) PpCreditApi.of(server).order("PP" + o.id, Long.parseLong(goods[2]) * 100);
        return server.encrypted(orderJson(o));
    }

    private Map<String, Object> orderJson(Order o) {
        String[] goods = GOODS.get(o.goodsId);
        String notifyUrl = "http://" + HOST + "/notify.php";
        String info = o.payType != 1 ? "" : "partner=\"" + MERCHANT_ID + "\"&out_trade_no=\"" + o.id + "\"&subject=\""
                + goods[0] + "\"&body=\"" + goods[1] + "\"&total_fee=\"" + goods[2] + "\"&notify_url=\"" + notifyUrl + "\"";
        return Json.obj("result", 1, "desc", "", "errcode", "0", "message", "", "orderid", o.id, "goodsid", o.goodsId,
                "goodsname", goods[0], "goodsdesc", goods[1], "goodsfee", goods[2], "notifyurl", notifyUrl,
                "info", info, "merchantId", MERCHANT_ID, "pporderid", o.payType == 6 ? "PP" + o.id : "",
                "paid", o.paid ? "1" : "0");
    }

    private StandInServer.Reply orderInfo(StandInServer.Call call) {
        Order o = find(call);
        return o == null ? server.refuse("订单不存在") : server.encrypted(orderJson(o));
    }

    private StandInServer.Reply merchant(StandInServer.Call call) {
        String appId = call.client.getOrDefault("pid", "");
        return server.encrypted(Json.obj("result", 1, "desc", "", "merchantSign", Crypto.md5(MERCHANT_ID + appId),
                "merchantId", MERCHANT_ID, "appid", appId, "appName", "PelvoBex游戏" + appId,
                "notifyAddress", "http://" + HOST + "/notify.php", "payPointNum", "1", "orderDesc", "游戏内购买"));
    }

    /** status "0" paid, "1" not paid */
    private StandInServer.Reply ppStatus(StandInServer.Call call) {
        Order o = find(call);
        return o == null ? server.refuse("订单不存在")
                : server.encrypted(Json.obj("result", 1, "desc", "", "status",
                        o.paid || PpCreditApi.of(server).paid.contains("PP" + o.id) ? "0" : "1"));
    }

    /** The signed-in user's pay record page. */
    private synchronized StandInServer.Reply records(StandInServer.Call call) {
        Accounts.Account a = signedIn(call);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>充值记录</h3>");
        if (a == null) html.append("<p>请先登录</p>");
        for (Order o : orders.values()) {
            if (a == null || !a.userId.equals(o.userId)) continue;
            html.append("<p>").append(o.id).append(" ").append(GOODS.get(o.goodsId)[0]).append(" ")
                    .append(o.paid ? "已支付" : "未支付").append("</p>");
        }
        return StandInServer.Reply.text("text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    /** A payment service's notice that orderid is paid. */
    private synchronized StandInServer.Reply notifyPaid(StandInServer.Call call) {
        Order o = orders.get(call.param("orderid"));
        if (o == null) return StandInServer.Reply.text("text/plain", "fail");
        o.paid = true;
        return StandInServer.Reply.text("text/plain", "success");
    }
}
