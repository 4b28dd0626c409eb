/*
 * Reads bytes from a Bluetooth socket on its own thread and splits them into frames that end in CR
 * LF. Each frame with a valid four-byte header has its 27 data bytes sent to JavaScript as a
 * device event, as a string of bits. run loops on blocking reads and hands each chunk to
 * appendBytes. appendBytes keeps frameBuffer and frameLength as shared state across reads and
 * calls processFrame for each complete frame. processFrame checks the frame, converts the data
 * with bytesToBinary and passes it to emitEvent.
 */
package com.evdadex.capsachet;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.IOException;
import java.io.InputStream;

public class BluetoothReader extends Thread {
    private final BluetoothSocket socket;
    /**
     * Stays null if the constructor could not open the socket's stream.
     */
    private final InputStream inputStream;
    private byte[] readBuffer;
    /**
     * Holds the bytes of the current unfinished frame across reads; frameLength counts how many
     * are filled.
     */
    private byte[] frameBuffer = new byte[1024];
    private int frameLength = 0;
    /**
     * A valid header is syncByteA twice followed by syncByteB twice; both values are below 0x80,
     * so they compare equal to the signed bytes in the buffer.
     */
    private int syncByteA = 0x3f;
    private int syncByteB = 0x40;
    private ReactApplicationContext reactContext = null;
    private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = null;


    public BluetoothReader(BluetoothSocket socket, ReactApplicationContext context) {
        this.socket = socket;
        this.reactContext = context;

        InputStream tmpIn = null;
        try {
            tmpIn = socket.getInputStream();
        } catch (IOException e) {
            Log.e("MYPRINT", "Error occurred when creating input stream", e);
        }
        inputStream = tmpIn;
    }

    /**
     * Widens each byte straight to a char, so a byte such as 0x41 becomes 'A' while bytes 0x80 and
     * above sign-extend into chars 0xFF80 to 0xFFFF.
     */
    public String bytesToString(byte[] buffer) {
        StringBuilder frame = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            frame.append((char) buffer[i]);
        }
        return frame.toString();
    }

    /**
     * Renders each byte as exactly eight bits, most significant first, and joins them; for example
     * 5 becomes "101", padded to "00000101", so 27 bytes give 216 characters.
     */
    public String bytesToBinary(byte[] buffer) {
        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {
            // Masking turns a negative byte such as -1 into 255, so toBinaryString yields at most
            // eight digits instead of a 32-bit two's complement string.
            int integerValue = buffer[i] & 0xFF;
            String s1 = Integer.toBinaryString(integerValue);

            Log.d("MYPRINT", "binary  buffer value (" + i + "):" + s1);
            int remainingLength = 8 - s1.length();
            if (remainingLength > 0) {
                // Add the padding
                String padding = "000000000".substring(0, remainingLength);
                s1 = padding + s1;

            }
            strBuffer.append(s1);


            Log.d("MYPRINT", "decimal buffer value (" + i + "):" + integerValue);
            Log.d("MYPRINT", "adding to buffer (" + i + "):" + s1);


        }
        Log.d("MYPRINT", "buffer" + strBuffer.toString());
        return strBuffer.toString();
    }

    /**
     * Only the first length bytes are used; a frame may span several reads and one read may
     * complete several frames.
     */
    public void appendBytes(byte[] buffer, int length) {
        for (int i = 0; i < length; ++i) {
            // After 1024 bytes with no CR LF the buffer restarts at zero, overwriting what was
            // collected.
            if (frameLength >= frameBuffer.length) {
                // No CR LF within the frame buffer: drop the partial frame
                frameLength = 0;
            }
            frameBuffer[frameLength] = buffer[i];
            Integer lastChar = 0;
            Integer thisChar = frameBuffer[frameLength] & 0xff;
            // lastChar stays 0 at position 0, so an LF at the start of the buffer never ends a
            // frame; a CR at the end of one read still pairs with an LF at the start of the next,
            // because the CR stays in frameBuffer.
            if (frameLength != 0) {
                lastChar = frameBuffer[frameLength - 1] & 0xff;
            }
            frameLength++;
            // A frame ends with CR LF
            if (thisChar == 0xa && lastChar == 0xd) {
                // The copy is trimmed to frameLength and still includes the trailing CR LF.
                byte[] frame = new byte[frameLength];
                System.arraycopy(frameBuffer, 0, frame, 0, frameLength);
                processFrame(frame);
                frameLength = 0;
            }
        }
    }


    @ReactMethod()
    public void processFrame(byte[] buffer) {
        if (buffer == null || buffer.length < 4)
            return;
        if ((buffer[0] != syncByteA) || (buffer[1] != syncByteA))
            return;
        if ((buffer[2] != syncByteB) || (buffer[3] != syncByteB))
            return;
        // Too short to hold the 27 data bytes after the header
        if (buffer.length < 31)
            return;
        // Data bytes are buffer[4] through buffer[30], right after the four header bytes.
        byte[] dataBytes = new byte[27];
        System.arraycopy(buffer, 4, dataBytes, 0, 27);
        String binaryValue = bytesToBinary(dataBytes);


        Log.d("MYPRINT", "---------------------------------------------- Data read ---------");
        Log.d("MYPRINT", "Buffer: " + binaryValue);
        Log.d("MYPRINT", "length of buffer:" + binaryValue.length());


        // Only frames of exactly 49 bytes, CR LF included, are emitted; frames of 31 to 48 bytes
        // or longer than 49 are only logged.
        if (buffer.length == 49) {
            emitEvent("JORDAN", binaryValue);
        }
    }

    /**
     * Sends data under the key "message" in a map that the JavaScript listener receives as its
     * event payload.
     */
    public void emitEvent(String eventName, String data) {
        WritableMap params = Arguments.createMap();
        params.putString("message", data);

        // The emitter is looked up on first use and cached; if the lookup returns null, that event
        // is dropped and the lookup runs again on the next call.
        if (eventEmitter == null) {
            eventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        }

        if (eventEmitter != null) {
            eventEmitter.emit(eventName, params);
        }
    }

    @Override
    public void run() {
        Log.d("MYPRINT", "Starting reading from bluetooth");
        readBuffer = new byte[1024];

        int bytesRead = 0;

        // Keep listening to the InputStream while connected
        while (true) {
            try {
                // This blocks until data arrives. At end of stream it returns -1, which ends the
                // thread.
                bytesRead = inputStream.read(readBuffer);
                if (bytesRead == -1)
                    break;

                Log.d("MYPRINT", "Byte received- " + readBuffer[0] + " char- " + (char) readBuffer[0]);
                // bytesRead limits appendBytes to the fresh bytes, since readBuffer keeps stale
                // data from earlier reads past that point.
                appendBytes(readBuffer, bytesRead);
            } catch (IOException e) {
                // An IOException, such as from a closed socket, ends the loop and with it the
                // thread.
                Log.d("MYPRINT", "Input stream was disconnected", e);
                break;
            }
        }
    }
}
