/*
 * Keeps SDK session settings in one shared instance and keeps known accounts in two copies of the
 * pelvobex_ul file, one under the external directory and one under the internal files folder.
 * Reads merge both copies by userId and keep the record with the larger updateTime. Every write
 * loads that merge, applies one change, and writes the same encoded text to both copies. The last
 * signed-in account is stored separately in preferences, so logout, replaceCurrentUser,
 * updateNickname and updateUserCode update the current user, that preference and the file list in
 * turn.
 */
package com.pelvobex.android.sdk.model;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.extra.PelvoBexUserInfo;
import com.pelvobex.android.sdk.paths.PathConstants;
import com.pelvobex.android.sdk.util.FileStore;
import com.pelvobex.android.sdk.util.PreferenceStore;
import com.pelvobex.android.sdk.util.StringCodec;
import com.pelvobex.android.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    private final static String TAG = LoginManager.class
            .getSimpleName();
    /**
     * Created lazily by getInstance and replaced by resetInstance; the static packageName and
     * umengKey are not touched by a reset.
     */
    private static LoginManager loginManagerInstance = null;
    static private String packageName = "";
    static private String umengKey = "";
    /**
     * 调试模式，true:开启 false:关闭
     */
    private boolean debugMode = false;

    private boolean menuUpdating = false;

    /**
     * 渠道号已读取
     */
    private boolean channelIdRead = false;

    private String appUserId;

    /**
     * 屏幕方向
     */
    private int screenOrientation = 0;

    /**
     * sdk用户信息
     */
    private User currentUser;

    private String appNickname;

    /**
     * 渠道号
     */
    private String channelId = "";

    private boolean switchAccountHidden = false;

    /**
     * 是否输出日志
     */
    private boolean showLog = false;

    /**
     * 用户类型
     */
    private int userType;
    /**
     * 悬浮按钮初始停靠位置
     */
    private int initDuckPosition = PelvoBex.DUCKPOSITION_RIGHTBOTTOM;

    /**
     * 应用key
     */
    private String appKey;

    /**
     * 悬浮按钮显示标志
     */
    private boolean logoShown = false;

    /**
     * 是否需要流程验证 true:需要 false:不需要
     */
    private boolean needsVerify = false;

    private String appServerCode;

    private String appServerName;

    private String payExpandData;

    private String appId;

    public static String getUmengKey() {
        return umengKey;
    }

    /**
     * The file copies are rewritten with the merged list before deleted records are dropped.
     * Records with deleteFlag "1" therefore stay stored and are only hidden from the returned
     * list. Each call also brings the two copies back in step.
     */
    public static ArrayList getAllUsers() {
        ArrayList users = loadAllUsers();
        persistUsers(users, false);
        removeDeletedUsers(users);
        return users;
    }

    /**
     * Reads without writing, and counts only records whose deleteFlag is not "1".
     */
    public static boolean hasSavedUsers() {
        ArrayList users = loadAllUsers();
        removeDeletedUsers(users);
        return StringUtils.isNotEmpty(users);
    }

    public static LoginManager getInstance() {
        if (loginManagerInstance == null) {

            loginManagerInstance = new LoginManager();
        }

        return loginManagerInstance;
    }

    /**
     * Carries over appId, userType, appKey, screenOrientation, switchAccountHidden, logoShown and
     * showLog. Every other field, such as channelId, needsVerify, initDuckPosition and the app
     * server values, returns to its default on the new instance, and the current user is cleared.
     */
    public static void resetInstance() {
        int useTypeTemp = 0; // 把当前的值保存然后赋值给新实例
        String appKeyTemp = null;
        int screenOrientationTemp = 0;
        boolean switchAccountHidden = false;
        boolean logoShown = false;
        boolean showLog = false;
        String appIdTemp = null;
        if (loginManagerInstance != null) {
            appIdTemp = loginManagerInstance.appId;
            useTypeTemp = loginManagerInstance.userType;
            appKeyTemp = loginManagerInstance.appKey;
            screenOrientationTemp = loginManagerInstance.screenOrientation;
            switchAccountHidden = loginManagerInstance.switchAccountHidden;
            logoShown = loginManagerInstance.logoShown;
            showLog = loginManagerInstance.showLog;
        }
        loginManagerInstance = null;
        getInstance().userType = useTypeTemp;
        getInstance().appKey = appKeyTemp;
        getInstance().screenOrientation = screenOrientationTemp;
        getInstance().needsVerify = false;
        getInstance().switchAccountHidden = switchAccountHidden;
        getInstance().logoShown = logoShown;
        getInstance().showLog = showLog;
        getInstance().appId = appIdTemp;
        getInstance().currentUser = null;
    }

    /**
     * Returns null when the decoded text is empty. Otherwise the text is parsed as User JSON, and
     * text that fails to parse still gives a User with default fields.
     */
    public static User getLastLoginUser() {
        // 获取上次登录用户名
        String lastLoginUserInfo = StringCodec.decode(PreferenceStore.getInstance(
                "pelvobex_pfrfile_user_config").getString("PELVOBEX_KEY_LASTLOGINEDUSERINFO"));
        if (StringUtils.isNotEmpty(lastLoginUserInfo)) {
            return new User(lastLoginUserInfo);
        }
        return null;
    }

    public static void clearLastLoginUser() {
        PreferenceStore.getInstance("pelvobex_pfrfile_user_config").put(
                "PELVOBEX_KEY_LASTLOGINEDUSERINFO", "");
    }

    /**
     * The external copy is merged first, and only a strictly larger updateTime replaces a record,
     * so when both copies hold the same userId with equal updateTime the external record is kept.
     * The result comes from a HashMap, so its order is not defined; getSortedUsers orders it.
     */
    private static ArrayList loadAllUsers() {
        ArrayList users = new ArrayList();
        String extFileDir = FileStore.getExternalDir();
        String extPath = extFileDir
                .concat("pelvobex_ul");
        ArrayList extUsers = readUsersFile(extPath);

        String innFileDir = FileStore.getInternalDir();
        String innPath = innFileDir.concat(
                PathConstants.appFilesDir).concat("pelvobex_ul");
        ArrayList innUsers = readUsersFile(innPath);
        HashMap userMap = new HashMap();
        mergeUsers(userMap, extUsers);
        mergeUsers(userMap, innUsers);
        Iterator iter = userMap.values().iterator();
        while (iter.hasNext()) {
            User user = (User) iter.next();
            users.add(user);
        }
        return users;
    }

    /**
     * isAdd is passed through to persistUsers and decides whether deleted records are pruned from
     * the files.
     */
    private static void saveUserRecord(User newestUser, boolean isAdd) {
        boolean hasUser = false;

        ArrayList allUsr = loadAllUsers();
        if (StringUtils.isNotEmpty(allUsr)) {
            for (int i = 0; i < allUsr.size(); i++) {
                User user = (User) allUsr.get(i);
                // Records are matched by userId only. A record is overwritten field by field only
                // when the new one is strictly newer: stored updateTime 200 with new 150 leaves it
                // as is, while new 250 copies the listed fields. userId, loginKey and verify are
                // not copied and keep their stored values.
                if (user.userId.equals(newestUser.userId)) {
                    hasUser = true;
                    if (newestUser.updateTime > user.updateTime) {
                        user.userCode = newestUser.userCode;
                        user.avatarUrl = newestUser.avatarUrl;
                        user.loginType = newestUser.loginType;
                        user.nickname = newestUser.nickname;
                        user.token = newestUser.token;
                        user.userDesc = newestUser.userDesc;
                        user.clearPasswordFlag = newestUser.clearPasswordFlag;
                        user.updateTime = newestUser.updateTime;
                        user.deleteFlag = newestUser.deleteFlag;
                        user.autoAssign = newestUser.autoAssign;
                        user.password = newestUser.password;
                        user.passwordUpdateFlag = newestUser.passwordUpdateFlag;
                        user.emailUpdateFlag = newestUser.emailUpdateFlag;
                    }
                    break;
                }
            }
            // A userId not yet stored is appended as a new record.
            if (!hasUser) {
                allUsr.add(newestUser);
            }
        } else {
            allUsr.add(newestUser);
        }

        persistUsers(allUsr, isAdd);
    }

    /**
     * Filters the list in memory only; the files are not written.
     */
    private static void removeDeletedUsers(ArrayList allUsr) {
        ArrayList deleteUsers = new ArrayList();

        //获取已经退出的用户
        if (StringUtils.isNotEmpty(allUsr)) {
            for (int i = 0; i < allUsr.size(); i++) {
                User user = (User) allUsr.get(i);
                if ("1".equals(user.deleteFlag)) {
                    deleteUsers.add(user);
                }
            }

            if (deleteUsers.size() > 0) {
                allUsr.removeAll(deleteUsers);
            }
        }
    }

    private static void persistUsers(ArrayList users, boolean isAdd) {
        // With isAdd, a record is dropped from the files only when deleteFlag is "1", autoAssign
        // is not "1" and neither update flag is "0". For example, a user marked deleted with
        // autoAssign "0" and both flags "1" is removed. The same user with autoAssign "1" stays
        // stored with its delete mark.
        if (isAdd) {
            ArrayList delItemsOfPswUpd = new ArrayList();

            if (StringUtils.isNotEmpty(users)) {
                for (int i = 0; i < users.size(); i++) {
                    User user = (User) users.get(i);
                    if (("1".equals(user.deleteFlag))
                            && (!"1".equals(user.autoAssign))
                            && (!"0".equals(user.emailUpdateFlag))&&(!"0".equals(user.passwordUpdateFlag)) ) {
                        delItemsOfPswUpd.add(user);
                    }
                }
                if (StringUtils.isNotEmpty(delItemsOfPswUpd)) {
                    users.removeAll(delItemsOfPswUpd);
                }
            }
        }

        try {
            // ArrayList.toString gives "[" plus each User's JSON text joined by ", " plus "]".
            // That is JSON array text, which readUsersFile parses back.
            if (StringUtils.isNotEmpty(users)) { // 如果还有剩余的
                // 用户，则持久化保存
                String data = users.toString();
                data = StringCodec.encode(data);
                FileStore.write(data, FileStore.getExternalDir(),
                        "pelvobex_ul");
                FileStore.write(data, FileStore.getInternalDir()
                        .concat(PathConstants.appFilesDir), "pelvobex_ul");
            } else {
                // An empty list writes an empty string to both copies instead of a list text.
                FileStore.write("", FileStore.getExternalDir(),
                        "pelvobex_ul");
                FileStore
                        .write("",
                                FileStore.getInternalDir().concat(
                                        PathConstants.appFilesDir),
                                "pelvobex_ul");
            }
        } catch (Exception e) {
            // Write failures are printed and ignored, so the two copies can end up out of step;
            // the next merge still picks the newer record per userId.
            e.printStackTrace();
        }
    }

    private static void mergeUsers(HashMap m1, ArrayList m2) {
        if (StringUtils.isNotEmpty(m2)) {
            for (int i = 0; i < m2.size(); i++) {
                User user = (User) m2.get(i);
                String id = user.userId;
                if (m1.containsKey(id)) {
                    User eu = (User) m1.get(id);
                    if (user.updateTime > eu.updateTime) {
                        m1.put(id, user);
                    }
                } else {
                    m1.put(id, user);
                }
            }
        }
    }

    /**
     * Stamps the current time so this change wins the merge. It passes isAdd true so persistUsers
     * may drop the record from the files.
     */
    public static void markUserDeleted(User user) {
        // 将用户删除标志置为1
        user.deleteFlag = "1";
        user.updateTime = (new Date()).getTime();
        saveUserRecord(user, true);
    }

    private static void saveLastLoginUser(User user) {
        boolean userNull = user == null;
        // A null user is stored as StringCodec.encode of an empty string rather than by removing
        // the key.
        String uStr = userNull ? "" : user.toString();
        PreferenceStore.getInstance("pelvobex_pfrfile_user_config").put(
                "PELVOBEX_KEY_LASTLOGINEDUSERINFO", StringCodec.encode(uStr));
    }

    public static void setPackageName(String _packageName) {
        packageName = _packageName;
    }

    public static void setUmengKey(String _umengKey) {
        umengKey = _umengKey;
    }

    /**
     * Searches the merged records without filtering by deleteFlag, so a record marked deleted can
     * be returned.
     */
    public static User findUserById(String userId) {
        ArrayList users = loadAllUsers();
        if (StringUtils.isNotEmpty(users)) {
            for (int i = 0; i < users.size(); i++) {
                User user = (User) users.get(i);
                if (user.userId.equals(userId)) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Text that is not a JSON array gives an empty list. If entry i is not an object, the read
     * stops there and the entries parsed before it are kept.
     */
    private static ArrayList readUsersFile(String filePath) {
        ArrayList result = new ArrayList();
        String json = StringCodec.decode(FileStore.read(filePath));

        if (StringUtils.isNotEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                if (StringUtils.isNotNull(array) && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject userJson = array.getJSONObject(i);
                        User u = new User(userJson);
                        result.add(u);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getPackageName() {
        return packageName;
    }

    public final String getPayExpandData() {
        return payExpandData;
    }

    public final boolean isLoggedIn() {
        // Logged in means the current user has a non-empty userId; no current user, or one with an
        // empty userId, counts as logged out.
        return StringUtils.isNotEmpty(getUserId());
    }

    public final void clearCurrentUser() {
        this.currentUser = null;
    }

    /**
     * Works on the list from getAllUsers, so deleted records are left out before sorting. A
     * UserComparator built with this instance gives the order.
     */
    public final ArrayList getSortedUsers() {
        ArrayList result = getAllUsers();
        if (StringUtils.isNotEmpty(result)) {
            Collections.sort(result, new UserComparator(this));
        }
        return result;
    }

    /**
     * Both the current user and the stored last-login record lose autoAssign and password and get
     * passwordUpdateFlag "1". Only the current user gets a new updateTime, and only it is written
     * to the user files. currentUser stays set, so isLoggedIn still holds until clearCurrentUser
     * or resetInstance.
     */
    public final void logout() {
        User user = this.currentUser;
        String autoAssign = "0";
        if (StringUtils.isNotNull(user)) {
            // 退出后将用户静默登录标志置为0
            user.updateTime = (new Date()).getTime();
            user.autoAssign = autoAssign;
            user.password = "";
            user.passwordUpdateFlag = "1";
        }
        User last = getLastLoginUser();
        if (StringUtils.isNotNull(last)) {
            // 退出后将用户静默登录标志置为0
            last.autoAssign = autoAssign;
            last.password = "";
            last.passwordUpdateFlag = "1";
            saveLastLoginUser(last);
        }
        // 保存此账户记录
        if (StringUtils.isNotNull(user)) saveUserRecord(user, false);
    }

    public final int getUserType() {
        return userType;
    }

    public final void setUserType(int userType) {
        this.userType = userType;
    }

    public final void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public final void setLogoShown(boolean logoShown) {
        this.logoShown = logoShown;
    }

    /**
     * Returns whether someone was logged in before the switch. Setting deleteFlag "0" with a fresh
     * updateTime lets this record win the merge over an older deleted copy, so signing in again
     * restores an account hidden by markUserDeleted.
     */
    public final boolean replaceCurrentUser(User user) {
        boolean alreadyLoggedIn = isLoggedIn();

        user.deleteFlag = "0";
        user.updateTime = (new Date()).getTime();
        this.currentUser = user;
        saveLastLoginUser(user);
        saveUserRecord(user, false);

        return alreadyLoggedIn;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public final void setNeedsVerify(boolean needsVerify) {
        this.needsVerify = needsVerify;
    }

    public final void setInitDuckPosition(int initDuckPosition) {
        this.initDuckPosition = initDuckPosition;
    }

    public final int getInitDuckPosition() {
        return initDuckPosition;
    }

    public final void setMenuUpdating(boolean updating) {
        menuUpdating = updating;
    }

    public final void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public final void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public final void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }

    public final boolean isLogoShown() {
        return logoShown;
    }

    public final void setAppNickname(String appNickname) {
        this.appNickname = appNickname;
    }

    public final void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public final boolean isNeedsVerify() {
        return needsVerify;
    }

    public final int getScreenOrientation() {
        return screenOrientation;
    }

    public final void setAppServerCode(String appServerCode) {
        this.appServerCode = appServerCode;
    }

    public final User getCurrentUser() {
        return currentUser;
    }

    public final void setAppServerName(String appServerName) {
        this.appServerName = appServerName;
    }

    public final void setPayExpandData(String payExpandData) {
        this.payExpandData = payExpandData;
    }

    public final boolean isMenuUpdating() {
        return menuUpdating;
    }

    public final boolean isChannelIdRead() {
        return channelIdRead;
    }

    public final void markChannelIdRead() {
        channelIdRead = true;
    }

    /**
     * Does nothing when no user is signed in. The new time stamp makes the change win over the
     * stored copy in saveUserRecord.
     */
    public final void updateNickname(String name) {
        User user = this.currentUser;
        if (StringUtils.isNotNull(user)) {
            user.nickname = name;
            user.updateTime = (new Date()).getTime();

            saveLastLoginUser(user);
            saveUserRecord(user, false);
        }
    }

    public final String getChannelId() {
        return channelId;
    }

    /**
     * Unlike updateNickname, the last-login record is updated even without a current user. It
     * takes the new userCode, autoAssign "0" and emailUpdateFlag "1", and its updateTime is not
     * changed.
     */
    public final void updateUserCode(String userCode) {
        User user = this.currentUser;
        if (StringUtils.isNotNull(user)) {
            user.userCode = userCode;
            user.updateTime = (new Date()).getTime();

            user.autoAssign = "0";
            user.emailUpdateFlag = "1";
        }

        User last = getLastLoginUser();
        if (StringUtils.isNotNull(last)) {
            last.userCode = userCode;

            // 修改邮箱后删除用户自动登录标志
            last.autoAssign = "0";
            last.emailUpdateFlag = "1";

            saveLastLoginUser(last);
        }
        if (StringUtils.isNotNull(user)) saveUserRecord(user, false);
    }

    public final boolean isSwitchAccountHidden() {
        return switchAccountHidden;
    }

    public final void hideSwitchAccount() {
        switchAccountHidden = true;
    }

    public final boolean isShowLog() {
        return showLog;
    }

    /**
     * Returns null when no user is signed in.
     */
    public final PelvoBexUserInfo getUserInfo() {
        boolean login = false;
        if (StringUtils.isNotNull(currentUser)) {

            login = true;
        }
        return login ? new PelvoBexUserInfo(currentUser.userId,
                currentUser.token, currentUser.nickname,
                currentUser.avatarUrl) : null;
    }

    /**
     * These getters return an empty string instead of null when no user is signed in; a signed-in
     * user's own fields may still be null.
     */
    public final String getUserId() {
        return StringUtils.isNotNull(currentUser) ? currentUser.userId : "";
    }

    public final String getUserCode() {
        return StringUtils.isNotNull(currentUser) ? currentUser.userCode : "";
    }

    public final String getLoginKey() {
        return StringUtils.isNotNull(currentUser) ? currentUser.loginKey : "";
    }

    public final String getToken() {
        return StringUtils.isNotNull(currentUser) ? currentUser.token : "";
    }

    public final String getNickname() {
        return StringUtils.isNotNull(currentUser) ? currentUser.nickname : "";
    }

    public final String getUserLoginType() {
        return StringUtils.isNotNull(currentUser) ? currentUser.loginType : "";
    }

    public final String getAppUserId() {
        return appUserId;
    }

    public final String getAppNickname() {
        return appNickname;
    }

    public final String getAppServerCode() {
        return appServerCode;
    }

    public final String getAppServerName() {
        return appServerName;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }
}
