/*
 * Exposes to JavaScript, as UserProvider, calls that store or remove the user JSON in CacheUtil
 * under USER_KEY and that start BackgroundService. The service reads that same key when it handles
 * a start, so setUser has to come before startBackgroundService for a connection to be opened.
 */
package com.dalbetia.custommodule;

import android.content.Intent;

import com.dalbetia.services.BackgroundService;
import com.dalbetia.util.CacheUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;

import java.util.Map;

@ReactModule(name = "UserProviderModule")
public class UserProviderModule extends ReactContextBaseJavaModule {

    private ReactContext reactContext = null;
    private CacheUtil cacheUtil;
    /**
     * Shared with BackgroundService, which reads the cached user under this key.
     */
    public static String USER_KEY = "cache-usuario";

    public UserProviderModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.cacheUtil = new CacheUtil(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "UserProvider";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> customVars = MapBuilder.newHashMap();
        return customVars;
    }

    @ReactMethod
    public void setUser(String user) {
        this.cacheUtil.save(USER_KEY, user);
    }

    @ReactMethod
    public void removeUser() {
        // Writes an empty JSON object before deleting the key; parsed by Usuario, "{}" yields a
        // user with no id or name, which fails isValid.
        this.setUser("{}");
        this.cacheUtil.delete(USER_KEY);
    }

    @ReactMethod
    public void startBackgroundService() {
        Intent intent = new Intent(reactContext, BackgroundService.class);
        reactContext.startService(intent);
    }

}
