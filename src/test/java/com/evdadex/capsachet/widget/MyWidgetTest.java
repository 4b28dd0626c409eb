/*
 * Robolectric tests of both home screen widgets. Each test writes alert and weather values into
 * the "DATA" preferences and places a widget through the shadow AppWidgetManager, which runs the
 * provider's onUpdate. It then reads back the rendered views' text, visibility, colours and
 * background resources.
 */
package com.evdadex.capsachet.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evdadex.capsachet.MainActivity;
import com.evdadex.capsachet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Both widgets, placed through the launcher's AppWidgetManager. */
@RunWith(RobolectricTestRunner.class)
public class MyWidgetTest {
  final Context context = RuntimeEnvironment.getApplication();
  final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

  /** WorkManager as its own test helper starts it: the widgets' onEnabled schedule the sync. */
  @Before
  public void setUp() {
    startWorkManager();
  }

  /**
   * SynchronousExecutor runs WorkManager's tasks on the calling thread instead of a background
   * pool.
   */
  static void startWorkManager() {
    WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
      new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
  }

  /**
   * This is the same "DATA" file SharedStorage writes. Callers must commit, and commit is
   * synchronous, so the values are in place before a widget is created.
   */
  static SharedPreferences.Editor data() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE).edit();
  }

  static String text(View widget, int id) {
    return ((TextView) widget.findViewById(id)).getText().toString();
  }

  static int visibility(View widget, int id) {
    return widget.findViewById(id).getVisibility();
  }

  /**
   * The shadow drawable remembers the resource it was inflated from, so tests compare resource ids
   * instead of pixels.
   */
  static int backgroundRes(View widget, int id) {
    return shadowOf(widget.findViewById(id).getBackground()).getCreatedFromResId();
  }

  /**
   * Writes all nine keys the widgets read, and a later call or put replaces the earlier values.
   */
  static void storeAlert(String title, String severity) {
    data().putString("TITLE", title).putString("BODY", "Stay indoors").putString("SEVERITY", severity)
      .putString("END_TIME", "18:00").putString("temp", "28").putString("condition", "Cloudy")
      .putString("min_temp", "22").putString("max_temp", "31").putString("ADDRESS", "Kochi").commit();
  }

  /**
   * Expected: temp gets " ℃" appended, min and max get "°", and the alert block shows instead of
   * the no-alerts text. Severity "Red Message" picks the red symbol and the title "Heavy Rain
   * Warning" the rain icon.
   */
  @Test
  public void bigWidgetShowsStoredAlertAndWeather() {
    storeAlert("Heavy Rain Warning", "Red Message");
    View widget = widgets.getViewFor(widgets.createWidget(MyWidget.class, R.layout.my_widget));

    assertEquals("Heavy Rain Warning", text(widget, R.id.txtTitle));
    assertEquals("Stay indoors", text(widget, R.id.txtBody));
    assertEquals("28 \u2103", text(widget, R.id.currTemp));
    assertEquals("Cloudy", text(widget, R.id.typeOfWeather));
    assertEquals("22\u00b0", text(widget, R.id.minTemp));
    assertEquals("31\u00b0", text(widget, R.id.maxTemp));
    assertEquals("Kochi", text(widget, R.id.placeName));
    assertEquals(View.VISIBLE, visibility(widget, R.id.layoutAlert));
    assertEquals(View.GONE, visibility(widget, R.id.txtNoAlerts));
    assertEquals(R.drawable.ic_alert_red, backgroundRes(widget, R.id.alertSymbol));
    assertEquals(R.mipmap.rain, backgroundRes(widget, R.id.alertIcon));
  }

  /**
   * Severity "watch" gives the yellow symbol and this title the snow icon, while "Unusual event"
   * with "something else" gets the green symbol and the warning icon.
   */
  @Test
  public void bigWidgetSymbolFollowsSeverityAndIconTheFirstKeyword() {
    storeAlert("Cold wave and snow", "watch");
    View widget = widgets.getViewFor(widgets.createWidget(MyWidget.class, R.layout.my_widget));
    assertEquals(R.drawable.ic_alert_yellow, backgroundRes(widget, R.id.alertSymbol));
    assertEquals(R.mipmap.snow, backgroundRes(widget, R.id.alertIcon));

    storeAlert("Unusual event", "something else");
    widget = widgets.getViewFor(widgets.createWidget(MyWidget.class, R.layout.my_widget));
    assertEquals(R.drawable.ic_alert_green, backgroundRes(widget, R.id.alertSymbol));
    assertEquals(R.mipmap.warning, backgroundRes(widget, R.id.alertIcon));
  }

  @Test
  public void withoutTitleBothWidgetsShowTheNoAlertsText() {
    // Only temp is stored, so TITLE is absent: both widgets hide their alert parts and show the
    // no-alerts text, while the temperature still renders.
    data().putString("temp", "30").commit();
    View big = widgets.getViewFor(widgets.createWidget(MyWidget.class, R.layout.my_widget));
    assertEquals(View.GONE, visibility(big, R.id.layoutAlert));
    assertEquals(View.VISIBLE, visibility(big, R.id.txtNoAlerts));
    assertEquals("30 \u2103", text(big, R.id.currTemp));

    View small = widgets.getViewFor(widgets.createWidget(MyWidgetSmall.class, R.layout.my_widget_small));
    assertEquals(View.GONE, visibility(small, R.id.layoutTitleAndIcon));
    assertEquals(View.GONE, visibility(small, R.id.layoutTime));
    assertEquals(View.VISIBLE, visibility(small, R.id.txtNoAlertsSmall));
    assertEquals(context.getString(R.string.no_alerts), text(small, R.id.txtNoAlertsSmall));
  }

  @Test
  public void aTempThatIsNoWholeNumberLeavesTheWidgetAsItWas() {
    storeAlert("Fog", "alert");
    int id = widgets.createWidget(MyWidget.class, R.layout.my_widget);
    storeAlert("Heat wave", "red");
    // Written after storeAlert so it replaces its "28". A temp that is not a whole number must
    // leave the widget as drawn from the "Fog" alert, orange symbol included.
    data().putString("temp", "28.5").commit();
    // Calls onUpdate directly for just this id, as WidgetUpdateWorker does for all placed ids.
    new MyWidget().onUpdate(context, AppWidgetManager.getInstance(context), new int[] {id});

    View widget = widgets.getViewFor(id);
    assertEquals("Fog", text(widget, R.id.txtTitle));
    assertEquals(R.drawable.ic_alert_orange, backgroundRes(widget, R.id.alertSymbol));
  }

  /**
   * Severity "Tsunami Warning" gets the red background with a white timer icon and white title
   * text, 0xFFFFFFFF being opaque white.
   */
  @Test
  public void smallWidgetShowsStoredAlertInItsSeverityStyle() {
    storeAlert("Tsunami alert", "Tsunami Warning");
    View widget = widgets.getViewFor(widgets.createWidget(MyWidgetSmall.class, R.layout.my_widget_small));

    assertEquals("Tsunami alert", text(widget, R.id.txtTitleSmall));
    assertEquals("18:00", text(widget, R.id.endTime));
    assertEquals("28 \u2103", text(widget, R.id.currTempSmall));
    assertEquals("Cloudy", text(widget, R.id.typeOfWeatherSmall));
    assertEquals(View.VISIBLE, visibility(widget, R.id.layoutTitleAndIcon));
    assertEquals(View.GONE, visibility(widget, R.id.txtNoAlertsSmall));
    assertEquals(R.drawable.alert_bg_red, backgroundRes(widget, R.id.layoutAlertSmall));
    assertEquals(R.drawable.ic_timer_white, backgroundRes(widget, R.id.timerIcon));
    assertEquals(0xFFFFFFFF, ((TextView) widget.findViewById(R.id.txtTitleSmall)).getCurrentTextColor());
    assertEquals(R.mipmap.tsunami, backgroundRes(widget, R.id.alertIconSmall));
  }

  @Test
  public void smallWidgetStylesOtherSeveritiesWithBlackText() {
    // Each severity pairs with the row of styles at the same index: background, timer icon and
    // end-time text colour. Only "allround" keeps white text and timer, and the empty severity
    // gets alert_bg_other.
    String[] severities = {"allround", "medium", "yellow message", "", "minor"};
    int[][] styles = {
      {R.drawable.alert_bg_black, R.drawable.ic_timer_white, 0xFFFFFFFF},
      {R.drawable.alert_bg_orange, R.drawable.ic_timer_black, 0xFF000000},
      {R.drawable.alert_bg_yellow, R.drawable.ic_timer_black, 0xFF000000},
      {R.drawable.alert_bg_other, R.drawable.ic_timer_black, 0xFF000000},
      {R.drawable.alert_bg_green, R.drawable.ic_timer_black, 0xFF000000},
    };
    for (int i = 0; i < severities.length; i++) {
      storeAlert("Dust storm", severities[i]);
      // An empty END_TIME must render as "Not Available".
      data().putString("END_TIME", "").commit();
      View widget = widgets.getViewFor(widgets.createWidget(MyWidgetSmall.class, R.layout.my_widget_small));
      // The severity is the assertion message, so a failure names the case.
      assertEquals(severities[i], styles[i][0], backgroundRes(widget, R.id.layoutAlertSmall));
      assertEquals(severities[i], styles[i][1], backgroundRes(widget, R.id.timerIcon));
      assertEquals(severities[i], styles[i][2], ((TextView) widget.findViewById(R.id.endTime)).getCurrentTextColor());
      assertEquals("Not Available", text(widget, R.id.endTime));
      assertEquals(R.mipmap.duststorm, backgroundRes(widget, R.id.alertIconSmall));
    }
  }

  @Test
  public void aTapOnEitherWidgetOpensMainActivity() {
    storeAlert("Flood", "high");
    View big = widgets.getViewFor(widgets.createWidget(MyWidget.class, R.layout.my_widget));
    View small = widgets.getViewFor(widgets.createWidget(MyWidgetSmall.class, R.layout.my_widget_small));
    // A click on the big widget's weather area or the small widget's alert area must fire the
    // pending intent for MainActivity. getNextStartedActivity consumes each intent, so every pass
    // checks its own click.
    for (View area : new View[] {big.findViewById(R.id.layoutWeather), small.findViewById(R.id.layoutAlertSmall)}) {
      area.performClick();
      assertEquals(MainActivity.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
  }
}
