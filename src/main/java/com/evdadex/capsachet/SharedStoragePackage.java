/*
 * Registers a React Native package that exposes one native module, SharedStorage, created with the
 * app's React context. It provides no view managers and returns Kotlin's empty list for them; each
 * call to createNativeModules builds a new module.
 */
package com.evdadex.capsachet;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class SharedStoragePackage implements ReactPackage {

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return CollectionsKt.emptyList();
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();

    modules.add(new SharedStorage(reactContext));
    return modules;
  }
}
