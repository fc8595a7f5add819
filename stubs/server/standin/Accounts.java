/*
 * Part of the stand-in server (stubs/): the sign-in service's accounts, kept in memory.
 */
package standin;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Accounts exist only once registered; passwords are kept as the lower-case MD5 the SDK sends. */
public final class Accounts {

    public static final class Account {
        public final String userId;
        public String email;
        public String passwordHash;
        public String nickname;
        /** "4" email, "1" Sina, "2" QQ */
        public String loginType = "4";
        public String autoAssign = "0";
        public String loginKey = UUID.randomUUID().toString().replace("-", "");
        public String token = UUID.randomUUID().toString().replace("-", "");
        /** the devices (the SDK's sid) that signed in and have not logged out: only they log in silently */
        public final Set<String> devices = ConcurrentHashMap.newKeySet();

        Account(String userId) {
            this.userId = userId;
        }
    }

    private final Map<String, Account> byId = new LinkedHashMap<>();
    private int nextId = 10001;

    public synchronized Account register(String email, String passwordHash, String nickname) {
        if (byEmail(email) != null) return null;
        Account account = new Account(String.valueOf(nextId++));
        account.email = email;
        account.passwordHash = passwordHash;
        account.nickname = nickname;
        byId.put(account.userId, account);
        return account;
    }

    public synchronized Account byEmail(String email) {
        for (Account a : byId.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) return a;
        }
        return null;
    }

    public synchronized Account byId(String userId) {
        return byId.get(userId);
    }

    public synchronized Collection<Account> all() {
        return byId.values();
    }

    /** The user answer the SDK's User model reads. */
    public static Map<String, Object> userJson(Account a, String verify) {
        return Json.obj("result", 1, "desc", "", "userid", a.userId, "usercode", a.email,
                "nickname", a.nickname, "loginkey", a.loginKey, "logintype", a.loginType,
                "token", a.token, "verify", verify, "avatarurl", "", "userdesc", "",
                "isAutoAssign", a.autoAssign, "updatetime", System.currentTimeMillis());
    }
}
