package com.evdadex.capsachet.widget.worker;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.evdadex.capsachet.widget.MyWidget;
import com.evdadex.capsachet.widget.MyWidgetSmall;

/**
 * The hourly widget sync: redraws every placed widget of both kinds from the "DATA" preferences.
 */
public final class WidgetUpdateWorker extends Worker {

  public WidgetUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
  }

  @NonNull
  @Override
  public Result doWork() {
    updateWidgets(getApplicationContext());
    return Result.success();
  }

  /**
   * Runs each provider's own onUpdate over the ids of its placed widgets.
   */
  public static void updateWidgets(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    new MyWidget().onUpdate(context, appWidgetManager,
      appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidget.class)));
    new MyWidgetSmall().onUpdate(context, appWidgetManager,
      appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidgetSmall.class)));
  }
}
