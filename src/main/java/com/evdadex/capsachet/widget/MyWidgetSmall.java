/*
 * Draws the small home-screen widget from values read out of the private "DATA" shared
 * preferences, and schedules an hourly background refresh. onUpdate renders each widget id through
 * updateWidget, which fills the title, temperature, end-time and condition texts and makes taps
 * open MainActivity. It then has applySeverityStyle set colors from the severity and
 * applyAlertIcon pick an icon from title keywords before pushing the views. onEnabled and
 * onDisabled keep "IsSmallWidgetActive" in the same preferences and start or cancel the periodic
 * work tagged "TAG_SYNC_DATA", cancelling only while "IsBigWidgetActive" is false.
 */
package com.evdadex.capsachet.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Implementation of App Widget functionality.
 */
public final class MyWidgetSmall extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Each id is rendered separately, and updateWidget catches its own exceptions, so a
            // failure for one id does not stop the others.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    private final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            // Every value below comes from these preferences; a missing key reads as "", which the
            // code treats the same as an empty stored value.
            SharedPreferences sharedPref = context.getSharedPreferences("DATA", Context.MODE_PRIVATE );
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.my_widget_small);
            // Lower-casing with Locale.ROOT makes the severity match in applySeverityStyle
            // case-insensitive whatever the device locale; a missing SEVERITY gives "" and selects
            // that switch's "" case.
            String severity = Objects.requireNonNull(sharedPref.getString("SEVERITY", "")).toLowerCase(Locale.ROOT);

            //checking for the availability of data to support the UI build.
            if (!Intrinsics.areEqual(sharedPref.getString("TITLE", ""), "")) {
                // A non-empty title shows the title/icon and time rows and hides the no-alerts
                // text; an empty one does the reverse.
                view.setTextViewText(R.id.txtTitleSmall, String.valueOf(sharedPref.getString("TITLE", "")));
                view.setViewVisibility(R.id.layoutTitleAndIcon, View.VISIBLE);
                view.setViewVisibility(R.id.layoutTime, View.VISIBLE);
                view.setViewVisibility(R.id.txtNoAlertsSmall, View.GONE);
            } else {
                view.setViewVisibility(R.id.layoutTitleAndIcon, View.GONE);
                view.setViewVisibility(R.id.layoutTime, View.GONE);
                view.setViewVisibility(R.id.txtNoAlertsSmall, View.VISIBLE);
            }

            if (!Intrinsics.areEqual(sharedPref.getString("temp", ""), "")) {
                // The stored temperature must parse as a whole number: "21" shows "21 ℃", while
                // "21.5" throws NumberFormatException, which the catch below handles, so that pass
                // pushes nothing. An empty value leaves the layout's own text.
                view.setTextViewText(R.id.currTempSmall, Integer.parseInt(Objects.requireNonNull(sharedPref.getString("temp", ""))) + " ℃");
            }

            // An empty or missing END_TIME shows "Not Available" instead.
            view.setTextViewText(R.id.endTime, !Intrinsics.areEqual(sharedPref.getString("END_TIME", ""), "") ?
                    sharedPref.getString("END_TIME","") : "Not Available");

            if (!Intrinsics.areEqual(sharedPref.getString("condition", ""), "")) {
                view.setTextViewText(R.id.typeOfWeatherSmall, sharedPref.getString("condition", ""));
            }

            Intent i = new Intent(context, MainActivity.class);
            // One immutable PendingIntent with request code 0 is shared by both tap areas, so
            // tapping either the alert or the weather part opens MainActivity.
            PendingIntent openHomeScreen = PendingIntent.getActivity(context, 0, i,
                    PendingIntent.FLAG_IMMUTABLE);
            view.setOnClickPendingIntent(R.id.layoutAlertSmall, openHomeScreen);
            view.setOnClickPendingIntent(R.id.layoutWeatherSmall, openHomeScreen);

            String title = String.valueOf(sharedPref.getString("TITLE", "")).toLowerCase(Locale.ROOT);
            // Every branch of applySeverityStyle returns applyAlertIcon's result, which is always
            // true, so the views are pushed whenever no exception was thrown earlier.
            boolean isUpdated = applySeverityStyle(severity, view, title);
            if (isUpdated) {
                appWidgetManager.updateAppWidget(appWidgetId, view);
            }

        } catch (Exception e){
            // On any exception updateAppWidget is skipped, and the widget keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }

    private boolean applySeverityStyle(String severity, RemoteViews view, String title){
        // Red-group and black-group severities get white title, end-time and timer icon. Orange,
        // yellow and the empty severity get black ones, each with its own background. Any other
        // value, such as "low", falls to the green default.
        switch (severity) {
            case "warning" :
            case "red" :
            case "red message" :
            case "tsunami warning" :
            case "extreme" :
            case "high" :
                view.setInt(R.id.layoutAlertSmall,"setBackgroundResource", R.drawable.alert_bg_red);
                view.setTextColor(R.id.txtTitleSmall, Color.parseColor("#FFFFFF"));
                view.setTextColor(R.id.endTime, Color.parseColor("#FFFFFF"));
                view.setInt(R.id.timerIcon,"setBackgroundResource", R.drawable.ic_timer_white);
                return applyAlertIcon(title, view);

            case "black" :
            case "allround" :
                view.setInt(R.id.layoutAlertSmall,"setBackgroundResource", R.drawable.alert_bg_black);
                view.setTextColor(R.id.txtTitleSmall, Color.parseColor("#FFFFFF"));
                view.setTextColor(R.id.endTime, Color.parseColor("#FFFFFF"));
                view.setInt(R.id.timerIcon,"setBackgroundResource", R.drawable.ic_timer_white);
                return applyAlertIcon(title, view);

            case "orange" :
            case "medium" :
            case "alert" :
            case "orange message" :
                view.setInt(R.id.layoutAlertSmall,"setBackgroundResource", R.drawable.alert_bg_orange);
                view.setTextColor(R.id.txtTitleSmall, Color.parseColor("#000000"));
                view.setTextColor(R.id.endTime, Color.parseColor("#000000"));
                view.setInt(R.id.timerIcon,"setBackgroundResource", R.drawable.ic_timer_black);
                return applyAlertIcon(title, view);

            case "":
                view.setInt(R.id.layoutAlertSmall,"setBackgroundResource", R.drawable.alert_bg_other);
                view.setTextColor(R.id.txtTitleSmall, Color.parseColor("#000000"));
                view.setTextColor(R.id.endTime, Color.parseColor("#000000"));
                view.setInt(R.id.timerIcon,"setBackgroundResource", R.drawable.ic_timer_black);
                return applyAlertIcon(title, view);

            case "yellow":
            case "yellow message":
            case "watch":
                view.setInt(R.id.layoutAlertSmall,"setBackgroundResource", R.drawable.alert_bg_yellow);
                view.setTextColor(R.id.txtTitleSmall, Color.parseColor("#000000"));
                view.setTextColor(R.id.endTime, Color.parseColor("#000000"));
                view.setInt(R.id.timerIcon,"setBackgroundResource", R.drawable.ic_timer_black);
                return applyAlertIcon(title, view);

            default:
                view.setInt(R.id.layoutAlertSmall,"setBackgroundResource", R.drawable.alert_bg_green);
                view.setTextColor(R.id.txtTitleSmall, Color.parseColor("#000000"));
                view.setTextColor(R.id.endTime, Color.parseColor("#000000"));
                view.setInt(R.id.timerIcon,"setBackgroundResource", R.drawable.ic_timer_black);
                return applyAlertIcon(title, view);
        }
    }

    private boolean applyAlertIcon(String title, RemoteViews view) {
        // alerts and icons are parallel lists of 17 entries each: keyword i selects icon i, so an
        // edit to one list needs the matching edit to the other.
        List<String> alerts = CollectionsKt.listOf("thunderstorm","lightning", "thunder", "rain", "fog"
                , "snow", "cold", "heat", "cyclone", "dust", "wind", "ocean",
                "tsunami", "flood", "avalanche", "fire", "epidemic");
        List<Integer> icons = CollectionsKt.listOf(R.mipmap.lightningthunderstorm,
                R.mipmap.lightningthunderstorm, R.mipmap.lightningthunderstorm,
                R.mipmap.rain, R.mipmap.fog, R.mipmap.snow, R.mipmap.snow, R.mipmap.heatwave,
                R.mipmap.cyclone, R.mipmap.duststorm, R.mipmap.wind, R.mipmap.oceanforecasts,
                R.mipmap.tsunami, R.mipmap.flooded, R.mipmap.avalanche, R.mipmap.fire, R.mipmap.epidemic);

        int icon = R.mipmap.warning;
        // Keywords are tried in list order with a case-insensitive substring test, and the first
        // hit wins. "thunderstorm and rain" matches "thunderstorm" before "rain" and gets the
        // thunderstorm icon. "heavy rainfall" contains "rain". "cold wave" maps to the snow icon.
        // With no hit the warning icon stays.
        for (int index = 0; index < alerts.size(); ++index) {
            if (StringsKt.contains(title, alerts.get(index),true)) {
                icon = icons.get(index);
                break;
            }
        }

        // The icon is set as the view's background resource, not as an image source.
        view.setInt(R.id.alertIconSmall,"setBackgroundResource", icon);
        return true;
    }

    @Override
    public void onEnabled(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // This flag is what onDisabled reads as "IsBigWidgetActive" when deciding whether the
        // shared refresh work can be cancelled.
        sharedPref.edit().putBoolean("IsSmallWidgetActive", true).apply();

        // Enqueue periodic work when the first widget is added, to update widget info hourly
        Constraints constraints =
                new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();

        // The work runs about once an hour, only with a network connection. Failed runs retry with
        // linear backoff starting from WorkManager's minimum backoff delay.
        PeriodicWorkRequest workRequest =
                (new PeriodicWorkRequest.Builder(WidgetUpdateWorker.class, 1, TimeUnit.HOURS))
                        .addTag("TAG_SYNC_DATA")
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, WorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)
                        .build();
        // KEEP leaves an existing job with this unique name in place, so enabling the widget again
        // does not restart the hourly schedule.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("SYNC_DATA_WORK_NAME", ExistingPeriodicWorkPolicy.KEEP, workRequest);
    }

    @Override
    public void onDisabled(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // The periodic work is cancelled only when the big-widget flag is false, so it keeps
        // running while that flag is set.
        if(!sharedPref.getBoolean("IsBigWidgetActive", false)) {
            WorkManager.getInstance(context).cancelAllWorkByTag("TAG_SYNC_DATA");
        }
        // The flag is cleared after the check, so it also covers the case where the tagged work
        // was left running.
        sharedPref.edit().putBoolean("IsSmallWidgetActive", false).apply();
    }
}
