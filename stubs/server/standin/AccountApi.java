/*
 * Part of the stand-in server (stubs/): the account centre's requests against the stand-in's
 * accounts: nickname, change email, change password, and the Sina (mode 1) / QQ (mode 2) bind
 * page, whose last page calls the SDK's JavaScript bridge local_obj.onbind(status, obj).
 * Not the real service.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

final class AccountApi implements StandInServer.Api {
    private StandInServer server;
    /** "mode:name" of a Sina/QQ identity -> the stand-in account it logs in as */
    private final Map<String, String> bound = new HashMap<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route("passport.sdk.example", "/nickname.php", this::nickname);
        server.route("passport.sdk.example", "/changeemail.php", this::changeEmail);
        server.route("passport.sdk.example", "/changepassword.php", this::changePassword);
        server.route("passport.sdk.example", "/bindblog.php", this::bindBlog);
    }

    /** The account of the session the User-Agent1 header names, or null. */
    private Accounts.Account signedIn(StandInServer.Call call) {
        Accounts.Account a = server.accounts.byId(call.client.getOrDefault("login", ""));
        return a != null && a.loginKey.equals(call.client.get("loginkey")) ? a : null;
    }

    /** The signed-in account, if the DES-encrypted account parameter names it. */
    private Accounts.Account owner(StandInServer.Call call) {
        Accounts.Account a = signedIn(call);
        return a != null && a.userId.equals(server.crypto.desDecrypt(call.param("account"))) ? a : null;
    }

    private StandInServer.Reply nickname(StandInServer.Call call) {
        Accounts.Account a = owner(call);
        String nickname = server.crypto.desDecrypt(call.param("nickname"));
        if (a == null) return server.refuse("登录已失效，请重新登录");
        if (nickname == null || nickname.trim().isEmpty()) return server.refuse("昵称不能为空");
        a.nickname = nickname.trim();
        return server.encrypted(Json.obj("result", 1, "desc", "昵称修改成功"));
    }

    private StandInServer.Reply changeEmail(StandInServer.Call call) {
        Accounts.Account a = owner(call);
        String email = server.crypto.desDecrypt(call.param("email"));
        if (a == null) return server.refuse("登录已失效，请重新登录");
        if (a.passwordHash == null || !a.passwordHash.equals(server.crypto.desDecrypt(call.param("password")))) {
            return server.refuse("密码错误");
        }
        if (email == null || !email.contains("@")) return server.refuse("邮箱格式不正确");
        Accounts.Account other = server.accounts.byEmail(email);
        if (other != null && other != a) return server.refuse("该邮箱已被使用");
        a.email = email;
        return server.encrypted(Json.obj("result", 1, "desc", "邮箱修改成功"));
    }

    private StandInServer.Reply changePassword(StandInServer.Call call) {
        Accounts.Account a = signedIn(call);
        String oldHash = server.crypto.decryptSlices(call.param("password_old"));
        String newHash = server.crypto.decryptSlices(call.param("password_new"));
        if (a == null) return server.refuse("登录已失效，请重新登录");
        if (a.passwordHash == null || !a.passwordHash.equals(oldHash)) return server.refuse("原密码错误");
        if (newHash == null || newHash.isEmpty()) return server.refuse("新密码不能为空");
        a.passwordHash = newHash;
        a.autoAssign = "0";
        return server.encrypted(Json.obj("result", 1, "desc", "密码修改成功"));
    }

    /** Without a name: the sign-in form of the weibo; with one: the page that reports the bind. */
    private StandInServer.Reply bindBlog(StandInServer.Call call) {
        String mode = call.param("mode");
        String site = "1".equals(mode) ? "新浪微博" : "2".equals(mode) ? "QQ" : null;
        if (site != null && !call.params.containsKey("name")) {
            StringBuilder form = new StringBuilder("<form method=\"get\" action=\"/bindblog.php\">");
            for (Map.Entry<String, String> e : call.params.entrySet()) {
                form.append("<input type=\"hidden\" name=\"").append(escape(e.getKey()))
                        .append("\" value=\"").append(escape(e.getValue())).append("\">");
            }
            form.append(site).append("帐号 <input name=\"name\"> <input type=\"submit\" value=\"授权并登录\"></form>");
            return page(site + "授权 (stand-in)", "<h3>" + site + "授权 (stand-in)</h3>" + form);
        }
        String name = call.param("name").trim();
        Map<String, Object> status;
        String obj = "";
        if (site == null || name.isEmpty()) {
            status = Json.obj("status", "-1", "msg", site == null ? "不支持的绑定方式" : "请输入" + site + "帐号");
        } else {
            Accounts.Account a;
            synchronized (bound) {
                a = server.accounts.byId(bound.getOrDefault(mode + ":" + name, ""));
                if (a == null) {
                    a = server.accounts.register(null, null, name);
                    a.loginType = mode;
                    bound.put(mode + ":" + name, a.userId);
                }
            }
            a.devices.add(call.client.getOrDefault("sid", ""));
            status = Json.obj("status", "1", "msg", "");
            obj = server.crypto.encrypt(Json.write(Json.obj("result", 1, "desc", "", "gao7UserID", a.userId,
                    "userCode", name, "nickName", a.nickname, "weiboMode", mode, "loginKey", a.loginKey,
                    "token", a.token, "userdesc", "", "profileImageUrl", "", "avatarLarge", "")));
        }
        return page("", "<script>window.local_obj.onbind(\"" + server.crypto.encrypt(Json.write(status))
                + "\",\"" + obj + "\");</script>");
    }

    private static StandInServer.Reply page(String title, String body) {
        return StandInServer.Reply.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>"
                + body + "</body></html>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
