package com.evdadex.capsachet;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test stand-in for what needs React Native's JavaScript runtime and native libraries: the
 * JavaScript modules that events are sent through, and a Promise. Both record what they are given.
 */
final class JsBridge {
  final List<Object[]> events = new CopyOnWriteArrayList<>();
  final List<String> promiseCalls = new CopyOnWriteArrayList<>();
  final ReactApplicationContext context;

  JsBridge(Context application) {
    context = new ReactApplicationContext(application) {
      @Override
      public <T extends JavaScriptModule> T getJSModule(Class<T> module) {
        return module.cast(Proxy.newProxyInstance(module.getClassLoader(), new Class<?>[] {module},
          (proxy, method, args) -> events.add(args)));
      }
    };
  }

  Promise promise() {
    return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class},
      (proxy, method, args) -> promiseCalls.add(method.getName() + " " + args[0]));
  }

  /** Arguments.createMap's map is native: a Java map stands in for it. */
  @Implements(Arguments.class)
  public static class ShadowArguments {
    @Implementation
    protected static WritableMap createMap() {
      return new JavaOnlyMap();
    }
  }
}
