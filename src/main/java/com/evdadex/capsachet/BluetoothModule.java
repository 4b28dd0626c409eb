/*
 * Opens a blocking RFCOMM connection to the device at the given address and hands the socket to a
 * BluetoothReader thread. It resolves the promise once the reader has started, and any failure
 * along the way rejects it instead.
 */
package com.evdadex.capsachet;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects to a Bluetooth device over the serial port profile and starts a BluetoothReader on
 * the socket, which sends the device's frames to JavaScript.
 */
public class BluetoothModule extends ReactContextBaseJavaModule {
  private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  public BluetoothModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "Bluetooth";
  }

  @ReactMethod
  public void connect(String address, Promise promise) {
    try {
      BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
        .createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
      // connect() blocks until the link is up or fails. An IOException here, or an
      // IllegalArgumentException from a malformed address on the line above, rejects the promise
      // and no reader is started.
      socket.connect();
      new BluetoothReader(socket, getReactApplicationContext()).start();
      promise.resolve(null);
    } catch (IOException | IllegalArgumentException | SecurityException e) {
      promise.reject(e);
    }
  }
}
