/*
 * Checks Do Not Disturb policy access, opens the system settings screen when access is missing,
 * and resolves with the state found at call time.
 */
package com.evdadex.capsachet;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Tells JavaScript whether the app has Do Not Disturb access, and when not, opens the system's
 * settings screen where the user grants it.
 */
public class RequestDndAccessModule extends ReactContextBaseJavaModule {

  public RequestDndAccessModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RequestDndAccess";
  }

  @ReactMethod
  public void requestAccess(Promise promise) {
    Context context = getReactApplicationContext();
    NotificationManager notificationManager =
      (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    boolean granted = notificationManager.isNotificationPolicyAccessGranted();
    // The screen is opened but not awaited, so the promise resolves false at once and a grant made
    // there shows only on the next call.
    if (!granted) {
      // NEW_TASK is needed to start an activity from the application context.
      context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    promise.resolve(granted);
  }
}
