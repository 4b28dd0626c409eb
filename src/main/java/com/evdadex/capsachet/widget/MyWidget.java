/*
 * Draws the home-screen weather and alert widget from values stored in the "DATA" shared
 * preferences. onEnabled sets IsBigWidgetActive and schedules the hourly WidgetUpdateWorker.
 * onDisabled clears that flag and cancels the sync work only if IsSmallWidgetActive is false.
 * onUpdate redraws each widget id through updateWidget. updateWidget fills RemoteViews from the
 * stored keys, takes the alert colour from applySeverityStyle and the icon from applyAlertIcon,
 * and sends taps to MainActivity.
 */
package com.evdadex.capsachet.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.evdadex.capsachet.MainActivity;
import com.evdadex.capsachet.R;
import com.evdadex.capsachet.widget.worker.WidgetUpdateWorker;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class MyWidget extends AppWidgetProvider {


  /**
   * typeList and iconList are parallel, so keyword i maps to icon i, and their order decides ties.
   * For example, the title "rain and thunder" reaches "thunder" at index 2 before "rain" at index
   * 3 and gets the lightning icon. The method always returns true.
   */
  private final boolean applyAlertIcon(String type, RemoteViews views) {
    List<String> typeList = CollectionsKt.listOf("thunderstorm", "lightning", "thunder", "rain", "fog", "snow", "cold", "heat", "cyclone", "dust", "wind", "ocean", "tsunami", "flood", "avalanche", "fire", "epidemic");
    List<Integer> iconList = CollectionsKt.listOf(R.mipmap.lightningthunderstorm, R.mipmap.lightningthunderstorm, R.mipmap.lightningthunderstorm, R.mipmap.rain, R.mipmap.fog, R.mipmap.snow, R.mipmap.snow, R.mipmap.heatwave, R.mipmap.cyclone, R.mipmap.duststorm, R.mipmap.wind, R.mipmap.oceanforecasts, R.mipmap.tsunami, R.mipmap.flooded, R.mipmap.avalanche, R.mipmap.fire, R.mipmap.epidemic);

    // First keyword found in the title picks the icon; the warning icon is the fallback
    int resId = R.mipmap.warning;

    for (int index = 0; index < typeList.size(); ++index) {
      // Matches case-insensitively anywhere in the string, so "snowfall" matches "snow".
      if (StringsKt.contains(type, typeList.get(index), true)) {
        resId = iconList.get(index);
        break;
      }
    }

    views.setInt(R.id.alertIcon, "setBackgroundResource", resId);
    return true;

  }

  private final boolean applySeverityStyle(String severity, RemoteViews views, String type) {
    int resId = 0;
    // Expects a lowercased severity; any other value, including an empty one, falls to the green
    // symbol.
    switch(severity) {
      case "watch":
      case "yellow":
      case "yellow message":
        resId = R.drawable.ic_alert_yellow;
        break;
      case "black":
      case "allround":
        resId = R.drawable.ic_alert_black;
        break;
      case "alert":
      case "medium":
      case "orange":
      case "orange message":
        resId = R.drawable.ic_alert_orange;
        break;
      case "extreme":
      case "high":
      case "tsunami warning":
      case "warning":
      case "red":
      case "red message":
        resId = R.drawable.ic_alert_red;
        break;
      default:
        resId = R.drawable.ic_alert_green;
    }
    views.setInt(R.id.alertSymbol,"setBackgroundResource", resId);
    // The result always comes from applyAlertIcon, which returns true.
    return applyAlertIcon(type, views);
  }

  private final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    try {
      SharedPreferences sharedPreferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);

      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.my_widget);

      String severity = sharedPreferences.getString("SEVERITY", "");
      // Lowercased so that stored values such as "Orange" match the cases in applySeverityStyle.
      String sev = severity.toLowerCase(Locale.ROOT);


      boolean hasAlert;
      // A non-empty TITLE shows the alert block; otherwise only the "no alerts" text is visible.
      if (!Intrinsics.areEqual(sharedPreferences.getString("TITLE", ""), "")) {


          views.setTextViewText(R.id.txtTitle, String.valueOf(sharedPreferences.getString("TITLE", "")));
          views.setViewVisibility(R.id.layoutAlert, View.VISIBLE);
          views.setViewVisibility(R.id.txtNoAlerts, View.GONE);

      } else {

        views.setViewVisibility(R.id.layoutAlert, View.GONE);
        views.setViewVisibility(R.id.txtNoAlerts, View.VISIBLE);
      }

      String alertType = String.valueOf(sharedPreferences.getString("TITLE", "")).toLowerCase(Locale.ROOT);

      // hasAlert is always true here, so the widget is pushed whenever no exception occurs first.
      hasAlert = applySeverityStyle(sev, views, alertType);

      // Empty keys leave the layout's default text in place for that view.
      if (!Intrinsics.areEqual(sharedPreferences.getString("temp", ""), "")) {

        // temp must parse as a whole number; a value such as "23.5" throws, the outer catch runs,
        // and the widget is not updated on that pass.
        views.setTextViewText(R.id.currTemp, Integer.parseInt(sharedPreferences.getString("temp", "")) +" \u2103");
      }

      if (!Intrinsics.areEqual(sharedPreferences.getString("condition", ""), "")) {

          views.setTextViewText(R.id.typeOfWeather, sharedPreferences.getString("condition", ""));
      }

      if (!Intrinsics.areEqual(sharedPreferences.getString("min_temp", ""), "")) {
        views.setTextViewText(R.id.minTemp, sharedPreferences.getString("min_temp", "") + "" + '°');
      }

      if (!Intrinsics.areEqual(sharedPreferences.getString("max_temp", ""), "")) {
        views.setTextViewText(R.id.maxTemp, sharedPreferences.getString("max_temp", "") + "" + '°');
      }

      if (!Intrinsics.areEqual(sharedPreferences.getString("ADDRESS", ""), "")) {

          views.setTextViewText(R.id.placeName, sharedPreferences.getString("ADDRESS", ""));
      }

      if (!Intrinsics.areEqual(sharedPreferences.getString("TITLE", ""), "")) {

          views.setTextViewText(R.id.txtTitle, String.valueOf(sharedPreferences.getString("TITLE", "")));
      }

      if (!Intrinsics.areEqual(sharedPreferences.getString("BODY", ""), "")) {


          views.setTextViewText(R.id.txtBody, String.valueOf(sharedPreferences.getString("BODY", "")));
      }

      // One immutable intent, with request code 0, is shared by all three tap targets and opens
      // MainActivity.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
      views.setOnClickPendingIntent(R.id.layoutAlert, pendingIntent);
      views.setOnClickPendingIntent(R.id.layoutWeather, pendingIntent);
      views.setOnClickPendingIntent(R.id.txtNoAlerts, pendingIntent);


      if (hasAlert) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
      }

      Log.d("error123", "Widget updated!");
    } catch (Exception e) {
      e.printStackTrace();

    }
  }

  @Override
  public void onDisabled(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
    // The small widget shares the sync work, so it is only cancelled when that one is gone too
    if(!sharedPreferences.getBoolean("IsSmallWidgetActive",false)) {
      WorkManager.getInstance(context).cancelAllWorkByTag("TAG_SYNC_DATA");
    }
    // Cleared after the check, so this widget's own flag does not affect the cancellation.
    sharedPreferences.edit().putBoolean("IsBigWidgetActive",false).apply();
  }

  @Override
  public void onEnabled(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
    // Records that this widget exists, the counterpart of the IsSmallWidgetActive flag read in
    // onDisabled.
    sharedPreferences.edit().putBoolean("IsBigWidgetActive",true).apply();
    Constraints constraints = new Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build();

    PeriodicWorkRequest myWork = new PeriodicWorkRequest.Builder(WidgetUpdateWorker.class, 1, TimeUnit.HOURS)
      .addTag("TAG_SYNC_DATA")
      .setConstraints(constraints)
      .setBackoffCriteria(BackoffPolicy.LINEAR, WorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)
      .build();

    // KEEP leaves existing work with this name running instead of replacing it, so adding a second
    // widget does not restart the hourly cycle.
    WorkManager.getInstance(context).enqueueUniquePeriodicWork("SYNC_DATA_WORK_NAME", ExistingPeriodicWorkPolicy.KEEP, myWork);
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    int count = appWidgetIds.length;

    // Every id is drawn from the same stored data, so all instances show the same content.
    for(int index = 0; index < count; ++index) {
      int appWidgetId = appWidgetIds[index];
      updateWidget(context, appWidgetManager, appWidgetId);
    }

  }
}
