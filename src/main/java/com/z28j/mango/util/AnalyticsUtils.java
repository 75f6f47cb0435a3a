/*
 * Sends analytics events and error reports through MobclickAgent, each gated by
 * AppContext.isCrashCatchEnabled and an available context. Events are assembled with the fluent
 * EventBuilder from newEvent, then sent either plain, with a string map, or with an integer value.
 * reportClick and reportErrorEvent wrap that path with fixed event names and a single parameter
 * under key "0".
 */
package com.z28j.mango.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtils {

    public static EventBuilder newEvent(String eventName) {
        return new EventBuilder(eventName);
    }

    public static class EventBuilder {
        private String eventName;
        private Map<String, String> params;

        public EventBuilder(String eventName) {
            this.eventName = eventName;
        }

        /**
         * Pairs with a null key or value are skipped silently; the map is created only on the
         * first accepted pair, so a builder with no pairs sends through the parameterless
         * overload.
         */
        public EventBuilder addParam(String key, String value) {
            if (key != null && value != null) {
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.put(key, value);
            }
            return this;
        }

        /**
         * Returns without sending when the gate is off, the name is null or no context is
         * available.
         */
        public void send() {

            if (!AppContext.isCrashCatchEnabled()) {
                return;
            }

            if (this.eventName == null) {
                return;
            }

            Context context = AppContext.getContext();
            if (context == null) {
                return;
            }

            if (this.params == null) {
                if (AppContext.isCrashCatchEnabled()) {
                    MobclickAgent.onEvent(context, this.eventName);
                }
            } else {
                if (AppContext.isCrashCatchEnabled()) {
                    MobclickAgent.onEvent(context, this.eventName, this.params);
                }
            }
        }

        /**
         * Unlike send, always uses the value overload and passes the map even when it is null.
         */
        public void sendWithValue(int value) {
            if (!AppContext.isCrashCatchEnabled()) {
                return;
            }

            if (this.eventName == null) {
                return;
            }

            Context context = AppContext.getContext();
            if (context == null) {
                return;
            }

            if (AppContext.isCrashCatchEnabled()) {
                MobclickAgent.onEventValue(context, this.eventName, this.params, value);
            }
        }
    }

    public static void reportError(String tag, String message) {
        if (!AppContext.isCrashCatchEnabled()) {
            return;
        }

        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }

        if (!AppContext.isCrashCatchEnabled()) {
            return;
        }
        // A tag "net" and message "timeout" are sent as "【net】:timeout".
        MobclickAgent.reportError(context, String.format("【%s】:%s", tag, message));
    }


    public static void reportClick(String info) {
        // Null or empty info sends nothing.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        newEvent("ClickEvent").addParam("0", info).send();
    }


    public static void reportErrorEvent(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        newEvent("ErrorEvent").addParam("0", info).send();
    }

}
