/*
 * Drives UserProviderModule as JavaScript would, without a running React instance. The module is
 * taken from the host's own package list. The test then checks that setUser stores the raw string
 * under USER_KEY in CacheUtil and that removeUser clears it. Finally it checks that
 * startBackgroundService starts BackgroundService without the resultReceiver extra that
 * MainActivity adds.
 */
package com.dalbetia.custommodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalbetia.MainApplication;
import com.dalbetia.services.BackgroundService;
import com.dalbetia.util.CacheUtil;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class UserProviderModuleTest {

    private final MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void javaScriptsUserProviderKeepsTheUserForTheServiceAndStartsIt() throws Exception {
        // As the bridge does; MainReactPackage's modules need a running React instance.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        // getPackages is protected in ReactNativeHost, and this test sits in another package, so
        // reflection is how it reads the host's real list.
        getPackages.setAccessible(true);
        UserProviderModule userProvider = null;
        for (Object reactPackage : (Iterable<?>) getPackages.invoke(application.getReactNativeHost())) {
            // Only UserProviderPackage is asked for modules, and it returns exactly one, so get(0)
            // is the UserProviderModule. If the package is missing from the list, userProvider
            // stays null and getName throws.
            if (reactPackage instanceof UserProviderPackage) {
                userProvider = (UserProviderModule) ((ReactPackage) reactPackage)
                        .createNativeModules(new ReactApplicationContext(application)).get(0);
            }
        }
        assertEquals("UserProvider", userProvider.getName());

        String user = "{\"id_usuario\":42,\"nm_usuario\":\"Rita\"}";
        userProvider.setUser(user);
        // A new CacheUtil reads the same SharedPreferences file, so this shows the value was
        // stored, not just held by the module.
        assertEquals(user, new CacheUtil(application).get(UserProviderModule.USER_KEY));
        userProvider.removeUser();
        assertNull(new CacheUtil(application).get(UserProviderModule.USER_KEY));

        userProvider.startBackgroundService();
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("resultReceiver"));
    }
}
