/*
 * Plays several unrelated roles, chosen by the constructor used: the untyped fields holder and
 * config are cast by each method to whatever that method needs. The int constructor builds a
 * registry mapping route ids to handlers, and dispatch routes Message requests through it. Other
 * instances read one settings key through a process-wide cache, wrap a Context and
 * SavePresetDialog for unregistering, or build a client from two providers. Calling a method meant
 * for another role fails at a cast or on a null field.
 */
package app.compat;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import client.ClientConfig;
import client.ClientImpl;
import config.ConfigSource;
import engine.CacheObserver;
import engine.DefaultHandler;
import engine.Handler;
import engine.Interceptor;
import engine.Message;
import engine.Request;
import engine.Resolver;
import engine.Route;
import engine.SessionHolder;
import engine.SettingsCache;
import engine.Validator;
import inject.Provider;
import logging.Logger;
import lookup.Lookup;
import runtime.RequestBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProviderLookup implements Lookup, Interceptor {

    public final Object config;
    public Object holder;

    public ProviderLookup(Object obj, Serializable serializable) {
        this.config = obj;
        this.holder = serializable;
    }

    /**
     * The argument order is swapped relative to the Serializable constructor: here the first
     * argument goes into holder, there into config.
     */
    public ProviderLookup(Object first, Object second) {
        this.holder = first;
        this.config = second;
    }

    public ProviderLookup(ConfigSource configSource) {
        this.config = configSource;
    }

    // Variant 8 holds two counters; every other variant builds the handler registry.
    public ProviderLookup(int variant) {
        if (variant == 8) {
            this.holder = new AtomicInteger();
            this.config = new AtomicInteger();
        } else {
            this.holder = new HashMap();
            this.config = new Resolver(3);
            // Order matters: a later handler listing a route id already in the map replaces the
            // earlier one, so for shared ids the last of these seven wins.
            registerHandler(new DefaultHandler(0));
            registerHandler(new DefaultHandler(1));
            registerHandler(new Resolver(0));
            registerHandler(new Resolver(1));
            registerHandler(new Resolver(2));
            registerHandler(new DefaultHandler(2));
            registerHandler(new DefaultHandler(3));
        }
    }

    public ProviderLookup(Context context, ReceiverCallback receiverCallback) {
        this.holder = context;
        this.config = new SavePresetDialog(this, receiverCallback);
    }

    @Override
    public final RequestBuilder prepareRequest(Request serverRequest) {
        // The request is set under the key string held in config, on a child made from the stored
        // builder rather than on the stored builder itself.
        RequestBuilder builder = ((RequestBuilder) this.holder).createChild();
        builder.set((String) this.config, serverRequest);
        return builder;
    }

    // Reads the value for the key from the settings provider, using the shared cache while it is current.
    public final Object queryValue() {
        SessionHolder sessionHolder = (SessionHolder) this.holder;
        String key = (String) this.config;
        ContentResolver resolver = sessionHolder.context.getContentResolver();
        Uri uri = SettingsCache.contentUri;
        Object result = null;

        Object currentVersion;
        // The lock guards the static cache. The first caller creates it and registers a
        // CacheObserver on the settings URI. After invalidation, all typed caches are cleared
        // together and a new version object replaces the old one.
        synchronized (SettingsCache.class) {
            if (SettingsCache.cache == null) {
                SettingsCache.invalidated.set(false);
                SettingsCache.cache = new HashMap<>(16, 1.0f);
                SettingsCache.version = new Object();
                resolver.registerContentObserver(SettingsCache.contentUri, true, new CacheObserver(0));
            } else if (SettingsCache.invalidated.getAndSet(false)) {
                SettingsCache.cache.clear();
                SettingsCache.booleanCache.clear();
                SettingsCache.intCache.clear();
                SettingsCache.longCache.clear();
                SettingsCache.floatCache.clear();
                SettingsCache.version = new Object();
            }
            currentVersion = SettingsCache.version;
            // Uses containsKey rather than a null check, so a key cached with a null value counts
            // as a hit and returns null without querying the provider again.
            if (SettingsCache.cache.containsKey(key)) {
                result = SettingsCache.cache.get(key);
                return (String) result;
            }
            int length = SettingsCache.prefixes.length;
        }
        // The provider query runs outside the lock, so other threads are not blocked by it; the
        // version captured above goes to cacheValue with the result.
        String[] selectionArgs = {key};
        Cursor cursor = resolver.query(uri, null, null, selectionArgs, null);
        if (cursor != null) {
            String value;
            try {
                if (!cursor.moveToFirst()) {
                    SettingsCache.cacheValue(currentVersion, key, null);
                    return (String) result;
                }
                // Only column index 1 of the first row is read.
                value = cursor.getString(1);
            } finally {
                cursor.close();
            }
            if (value != null && value.equals(null)) {
                value = null;
            }
            SettingsCache.cacheValue(currentVersion, key, value);
            if (value != null) {
                result = value;
            }
            return (String) result;
        }
        // A null cursor returns null and caches nothing.
        return (String) result;

    }

    /**
     * Every request is validated first, and one that is not a Message is returned as given. A
     * Message is routed by name: the handler registered under that name is used, or the Resolver
     * in config when none is. invoke then receives the name, the builder and the message's
     * argument list.
     */
    public final Request dispatch(RequestBuilder request, Request originalRequest) {
        Validator.validate(request);
        if (originalRequest instanceof Message) {
            Message message = (Message) originalRequest;
            ArrayList args = message.args;
            String messageName = message.name;
            return (((Map) this.holder).containsKey(messageName)
                    ? (Handler) ((Map) this.holder).get(messageName)
                    : (Resolver) this.config).invoke(messageName, request, args);
        }
        return originalRequest;
    }

    public final void registerHandler(Handler handler) {
        // Each route becomes a map key in decimal text, e.g. route id 12 becomes "12", which is
        // what Message names are matched against in dispatch.
        for (Route route : (ArrayList<Route>) handler.routes) {
            String key = Integer.valueOf(route.id).toString();
            ((Map) this.holder).put(key, handler);
        }
    }

    public final void unregister() {
        SavePresetDialog broadcastReceiver = (SavePresetDialog) this.config;
        Context appContext = (Context) this.holder;
        // The flag is cleared after unregistering, so a second call only logs instead of
        // unregistering a receiver that is no longer registered.
        if (broadcastReceiver.registered) {
            appContext.unregisterReceiver((SavePresetDialog) broadcastReceiver.receiverHolder.receiver);
            broadcastReceiver.registered = false;
            return;
        }
        Logger.log("BillingBroadcastManager", "Receiver is not registered.");
    }

    @Override
    public final Object get() {
        // Both providers are read on every call, and a new ClientImpl is built each time.
        Context context = (Context) ((Provider) this.holder).get();
        Object clientConfig = ((Provider) this.config).get();

        return new ClientImpl(context, (ClientConfig) clientConfig);
    }
}
