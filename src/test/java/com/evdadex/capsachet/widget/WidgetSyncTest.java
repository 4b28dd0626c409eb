/*
 * Robolectric tests of the widget data sync, run as a unique periodic WorkManager job named
 * "SYNC_DATA_WORK_NAME". Widget enable and disable broadcasts schedule and cancel that job, and
 * boot broadcasts enqueue it again. Running the job redraws every placed widget, and JSON handed
 * to the SharedStorage native module updates both the stored data and the widgets. Each test
 * starts from the WorkManager set up in setUp, and all of them read state back through the shadow
 * widget manager and the "DATA" preferences.
 */
package com.evdadex.capsachet.widget;

import static com.evdadex.capsachet.widget.MyWidgetTest.storeAlert;
import static com.evdadex.capsachet.widget.MyWidgetTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evdadex.capsachet.R;
import com.evdadex.capsachet.SharedStorage;
import com.evdadex.capsachet.SharedStoragePackage;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;
import java.util.UUID;

/** The hourly sync, its scheduling, the boot receiver, and data from JavaScript. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSyncTest {
  final Context context = RuntimeEnvironment.getApplication();
  final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
  /**
   * Preferences where the widgets keep their per-kind active flags and the alert fields they draw
   * from.
   */
  final SharedPreferences data = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);

  @Before
  public void setUp() {
    // Runs before each test, so that work queries and getTestDriver below act on the WorkManager
    // that this helper sets up.
    MyWidgetTest.startWorkManager();
  }

  List<WorkInfo> syncWork() throws Exception {
    return WorkManager.getInstance(context).getWorkInfosForUniqueWork("SYNC_DATA_WORK_NAME").get();
  }

  WorkInfo.State syncState() throws Exception {
    List<WorkInfo> work = syncWork();
    // Returns null when nothing was ever enqueued under the name; otherwise returns the latest
    // entry's state, such as ENQUEUED after scheduling or CANCELLED after the last widget is
    // removed.
    return work.isEmpty() ? null : work.get(work.size() - 1).getState();
  }

  @Test
  public void placingWidgetsSchedulesTheSyncOnceAndRemovingTheLastCancelsIt() throws Exception {
    // Placing the first widget fires the enable broadcast, which enqueues exactly one sync job and
    // sets the big flag.
    widgets.createWidget(MyWidget.class, R.layout.my_widget);
    List<WorkInfo> work = syncWork();
    assertEquals(1, work.size());
    assertTrue(work.get(0).getTags().contains("TAG_SYNC_DATA"));
    assertTrue(data.getBoolean("IsBigWidgetActive", false));

    // The shadow enables only the first provider placed; a launcher enables each kind's first one.
    new MyWidgetSmall().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
    assertEquals(1, syncWork().size());
    // The unchanged id shows that a second enable keeps the existing job instead of replacing it.
    assertEquals(work.get(0).getId(), syncWork().get(0).getId());
    assertTrue(data.getBoolean("IsSmallWidgetActive", false));

    new MyWidget().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    assertFalse(data.getBoolean("IsBigWidgetActive", true));
    // The small widget is still active, so the job stays enqueued.
    assertEquals(WorkInfo.State.ENQUEUED, syncState());

    new MyWidgetSmall().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    assertFalse(data.getBoolean("IsSmallWidgetActive", true));
    // Cancellation happens only once both kind flags are false.
    assertEquals(WorkInfo.State.CANCELLED, syncState());
  }

  @Test
  public void bootReschedulesTheSyncAndOtherActionsDoNothing() throws Exception {
    // A time change is not treated as a boot, so no job appears and the state stays null.
    new BootCompleteReceiver().onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
    assertEquals(null, syncState());

    new BootCompleteReceiver().onReceive(context, new Intent("android.intent.action.QUICKBOOT_POWERON"));
    assertEquals(WorkInfo.State.ENQUEUED, syncState());

    // The job is cancelled first, so an ENQUEUED state afterwards can only come from the
    // broadcast, which is delivered on the main looper once it is idled.
    WorkManager.getInstance(context).cancelUniqueWork("SYNC_DATA_WORK_NAME");
    context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(WorkInfo.State.ENQUEUED, syncState());
  }

  @Test
  public void theHourlySyncRedrawsEveryPlacedWidget() throws Exception {
    storeAlert("Fog", "watch");
    int big = widgets.createWidget(MyWidget.class, R.layout.my_widget);
    int small = widgets.createWidget(MyWidgetSmall.class, R.layout.my_widget_small);
    // The alert changes after both widgets were drawn with "Fog", so "Cyclone" can only appear if
    // the sync redraws them.
    storeAlert("Cyclone", "red");

    UUID sync = syncWork().get(0).getId();
    TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context);
    // Marking the constraints and the period delay as met lets the periodic job run without
    // waiting an hour.
    driver.setAllConstraintsMet(sync);
    driver.setPeriodDelayMet(sync);

    assertEquals("Cyclone", text(widgets.getViewFor(big), R.id.txtTitle));
    assertEquals("Cyclone", text(widgets.getViewFor(small), R.id.txtTitleSmall));
    // After a run, the periodic job returns to ENQUEUED for its next period.
    assertEquals(WorkInfo.State.ENQUEUED, syncState());
  }

  SharedStorage sharedStorage() {
    // The package's first native module is the SharedStorage instance, built on a React context
    // that wraps the app context.
    return (SharedStorage) new SharedStoragePackage()
      .createNativeModules(new ReactApplicationContext(context)).get(0);
  }

  @Test
  public void javaScriptHandsBothWidgetsTheirData() {
    int big = widgets.createWidget(MyWidget.class, R.layout.my_widget);
    int small = widgets.createWidget(MyWidgetSmall.class, R.layout.my_widget_small);

    sharedStorage().set("{\"TITLE\":\"Thunderstorm\",\"BODY\":\"Unplug\",\"SEVERITY\":\"orange\","
      + "\"END_TIME\":\"21:30\",\"temp\":24,\"condition\":\"Rain\"}");

    assertEquals("Thunderstorm", text(widgets.getViewFor(big), R.id.txtTitle));
    assertEquals("Unplug", text(widgets.getViewFor(big), R.id.txtBody));
    // The numeric temp of 24 is drawn with the Celsius sign appended.
    assertEquals("24 \u2103", text(widgets.getViewFor(big), R.id.currTemp));
    assertEquals("Thunderstorm", text(widgets.getViewFor(small), R.id.txtTitleSmall));
    assertEquals("21:30", text(widgets.getViewFor(small), R.id.endTime));
    assertEquals("Rain", text(widgets.getViewFor(small), R.id.typeOfWeatherSmall));
    assertTrue(data.getBoolean("IsBigWidgetActive", false));
  }

  @Test
  public void badJsonChangesNeitherTheDataNorTheWidgets() {
    storeAlert("Fog", "watch");
    int big = widgets.createWidget(MyWidget.class, R.layout.my_widget);

    // The JSON is cut off after "temp", so parsing fails and the earlier "Fog" alert with temp 28
    // must remain, both stored and drawn.
    sharedStorage().set("{\"TITLE\":\"Flood\",\"temp\":");

    assertEquals("Fog", data.getString("TITLE", ""));
    assertEquals("28", data.getString("temp", ""));
    assertEquals("Fog", text(widgets.getViewFor(big), R.id.txtTitle));
  }
}
