/*
 * Robolectric tests of the packages MainApplication registers and its launcher activity, the Do
 * Not Disturb module's two outcomes, and the Bluetooth module's connect, its frame delivery to
 * JavaScript and its rejection of a bad address.
 */
package com.evdadex.capsachet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The start, and the modules that React Native creates from the packages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JsBridge.ShadowArguments.class)
public class NativeModulesTest {
  final Application application = RuntimeEnvironment.getApplication();
  final JsBridge js = new JsBridge(application);

  @Test
  public void theAppStartsWithItsPackagesAndMainActivityAsLauncher() throws Exception {
    ReactNativeHost host = ((MainApplication) application).getReactNativeHost();
    // getPackages is protected, so it is reached by reflection.
    Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
    getPackages.setAccessible(true);
    List<String> modules = new ArrayList<>();
    for (Object reactPackage : (List<?>) getPackages.invoke(host)) {
      // Only the app's own packages are asked for modules, and their names must come out in the
      // order getPackages lists them.
      if (!(reactPackage instanceof com.facebook.react.shell.MainReactPackage)) {
        for (NativeModule module : ((ReactPackage) reactPackage).createNativeModules(js.context)) {
          modules.add(module.getName());
        }
      }
    }
    assertEquals(Arrays.asList("SharedStorage", "RequestDndAccess", "Bluetooth"), modules);

    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
      .setPackage(application.getPackageName());
    List<ResolveInfo> found = application.getPackageManager().queryIntentActivities(launcher, 0);
    assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
  }

  @Test
  public void dndAccessResolvesWhetherGrantedAndOpensTheSettingsWhenNot() {
    RequestDndAccessModule module =
      (RequestDndAccessModule) new RequestDndAccessPackage().createNativeModules(js.context).get(0);
    NotificationManager notifications = application.getSystemService(NotificationManager.class);
    shadowOf(notifications).setNotificationPolicyAccessGranted(false);
    module.requestAccess(js.promise());
    Intent started = shadowOf(application).getNextStartedActivity();
    assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started.getAction());
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

    shadowOf(notifications).setNotificationPolicyAccessGranted(true);
    module.requestAccess(js.promise());
    assertNull(shadowOf(application).getNextStartedActivity());
    assertEquals(Arrays.asList("resolve false", "resolve true"), js.promiseCalls);
  }

  static final String DEVICE = "00:11:22:33:AA:BB";

  BluetoothModule bluetoothModule() {
    // BLUETOOTH_CONNECT is granted first so that connect's Bluetooth calls are not refused with a
    // SecurityException, which would reject the promise.
    shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    return (BluetoothModule) new BluetoothPackage().createNativeModules(js.context).get(0);
  }

  /**
   * Two syncA bytes, two 0x40 bytes, the payload, then CR LF. Payload byte 0 is 0x05, byte 1 is
   * 0xFF and byte i from 2 on is 0x80 | i, so frame(0x3f, 43) is 49 bytes.
   */
  static byte[] frame(int syncA, int dataBytes) {
    byte[] frame = new byte[4 + dataBytes + 2];
    frame[0] = frame[1] = (byte) syncA;
    frame[2] = frame[3] = 0x40;
    for (int i = 0; i < dataBytes; i++) {
      frame[4 + i] = (byte) (i == 0 ? 0x05 : i == 1 ? 0xFF : 0x80 | i);
    }
    frame[frame.length - 2] = 0x0d;
    frame[frame.length - 1] = 0x0a;
    return frame;
  }

  @Test
  public void validFramesFromTheDeviceReachJavaScript() throws Exception {
    bluetoothModule().connect(DEVICE, js.promise());
    assertEquals(Arrays.asList("resolve null"), js.promiseCalls);

    // The test relies on this lookup yielding the socket the module connected, so bytes fed here
    // reach the reader.
    BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DEVICE)
      .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    OutputStream device = ((ShadowBluetoothSocket) Shadow.extract(socket)).getInputStreamFeeder();
    byte[] valid = frame(0x3f, 43);
    // Only the two copies of valid should yield events: this frame differs in its sync byte and
    // the next in its length.
    device.write(frame(0x3e, 43));
    device.write(frame(0x3f, 30));
    device.write(valid, 0, 20);
    device.flush();
    // The pause lets the reader take in the first 20 bytes alone, so the frame must be completed
    // from a later read.
    Thread.sleep(100);
    device.write(valid, 20, valid.length - 20);
    device.write(valid);
    device.flush();

    // Polls up to 100 times at 50 ms for two events, and the extra 200 ms lets a third, unexpected
    // event show up in the count.
    for (int wait = 0; wait < 100 && js.events.size() < 2; wait++) {
      Thread.sleep(50);
    }
    Thread.sleep(200);
    assertEquals(2, js.events.size());
    // The message is the payload as bits, eight per byte and high bit first, for bytes 0 to 26
    // only: byte 2, 0x82, gives 10000010.
    String bits = "00000101" + "11111111";
    for (int i = 2; i < 27; i++) {
      bits += "1" + String.format("%7s", Integer.toBinaryString(i)).replace(' ', '0');
    }
    for (Object[] event : js.events) {
      assertEquals("JORDAN", event[0]);
      assertEquals(bits, ((ReadableMap) event[1]).getString("message"));
    }

    // The device closing the stream ends the reader.
    device.close();
    // BluetoothReader is a Thread, so it is found among the live threads and must end within 2 s
    // of the close.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread instanceof BluetoothReader) {
        thread.join(2000);
        assertFalse(thread.isAlive());
      }
    }
  }

  @Test
  public void aBadAddressRejects() {
    // getRemoteDevice throws IllegalArgumentException for a malformed address, which connect turns
    // into a single reject.
    bluetoothModule().connect("not an address", js.promise());
    assertEquals(1, js.promiseCalls.size());
    assertEquals("reject", js.promiseCalls.get(0).split(" ")[0]);
  }
}
