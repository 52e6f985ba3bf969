/*
 * Persists SDK state in Android SharedPreferences files. One shared file holds app credentials and
 * generic flags. Per-user files hold the forum account as JSON, drafts, system message sessions,
 * unread flags, new-message markers and unsent messages. Most per-user methods first ask the SDK
 * core for the current account and return early (null, -1, false or doing nothing) when there is
 * none, so data is only read or written while someone is signed in. The three inner stores are
 * created lazily through synchronized getters on the single instance. Every write uses commit, so
 * each call blocks until the file is written.
 */
package com.evdavan.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.bean.Draft;
import com.evdavan.sdk.bean.FailMessageRecord;
import com.evdavan.sdk.bean.ForumAccount;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class LocalDataManager {
    /**
     * The constructor is private, so this eagerly created object is the only LocalDataManager, and
     * getInstance returns it.
     */
    public static final LocalDataManager instance = new LocalDataManager();

    public static LocalDataManager getInstance() {
        return instance;
    }


    /**
     * The flag is stored under the caller's tag in the same file as the preference_app_*
     * credential keys, so a tag with one of those names would overwrite a credential.
     */
    public static void saveBoolean(Context context, String tag, boolean value) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("preference_app_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(tag, value);
        editor.commit();
    }

    /**
     * 读取布尔标记，默认为true
     */
    public static boolean getBoolean(Context context, String tag) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("preference_app_info",
                Context.MODE_PRIVATE);
        // A tag that was never saved reads as true, so absence means the flag is on.
        boolean state = prefs.getBoolean(tag, true);
        return state;
    }

    /**
     * 广西联通提示状态
     */
    public static void setGuangxiUnicomAlertState(Context context, int phoneNumber, boolean state) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("preference_app_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // Each phone number gets its own key, with %d replaced by the decimal form of the int. For
        // number 42 the key ends in _42, and a negative number keeps its minus sign.
        editor.putBoolean(String.format("preference_guangxi_unicom_alert_state_%d", phoneNumber), state);
        editor.commit();
    }

    /**
     * 广西联通提示状态
     */
    public static boolean getGuangxiUnicomAlertState(Context context, int phoneNumber) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("preference_app_info",
                Context.MODE_PRIVATE);
        // This uses the same key as the setter, and a number never saved reads as true.
        return prefs.getBoolean(String.format("preference_guangxi_unicom_alert_state_%d", phoneNumber), true);
    }

    /**
     * 加载AppInfo
     */
    public static AppInfo loadAppInfo(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("preference_app_info",
                Context.MODE_PRIVATE);
        AppInfo appInfo = null;
        // Only the presence of the id key decides whether an AppInfo is returned; without it the
        // result is null even if the other keys exist. A missing key reads as null and a missing
        // channel reads as 0.
        if (prefs.contains("preference_app_id")) {
            appInfo = new AppInfo();
            appInfo.setAppId(prefs.getInt("preference_app_id", 0));
            appInfo.setAppKey(prefs.getString("preference_app_key", null));
            appInfo.setChannelId(prefs.getInt("preference_app_channel_id", 0));
        }
        return appInfo;
    }

    public static void saveAppInfo(Context context, AppInfo appInfo) {
        // This writes the same three keys that loadAppInfo reads back. appInfo must not be null,
        // because its getters are called without a check.
        SharedPreferences prefs = context.getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("preference_app_id", appInfo.getAppId());
        editor.putString("preference_app_key", appInfo.getAppKey());
        editor.putInt("preference_app_channel_id", appInfo.getChannelId());
        editor.commit();
    }

    /**
     * Keeps the current user's forum account as one JSON string under the key forumAccount, in a
     * file named after the user id, so each signed-in user has a separate file.
     */
    public final class ForumAccountStore {

        /**
         * 获取 针对某一user的论坛帐号信息的
         */
        private static String forumAccountPrefsName(int userId) {
            // For user 7 this gives forumAccount_7.
            return String.format("forumAccount_%d", userId);
        }

        /**
         * 在shared中， 保存forum帐号信息
         */
        public static void saveForumAccount(Context context, ForumAccount forumAccount) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            // Nothing is written when no one is signed in or the forum account is null, so passing
            // null cannot erase a stored value; clearForumAccount does that.
            if (account == null || forumAccount == null) {
                return;
            }
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                    forumAccountPrefsName(account.getUserId()), Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String forumAccountStr = gson.toJson(forumAccount);
            prefs.edit().putString("forumAccount", forumAccountStr).commit();
        }

        /**
         * 在shared中，加载论坛用户信息， 其中userid为当前的userid
         */
        public final ForumAccount loadForumAccount(Context context) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return null;
            }

            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                    forumAccountPrefsName(account.getUserId()), Context.MODE_PRIVATE);
            String forumAccountStr = prefs.getString("forumAccount", "");
            Gson gson = new Gson();
            // When nothing is stored, the empty string goes to Gson, which returns null for empty
            // input. Callers therefore get null both when signed out and when no forum account was
            // ever saved.
            ForumAccount forumAccount = gson.fromJson(forumAccountStr, new TypeToken<ForumAccount>() {
            }.getType());

            return forumAccount;
        }

        /**
         * 在shared 删除forum帐号信息
         */
        public static void clearForumAccount(Context context) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return;
            }

            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                    forumAccountPrefsName(account.getUserId()), Context.MODE_PRIVATE);
            // Only the current user's file is touched, and forum accounts saved for other user ids
            // stay in place.
            prefs.edit().remove("forumAccount").commit();
        }
    }

    private ForumAccountStore forumAccountStore;

    /**
     * The method is synchronized so that concurrent first calls create a single store; every later
     * call returns that same object.
     */
    public synchronized ForumAccountStore getForumAccountStore() {
        if (forumAccountStore == null) {
            forumAccountStore = new ForumAccountStore();
        }
        return forumAccountStore;
    }

    /**
     * Holds one draft per user, made of a target user and content, in a file named
     * preference_draft_ followed by the user id.
     */
    public final class DraftStore {

        public static Draft loadDraft(Context context) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            Draft draft = null;
            if (account != null) {
                String tag = String.format("preference_draft_%d", account.getUserId());
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(tag,
                        Context.MODE_PRIVATE);

                String targetUser = prefs.getString("preference_draft_target_user", "");
                String content = prefs.getString("preference_draft_content", "");

                // A draft is returned when either field is non-empty. For example, content "hi"
                // with no target gives a Draft whose target is the empty string, and two empty or
                // missing fields give null.
                if (!TextUtils.isEmpty(targetUser) || !TextUtils.isEmpty(content)) {
                    draft = new Draft();
                    draft.setTargetUser(targetUser);
                    draft.setContent(content);
                }
            }
            return draft;
        }

        public static void clearDraft(Context context) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account != null) {
                String tag = String.format("preference_draft_%d", account.getUserId());
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(tag,
                        Context.MODE_PRIVATE);
                Editor editor = prefs.edit();
                // clear removes every key in the user's draft file, not only the two draft fields.
                editor.clear();
                editor.commit();
            }
        }
    }

    private DraftStore draftStore;

    public synchronized DraftStore getDraftStore() {
        if (draftStore == null) {
            draftStore = new DraftStore();
        }
        return draftStore;
    }

    /**
     * Manages per-user message data: session drafts keyed by session id, per-session new-mark ids,
     * system sessions stored as JSON and split into platform (type 1) and app (type 2) files,
     * unsent messages keyed by time, and two unread flags.
     */
    public final class MessageStore {

        private static void markSystemSessionUnread(SystemSession systemSession) {
            // The session is flagged as new and each message it currently holds is reset to
            // unread. Callers run this before appending stored messages, so the stored ones keep
            // their own read state.
            systemSession.setHasNewMessage(true);
            setMessagesRead(systemSession.getSysMessageList(), false);

        }

        private static void setMessagesRead(List<SystemMessage> list, boolean read) {
            // A null or empty list does nothing.
            if (list == null || list.isEmpty()) {
                return;
            }
            for (SystemMessage msg : list) {
                msg.setRead(read);
            }
        }

        // 1: 平台消息, 2: 应用消息
        private static SharedPreferences getSystemMessagePrefs(Context context, int type, Account account) {
            // Any type other than 1 or 2 leaves prefs null. loadSystemSession checks for that and
            // returns null.
            SharedPreferences prefs = null;
            switch (type) {
                case 1:
                    // For user 7, type 1 uses sys_message_platform_7 and type 2 uses
                    // sys_message_app_7.
                    String fileName1 = String.format("sys_message_platform_%d", account.getUserId());
                    prefs = context.getApplicationContext().getSharedPreferences(fileName1, Context.MODE_PRIVATE);
                    break;
                case 2:
                    String fileName2 = String.format("sys_message_app_%d", account.getUserId());
                    prefs = context.getApplicationContext().getSharedPreferences(fileName2, Context.MODE_PRIVATE);
                    break;
            }
            return prefs;
        }

        /**
         * 根据userid获取存储会话草稿的sharedPreference文件名
         */

        private static String sessionDraftPrefsName(int userId) {
            return String.format("preference_session_draft_%d", userId);
        }

        /**
         * 获取会话新消息标记的sharedPreference文件名
         */
        private static String newMarkPrefsName(int userId, int sessionId) {
            // For user 7 and session 30 this gives preference_message_new_mark_7_30, so each
            // session has its own small file.
            return String.format("preference_message_new_mark_%d_%d", userId, sessionId);
        }

        /**
         * 获取 未发成功的信息存在
         */
        private static String sendFailPrefsName(int userId, int sessionId) {
            return String.format("preference_send_fail_message_%d_%d", userId, sessionId);
        }

        public static String getSessionDraft(Context context, int sessionId) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return null;
            }
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                    sessionDraftPrefsName(account.getUserId()), Context.MODE_PRIVATE);
            // Drafts for all sessions share one file per user, keyed by the decimal session id. An
            // unknown session gives the empty string, while a signed-out state gives null.
            return prefs.getString(Integer.toString(sessionId), "");
        }

        public static void saveSessionDraft(Context context, int sessionId, String draft) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account != null) {
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                        sessionDraftPrefsName(account.getUserId()), Context.MODE_PRIVATE);
                // This replaces any earlier draft for the session; removeSessionDraft deletes the
                // key.
                prefs.edit().putString(Integer.toString(sessionId), draft).commit();
            }
        }

        /**
         * 存储标记未读的当前消息id和上一个消息id
         */

        public static void saveCurrentMessageId(Context context, int sessionId, int messageId) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            // A session or message id of 0 is treated as absent and ignored.
            if (account == null || sessionId == 0 || messageId == 0) {
                return;
            }
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                    newMarkPrefsName(account.getUserId(), sessionId), Context.MODE_PRIVATE);

            int currentId = prefs.getInt("current_id", 0);
            // The file keeps the two highest ids seen: current_id is the newest and last_id is the
            // one it replaced. Ids not larger than current_id are dropped, so older or repeated
            // ids never move the markers. For example, with current 10, saving 15 gives last 10
            // and current 15, and saving 12 afterwards changes nothing.
            if (messageId <= currentId) {
                return;
            }
            Editor editor = prefs.edit();
            // On the first save current_id is still 0, so last_id stays unset and getLastMessageId
            // keeps returning 0.
            if (currentId != 0) {
                editor.putInt("last_id", currentId).commit();
            }
            // Both puts go through one editor. The first commit writes last_id and this one writes
            // current_id.
            editor.putInt("current_id", messageId).commit();

        }

        public static int getLastMessageId(Context context, int sessionId) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            // Returns -1 when signed out or when sessionId is 0, and 0 until at least two
            // increasing ids have been saved for the session.
            if (account == null || sessionId == 0) {
                return -1;
            } else {
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                        newMarkPrefsName(account.getUserId(), sessionId), Context.MODE_PRIVATE);
                return prefs.getInt("last_id", 0);
            }
        }

        public void clearSessionNewMark(Context context, Account account, SystemSession systemSession) {
            // The cleared flag only reaches the file if the account is non-null and the session
            // reports isSystemSession as true, because saveSystemSession skips the write
            // otherwise.
            systemSession.setHasNewMessage(false);
            saveSystemSession(context, account, systemSession);
        }

        /**
         * Synchronized on this store, like the save and merge methods, so loading and writing a
         * type's JSON do not interleave between threads. A missing account, an unknown type or no
         * stored JSON gives null.
         */
        private synchronized SystemSession loadSystemSession(Context context, int sessionType, Account account) {
            if (account == null) {
                return null;
            }
            SharedPreferences prefs = getSystemMessagePrefs(context, sessionType, account);
            if (prefs == null) {
                return null;
            }
            // Inside the type-specific file the key is the user id as text, for example "7".
            String sessionStr = prefs.getString("" + account.getUserId(), "");
            Gson gson = new Gson();
            Type type = new TypeToken<SystemSession>() {
            }.getType();
            SystemSession session = gson.fromJson(sessionStr, type);
            return session;
        }

        private synchronized void saveSystemSession(Context context, Account account, SystemSession systemSession) {
            if (account == null || systemSession == null) {
                return;
            }
            // Only sessions that report themselves as system sessions are written. The file is
            // chosen from the session's own type, and the whole session, messages included,
            // replaces the stored JSON.
            if (!systemSession.isSystemSession()) {
                return;
            }
            Gson gson = new Gson();
            String sessionStr = gson.toJson(systemSession);
            SharedPreferences prefs = getSystemMessagePrefs(context, systemSession.getSessionType(), account);
            prefs.edit().putString("" + account.getUserId(), sessionStr).commit();
        }

        public final int getLatestSystemMessageId(Context context, int sessionType, Account account) {
            SystemSession session = loadSystemSession(context, sessionType, account);
            SystemMessage msg = null;
            if (session != null) {
                List<SystemMessage> list = session.getSysMessageList();
                if (list != null && !list.isEmpty()) {
                    // The first list entry is taken as the latest message, which matches merge
                    // putting incoming messages ahead of stored ones. The result is 0 when there
                    // is no session or no messages.
                    msg = list.get(0);
                }
            }
            return msg != null ? msg.getMessageId() : 0;
        }

        public final List<SystemSession> loadSystemSessions(Context context, Account account) {
            List<SystemSession> sessionList = new ArrayList<SystemSession>();
            SystemSession session = null;
            if (account != null) {
                // The platform session is loaded first and then the app session, and missing ones
                // are skipped, so the list has zero, one or two entries.
                session = loadSystemSession(context, 1, account);
                if (session != null) {
                    sessionList.add(session);
                }
                session = loadSystemSession(context, 2, account);
                if (session != null) {
                    sessionList.add(session);
                }
            }
            // 按照消息的dateline倒序排列

            Collections.sort(sessionList, new Comparator<SystemSession>() {
                @Override
                public int compare(SystemSession lhs, SystemSession rhs) {
                    List<SystemMessage> lhsMessages = lhs.getSysMessageList();
                    List<SystemMessage> rhsMessages = rhs.getSysMessageList();
                    // Each session's first message is taken as its newest. Sorting fewer than two
                    // entries does not call the comparator.
                    SystemMessage lhsMessage = lhsMessages.get(0);
                    SystemMessage rhsMessage = rhsMessages.get(0);
                    if (lhsMessage == null || rhsMessage == null) {
                        return 0;
                    }
                    // For example, datelines 200 and 100 give -1 for the 200 side, so the later
                    // session comes first.
                    if (lhsMessage.getDateline() < rhsMessage.getDateline()) {
                        return 1;
                    } else if (lhsMessage.getDateline() > rhsMessage.getDateline()) {
                        return -1;
                    } else {
                        return 0;
                    }

                }
            });
            // Loading calls the SDK core's updatePlatformLogout with false on every call, signed
            // in or not. mergeSystemSessions makes the same call with true when it saves something
            // new.
            EvdavanSdkCore.updatePlatformLogout(context, false);
            return sessionList;
        }

        public final synchronized void mergeSystemSessions(Context context, Account account,
                List<SystemSession> systemSessions) {
            // Server sessions are merged into local storage one at a time. Sessions without
            // messages are skipped, and a session is written only when it ends up flagged as new.
            if (account == null || systemSessions == null || systemSessions.isEmpty()) {
                return;
            }
            boolean hasNewMessage = false;
            for (SystemSession systemSession : systemSessions) {
                if (systemSession.getSysMessageList() == null || systemSession.getSysMessageList().isEmpty()) {
                    continue;
                }
                List<SystemMessage> msgs = systemSession.getSysMessageList();
                SystemSession localSystemSession = loadSystemSession(context, systemSession.getSessionType(), account);
                if (localSystemSession == null) {

                    // With no local copy, all incoming messages count as new, so the whole session
                    // is marked unread.
                    markSystemSessionUnread(systemSession);
                } else {
                    if (msgs.size() > 1) {
                        // When more than one message arrives, the session is marked new without
                        // checking ids. Marking happens before the append, so only incoming
                        // messages are reset to unread, and the stored messages follow them in the
                        // list.
                        markSystemSessionUnread(systemSession);
                        msgs.addAll(localSystemSession.getSysMessageList());
                    } else if (msgs.size() == 1) {
                        // A single incoming message is matched by id against the stored list. For
                        // example, with stored ids 5 and 4, incoming 6 is saved as 6, 5, 4.
                        // Incoming 5 is already present, so no marking or append happens.
                        SystemMessage systemMessage = msgs.get(0);
                        if (systemMessage != null) {
                            boolean contains = false;
                            List<SystemMessage> localSystemMessages = localSystemSession.getSysMessageList();
                            if (systemMessage != null) {
                                for (SystemMessage msg : localSystemMessages) {
                                    if (msg.getMessageId() == systemMessage.getMessageId()) {
                                        contains = true;
                                        break;
                                    }
                                }
                            }
                            if (!contains) {
                                markSystemSessionUnread(systemSession);
                                msgs.addAll(localSystemSession.getSysMessageList());
                            }
                        }
                    }
                }
                // The save depends only on this flag, whether it was set above or already arrived
                // set on the incoming session. When it is set, the stored JSON for that type is
                // replaced.
                if (systemSession.isHasNewMessage()) {
                    hasNewMessage = true;
                    // This writes directly instead of calling saveSystemSession, so the
                    // isSystemSession check is not applied here.
                    String sessionStr = new Gson().toJson(systemSession);
                    SharedPreferences prefs = getSystemMessagePrefs(context, systemSession.getSessionType(), account);
                    prefs.edit().putString("" + account.getUserId(), sessionStr).commit();
                }
            }
            if (hasNewMessage) {
                // updatePlatformLogout(true) runs at most once per merge, and only when at least
                // one session was saved.
                EvdavanSdkCore.updatePlatformLogout(context, true);
            }
        }

        public final void markSystemMessagesRead(Context context, Account account, SystemSession systemSession) {
            // Every message is marked read before saving, so a later merge that appends stored
            // messages keeps them read.
            setMessagesRead(systemSession.getSysMessageList(), true);
            saveSystemSession(context, account, systemSession);
        }

        private static void removeSendFailRecord(Context context, int sessionId, FailMessageRecord fmr) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account == null || sessionId == 0 || fmr == null) {
                return;
            }

            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                    sendFailPrefsName(account.getUserId(), sessionId), Context.MODE_PRIVATE);
            // The record is found by its time alone; the message text is not used for the lookup.
            prefs.edit().remove(Long.toString(fmr.getTime())).commit();
        }

        public static void saveSendFailMessage(Context context, int sessionId, Message message) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account == null || sessionId == 0 || message == null) {
                return;
            }

            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                    sendFailPrefsName(account.getUserId(), sessionId), Context.MODE_PRIVATE);
            // Each unsent message is stored with its dateline as the key and its text as the
            // value. Two messages with the same dateline in one session therefore overwrite each
            // other, and removal uses the same dateline.
            prefs.edit().putString(Long.toString(message.getDateline()), message.getMessage()).commit();
        }

        /**
         * 从文件中拿到 sessionId的sharepreference中没有发成功的消息，超过7天的记录会被删除
         */
        private static List<FailMessageRecord> loadSendFailRecords(Context context, int sessionId) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account == null || sessionId == 0) {
                return null;
            }
            List<FailMessageRecord> records = new ArrayList<FailMessageRecord>();
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                    sendFailPrefsName(account.getUserId(), sessionId), Context.MODE_PRIVATE);

            Map<String, ?> setMap = prefs.getAll();
            // Each key is parsed as a long and each value is cast to String, matching how
            // saveSendFailMessage writes them.
            for (Entry<String, ?> entry : setMap.entrySet()) {
                FailMessageRecord fmr = new FailMessageRecord();
                fmr.setTime(Long.parseLong(entry.getKey()));
                fmr.setMessage((String) entry.getValue());
                // Keys are compared against System.currentTimeMillis, so they are treated as
                // milliseconds. The limit is 7*24*60*60*1000 = 604,800,000 ms, which fits in an
                // int. Records older than that are removed from the file and left out of the
                // result.
                if (System.currentTimeMillis() - fmr.getTime() > 7 * 24 * 60 * 60 * 1000) {
                    removeSendFailRecord(context, sessionId, fmr);
                    continue;
                }
                records.add(fmr);
            }

            return records;
        }

        public static void removeSessionDraft(Context context, int sessionId) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account != null) {
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                        sessionDraftPrefsName(account.getUserId()), Context.MODE_PRIVATE);
                prefs.edit().remove(Integer.toString(sessionId)).commit();
            }
        }

        public static void removeSendFailMessage(Context context, int sessionId, Message msg) {
            FailMessageRecord fmr = new FailMessageRecord();
            // The record only carries the dateline used as the key. msg must not be null, because
            // its getters run before any check.
            fmr.setTime(msg.getDateline());
            fmr.setMessage(msg.getMessage());
            removeSendFailRecord(context, sessionId, fmr);
        }

        /**
         * Rebuilds Message objects from the session's stored records, with the current user as
         * sender, the session's target as receiver and state set to 1. The result is null when
         * signed out, when session is null or when its id is 0.
         */
        public final List<Message> getSendFailMessages(Context context, Session session) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account == null || session == null) {
                return null;
            }
            List<Message> messages = new ArrayList<Message>();
            final List<FailMessageRecord> records = loadSendFailRecords(context, session.getSessionId());
            if (records == null) {
                return null;
            }
            for (FailMessageRecord record : records) {
                Message msg = new Message();
                msg.setSessionId(session.getSessionId());
                msg.setFromUserId(account.getUserId());
                msg.setToUserId(session.getToUserId());
                // The stored time is divided by 1000, so a key of 5,000 becomes dateline 5.
                msg.setDateline(record.getTime() / 1000);
                msg.setMessage(record.getMessage());
                msg.setState(1);
                messages.add(msg);
            }
            // Failed messages are sorted oldest first, the opposite of the system session order.
            Collections.sort(messages, new Comparator<Message>() {
                @Override
                public int compare(Message lhs, Message rhs) {
                    if (lhs.getDateline() > rhs.getDateline()) {
                        return 1;
                    } else if (lhs.getDateline() < rhs.getDateline()) {
                        return -1;
                    }
                    return 0;
                }
            });
            return messages;
        }

        /**
         * 设置是否有未读的消息
         */
        public synchronized void setNewMessageState(Context context, boolean hasUnreadMessage) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account != null) {
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                        messagePrefsName(account.getUserId()), Context.MODE_PRIVATE);
                // The file is written only when the new value differs from the stored one. Calling
                // the synchronized getter here does not block, because both methods lock the same
                // store instance.
                if (hasUnreadMessage != getNewMessageState(context)) {
                    prefs.edit().putBoolean("newMessageState", hasUnreadMessage).commit();
                }
            }
        }

        public synchronized boolean getNewMessageState(Context context) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return false;
            }
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                    messagePrefsName(account.getUserId()), Context.MODE_PRIVATE);
            // This is false when signed out or when the flag was never written.
            return prefs.getBoolean("newMessageState", false);
        }

        /**
         * 获取 针对某一user的消息存在
         */
        private static String messagePrefsName(int userId) {
            // For user 7 this gives message_7. The chat flag and the system flag live in that one
            // file under separate keys.
            return String.format("message_%d", userId);
        }

        /*
         * 设置系统消息的状态 包括平台消息和系统消息
         */
        public synchronized void setSystemNewMessageState(Context context, boolean hasUnreadMessage) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account != null) {
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                        messagePrefsName(account.getUserId()), Context.MODE_PRIVATE);
                // As with the chat flag, the value is written only when it changes.
                if (hasUnreadMessage != getSystemNewMessageState(context)) {
                    prefs.edit().putBoolean("systemNewMessageState", hasUnreadMessage).commit();
                }
            }
        }

        /**
         * 获取是否有一条未读消息 包括系统消息和平台消息
         */
        public synchronized boolean getSystemNewMessageState(Context context) {
            Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return false;
            }
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                    messagePrefsName(account.getUserId()), Context.MODE_PRIVATE);
            // This is false when signed out or when the flag was never written.
            return prefs.getBoolean("systemNewMessageState", false);
        }
    }

    private MessageStore messageStore;

    /**
     * Lazily creates the store; the method is synchronized so that every caller shares one
     * instance.
     */
    public synchronized MessageStore getMessageStore() {
        if (messageStore == null) {
            messageStore = new MessageStore();
        }
        return messageStore;
    }

    /**
     * The inner stores are inner classes bound to an enclosing object, so they are reached through
     * this single instance.
     */
    private LocalDataManager() {
        super();
    }

}
