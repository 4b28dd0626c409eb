/*
 * Checks how ActionMenuItem's invoke chooses between the click listener and the intent, and that
 * its flag bits, titles, shortcuts and icon each keep their own state.
 */
package com.cocosw.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.evdadex.capsachet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The bottom sheet's menu item. */
@RunWith(RobolectricTestRunner.class)
public class ActionMenuItemTest {
  final Application application = RuntimeEnvironment.getApplication();
  /**
   * Group 1, item 2, category order 0, order 3. JUnit makes a fresh instance per test, so each
   * test starts from these defaults.
   */
  final ActionMenuItem item = new ActionMenuItem(application, 1, 2, 0, 3, "Share");
  final Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org"))
    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

  @Test
  public void aClickRunsTheListenerFirstThenStartsTheIntent() {
    List<String> clicks = new ArrayList<>();
    assertFalse(item.invoke());

    // List.add returns true, so this listener consumes the click and invoke starts nothing.
    item.setIntent(share).setOnMenuItemClickListener(clicked -> clicks.add("handled"));
    assertTrue(item.invoke());
    assertNull(shadowOf(application).getNextStartedActivity());

    // Negating add's true makes this listener decline, so invoke falls through to the intent.
    item.setOnMenuItemClickListener(clicked -> !clicks.add("passed on"));
    assertTrue(item.invoke());
    assertEquals(share, shadowOf(application).getNextStartedActivity());

    item.setOnMenuItemClickListener(null);
    assertTrue(item.invoke());
    assertEquals(share, shadowOf(application).getNextStartedActivity());
    assertEquals(List.of("handled", "passed on"), clicks);
  }

  @Test
  public void flagsTitleAndShortcutsAreKeptApart() {
    assertTrue(item.isEnabled() && item.isVisible() && !item.isCheckable() && !item.isChecked());
    // From 0x10 the flags become 0x1B here and 0x1F then 0x0F on the next line. Two lines on they
    // become 0x0B, 0x09 and 0x01, each call changing only its own bit.
    item.setCheckable(true).setChecked(true).setVisible(false);
    item.setKeepOpen(true).setEnabled(false);
    assertTrue(item.isCheckable() && item.isChecked() && !item.isVisible() && !item.isEnabled());
    item.setKeepOpen(false).setChecked(false).setVisible(true);
    assertTrue(item.isCheckable() && !item.isChecked() && item.isVisible());

    assertEquals("Share", item.getTitleCondensed());
    item.setTitle(R.string.no_alerts);
    assertEquals(application.getString(R.string.no_alerts), item.getTitle());
    item.setShortcut('1', 's');
    // The two-argument overload ignores its character, so setShortcut's 's' survives.
    item.setAlphabeticShortcut('x', 0);
    assertEquals('1', item.getNumericShortcut());
    assertEquals('s', item.getAlphabeticShortcut());

    item.setIcon(R.mipmap.fire);
    // Id 0 leaves the drawable loaded from fire in place.
    item.setIcon(0);
    assertEquals(R.mipmap.fire, shadowOf(item.getIcon()).getCreatedFromResId());
  }
}
