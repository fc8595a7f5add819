/*
 * Part of the stand-in server (stubs/): the sign-in requests of the login screens and the
 * silent login (login POST, register GET, retrieve-password GET), answered from Accounts.
 * Not the real service.
 */
package standin;

final class LoginApi implements StandInServer.Api {

    @Override
    public void register(StandInServer server) {
        server.route("passport.sdk.example", "/login.php", call -> login(server, call));
        server.route("passport.sdk.example", "/register.php", call -> register(server, call));
        server.route("passport.sdk.example", "/retrieve.php", call -> retrieve(server, call));
    }

    /**
     * account: an email (with its password) or a saved user id (with the hash of the id); a saved
     * user id is verified only on a device that signed in and has not logged out since.
     */
    private static StandInServer.Reply login(StandInServer server, StandInServer.Call call) {
        String account = server.crypto.decryptSlices(call.param("account"));
        String hash = server.crypto.decryptSlices(call.param("password"));
        if (account == null || hash == null) return server.refuse("请求无效");
        boolean byEmail = account.contains("@");
        Accounts.Account a = byEmail ? server.accounts.byEmail(account) : server.accounts.byId(account);
        if (a == null) return server.refuse("账号不存在");
        if (!hash.equals(byEmail ? a.passwordHash : Crypto.md5(a.userId))) return server.refuse("密码错误");
        String device = call.client.getOrDefault("sid", "");
        if (byEmail) a.devices.add(device);
        return server.encrypted(Accounts.userJson(a, a.devices.contains(device) ? "1" : "0"));
    }

    private static StandInServer.Reply register(StandInServer server, StandInServer.Call call) {
        String email = Crypto.plain(call.param("account"));
        String nickname = Crypto.plain(call.param("nickname"));
        if (email.isEmpty() || nickname.isEmpty()) return server.refuse("注册信息不完整");
        Accounts.Account a = server.accounts.register(email, Crypto.plain(call.param("password")), nickname);
        if (a == null) return server.refuse("该邮箱已被注册");
        a.devices.add(call.client.getOrDefault("sid", ""));
        return server.encrypted(Accounts.userJson(a, "1"));
    }

    private static StandInServer.Reply retrieve(StandInServer server, StandInServer.Call call) {
        if (server.accounts.byEmail(call.param("account")) == null) return server.refuse("该邮箱未注册");
        return server.encrypted(Json.obj("result", 1, "desc", ""));
    }
}
