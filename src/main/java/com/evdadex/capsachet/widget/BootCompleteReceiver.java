/*
 * Reschedules the widget refresh work after the device boots. On BOOT_COMPLETED or
 * QUICKBOOT_POWERON it enqueues an hourly WidgetUpdateWorker that needs a network connection,
 * under the unique name SYNC_DATA_WORK_NAME with tag TAG_SYNC_DATA. The request matches the one
 * MyWidget.onEnabled builds, so both paths share a single piece of work. The KEEP policy leaves an
 * existing schedule untouched, so repeated broadcasts do not reset its timing.
 */
package com.evdadex.capsachet.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.evdadex.capsachet.widget.worker.WidgetUpdateWorker;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

public final class BootCompleteReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // A null intent yields a null action, which matches neither string, so nothing is scheduled.
    if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.BOOT_COMPLETED") ||
      Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.QUICKBOOT_POWERON")) {
      if (context != null) {
              Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

              PeriodicWorkRequest myWork = new PeriodicWorkRequest.Builder(WidgetUpdateWorker.class, 1, TimeUnit.HOURS)
                .addTag("TAG_SYNC_DATA")
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, WorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)
                .build();

              WorkManager.getInstance(context).enqueueUniquePeriodicWork("SYNC_DATA_WORK_NAME", ExistingPeriodicWorkPolicy.KEEP, myWork);
      }
    }
  }
}
