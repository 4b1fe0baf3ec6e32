/*
 * Keeps the SDK's state in one private SharedPreferences file: the install date, the token as JSON
 * and the unreported events as a JSON array. Each Session instance also gets a fresh random
 * session id. init must run first, or get returns null. Writes use apply.
 */
package com.norrira.library.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.norrira.library.models.store.BaseJsonModel;
import com.norrira.library.models.store.Event;
import com.norrira.library.models.store.Token;
import com.norrira.library.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * What the SDK keeps across starts (install date, token, events not yet reported) and the id of
 * this run.
 */
public class Session {
    private static final String PREFS = "norrira_session";
    private static Session instance;

    private final SharedPreferences prefs;
    private final String sessionId = UUID.randomUUID().toString();

    private Session(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new Session(context);
    }

    public static Session get() {
        return instance;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean hasInstalled() {
        // Any stored install date counts as installed; setInstallDate(null) removes the key again.
        return prefs.getString("install_date", null) != null;
    }

    public void setInstallDate(Date date) {
        prefs.edit().putString("install_date", date != null ? TimeUtils.format(date) : null).apply();
    }

    /** The kept token, or null. */
    public Token getToken() {
        // A missing token string is handed to fromJsonString as null, and the method promises null
        // back.
        return BaseJsonModel.fromJsonString(Token.class, prefs.getString("token", null));
    }

    public void setToken(Token token) {
        prefs.edit().putString("token", token != null ? token.toJsonString() : null).apply();
    }

    /**
     * Every call parses a new list, so changes count only once they are written back with
     * setPendingEvents. Missing or unparsable JSON gives an empty list.
     */
    public synchronized List<Event> getPendingEvents() {
        String json = prefs.getString("events", null);
        List<Event> events = null;
        try {
            events = json != null ? JSON.parseArray(json, Event.class) : null;
        } catch (RuntimeException e) {
            events = null;
        }
        return events != null ? events : new ArrayList<Event>();
    }

    /**
     * Replaces the whole stored list, synchronized with the read on the same instance.
     */
    public synchronized void setPendingEvents(List<Event> events) {
        prefs.edit().putString("events", JSON.toJSONString(events)).apply();
    }
}
