/*
 * Each call to createNativeModules builds a new UserProviderModule bound to the context it is
 * given. The package adds no view managers, so the single native module is all it contributes.
 */
package com.dalbetia.custommodule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers UserProviderModule with React Native, so that JavaScript finds NativeModules.UserProvider.
 */
public class UserProviderPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new UserProviderModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
