package com.evdadex.capsachet;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdadex.capsachet.widget.worker.WidgetUpdateWorker;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Lets JavaScript hand the widgets their data: the keys of a JSON object go into the "DATA"
 * preferences, and both widgets are redrawn.
 */
public class SharedStorage extends ReactContextBaseJavaModule {

  public SharedStorage(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "SharedStorage";
  }

  @ReactMethod
  public void set(String json) {
    Context context = getReactApplicationContext();
    try {
      // Parsed whole before anything is written, so bad JSON changes nothing.
      JSONObject data = new JSONObject(json);
      SharedPreferences.Editor editor = context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit();
      for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
        String key = keys.next();
        editor.putString(key, data.getString(key));
      }
      editor.apply();
    } catch (JSONException e) {
      e.printStackTrace();
      return;
    }
    WidgetUpdateWorker.updateWidgets(context);
  }
}
