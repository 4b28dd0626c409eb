package com.evdadex.capsachet;

import com.facebook.react.ReactActivity;

/**
 * The launcher activity, which the widgets open. It shows the JavaScript component.
 */
public class MainActivity extends ReactActivity {

  @Override
  protected String getMainComponentName() {
    return "capsachet";
  }
}
