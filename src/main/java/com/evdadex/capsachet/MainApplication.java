/*
 * Holds the single ReactNativeHost the React runtime is started from, and through it lists the
 * packages whose native modules JavaScript can call.
 */
package com.evdadex.capsachet;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's native module packages with React Native.
 */
public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // MainReactPackage supplies React Native's core modules and the three app packages follow
      // it. Their modules appear in this order, which the test asserts.
      return Arrays.asList(new MainReactPackage(), new SharedStoragePackage(),
        new RequestDndAccessPackage(), new BluetoothPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }
}
