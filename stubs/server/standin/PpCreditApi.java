/*
 * Part of the stand-in server (stubs/): a STAND-IN for the PP credit payment service the
 * cn.pp.creditpayment screens call on creditpay.pp.example (form POSTs answered with plain
 * JSON {result, desc, ...}, amounts in yuan): phone check, SMS code, verify and pay, top-up,
 * repay, and the agreement pages. It answers from the orders and wallets kept here: a code
 * is issued per phone (the "SMS" it sends is kept in sms) and only that code verifies; a
 * wallet pays from credit only as far as a test granted it, else the payment goes to top-up;
 * top-up and repay go through only for a wallet a test set ablePay. Not the real service.
 */
package standin;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class PpCreditApi implements StandInServer.Api {
    public static final String HOST = "creditpay.pp.example";
    static final String REPAY_DAYS = "30";
    private static final Map<StandInServer, PpCreditApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());

    /** One phone's PP wallet, amounts in fen. */
    public static final class Account {
        /** what PP may still pay for the user */
        public volatile long credit;
        /** PP coins, negative = owed */
        public volatile long balance;
        /** whether the user's own payments (top-up, repay) go through */
        public volatile boolean ablePay;
        volatile String code = "";
    }

    /** order id -> amount in fen */
    public final Map<String, Long> orders = new ConcurrentHashMap<>();
    public final Set<String> paid = ConcurrentHashMap.newKeySet();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** phone -> the last SMS text sent to it */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    /** "order:phone" pairs whose code was verified */
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    /** The PP credit service of a stand-in server. */
    public static PpCreditApi of(StandInServer server) {
        return APIS.get(server);
    }

    public void order(String id, long fen) {
        orders.put(id, fen);
    }

    public Account account(String phone) {
        return accounts.computeIfAbsent(phone, p -> new Account());
    }

    @Override
    public void register(StandInServer server) {
        APIS.put(server, this);
        server.route(HOST, "/FS/credit/mobileCheck.do", this::check);
        server.route(HOST, "/FS/credit/authCode.do", this::authCode);
        server.route(HOST, "/FS/credit/pay.do", this::pay);
        server.route(HOST, "/FS/credit/topUp.do", this::topUp);
        server.route(HOST, "/FS/credit/repay.do", this::repay);
        server.route(HOST, "/FS/static/htm/ag_bank.htm", call -> page("PP快捷支付服务协议"));
        server.route(HOST, "/FS/static/htm/ag_credit.htm", call -> page("PP信用支付服务协议"));
        server.route(HOST, "/", call -> page("PP话费支付服务协议"));
    }

    private static StandInServer.Reply answer(int result, String desc, Object... pairs) {
        Map<String, Object> json = Json.obj("result", result, "desc", desc);
        json.putAll(Json.obj(pairs));
        return StandInServer.plain(json);
    }

    private static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private Long unpaid(String order) {
        return paid.contains(order) ? null : orders.get(order);
    }

    private StandInServer.Reply check(StandInServer.Call call) {
        Long amount = unpaid(call.param("orders"));
        if (amount == null || call.param("merchantId").isEmpty()) return answer(0, "订单不存在或已支付");
        String phone = call.param("phone");
        Account a = isPhone(phone) ? accounts.get(phone) : null;
        return answer(1, "", "phone", isPhone(phone) ? phone : "", "amount", yuan(amount),
                "balance", a == null ? "" : yuan(a.balance),
                "hints", "PP钱包先替您付款，" + REPAY_DAYS + "天内还款即可<br/>本次需支付" + yuan(amount) + "元");
    }

    private StandInServer.Reply authCode(StandInServer.Call call) {
        String phone = call.param("phone");
        if (!isPhone(phone)) return answer(0, "手机号码不正确");
        if (unpaid(call.param("orders")) == null) return answer(0, "订单不存在或已支付");
        Account a = account(phone);
        a.code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, "【PP钱包】您的短信验证码为" + a.code + "，请勿泄露。");
        System.out.println("[sms to " + phone + "] " + sms.get(phone));
        return answer(1, "短信验证码已发送");
    }

    private StandInServer.Reply pay(StandInServer.Call call) {
        String phone = call.param("phone"), order = call.param("orders");
        Account a = accounts.get(phone);
        if (a == null || a.code.isEmpty() || !a.code.equals(call.param("authCode"))) return answer(0, "短信验证码错误，请重新输入");
        Long amount = unpaid(order);
        if (amount == null) return answer(0, "订单不存在或已支付");
        a.code = "";
        verified.add(order + ":" + phone);
        if (a.credit < amount) return answer(2, "信用额度不足", "amount", yuan(amount), "balance", yuan(a.balance));
        a.credit -= amount;
        a.balance -= amount;
        paid.add(order);
        return answer(1, "", "payAmount", yuan(amount), "debtAmount", yuan(a.balance), "repayDays", REPAY_DAYS);
    }

    private StandInServer.Reply topUp(StandInServer.Call call) {
        String phone = call.param("phone"), order = call.param("orders");
        Long amount = unpaid(order);
        if (amount == null || !verified.contains(order + ":" + phone)) return answer(0, "订单不存在或未验证");
        Account a = accounts.get(phone);
        if (!a.ablePay) return answer(0, "付款失败，请检查您的付款账户");
        if (!call.param("balance").isEmpty() && a.balance < 0) {
            a.credit -= a.balance;
            a.balance = 0;
        }
        paid.add(order);
        return answer(1, "", "payAmount", yuan(amount), "debtAmount", yuan(a.balance), "repayDays", REPAY_DAYS);
    }

    private StandInServer.Reply repay(StandInServer.Call call) {
        Account a = accounts.get(call.param("phone"));
        if (a == null || a.balance >= 0) return answer(0, "您当前无欠款");
        if (!a.ablePay) return answer(0, "还款失败，请检查您的付款账户");
        a.credit -= a.balance;
        a.balance = 0;
        return answer(1, "", "debtAmount", yuan(0));
    }

    private static StandInServer.Reply page(String title) {
        return StandInServer.Reply.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p>（测试用协议页面）</p></body></html>");
    }
}
