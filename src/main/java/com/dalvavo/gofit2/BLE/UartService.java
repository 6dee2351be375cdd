/*
 * Connects to the band over GATT, sends it text through a write queue and hands its notifications
 * back as whole messages. connect opens a link and the callback chain runs connection, then
 * service discovery, then the TX descriptor write, then onReady; only after that can writes and
 * notifications flow. writeRXCharacteristic queues packets and writeNext sends one per
 * acknowledgement, calling onWritesDone when the queue drains. A gatt handle replaced by close or
 * connect makes the callbacks of the old handle be ignored, because each one compares its handle
 * with the current gatt.
 */
package com.dalvavo.gofit2.BLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalvavo.gofit2.SETTINGS.DeviceConnection;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * GATT link to the band's Nordic UART service. The phone writes to RX, the band notifies on TX.
 * GATT callbacks arrive on a binder thread; everything is handed to the main thread, where the
 * Callback is called. Writes are split into MTU-sized packets and sent one at a time, each after
 * the previous one is acknowledged. Incoming text is joined until '*' and handed over one message
 * at a time.
 */
public class UartService {
    private static final String TAG = UartService.class.getSimpleName();

    public static final UUID RX_CHAR_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * Standard Client Characteristic Configuration descriptor; writing it turns TX notifications
     * on at the band's side.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * 20 bytes is the payload of one write at the default ATT MTU of 23 bytes, less 3 bytes of
     * header.
     */
    public static final int MTU = 20;

    public interface Callback {
        void onConnected();
        /** Services found and notifications on TX enabled: the link can carry commands. */
        void onReady();
        void onDisconnected();
        /** One whole message from the band, '*' included. */
        void onMessage(String message);
        /** Every queued packet has been written. */
        void onWritesDone();
    }

    private final Context context;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Packets waiting to be written; guarded by its own lock because writeRXCharacteristic may run
     * on any thread while writeNext runs on the main thread.
     */
    private final LinkedList<byte[]> queue = new LinkedList<>();
    /**
     * Bytes received since the last '*'; emptied by received after each message and by close.
     */
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    /**
     * True while one packet is written and not yet acknowledged; keeps writeNext to one write in
     * flight.
     */
    private boolean writing = false;

    public UartService(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public boolean connect(final String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null || address.equals("")) {
            return false;
        }
        // Drops any earlier handle, its queue and half-received text, so callbacks of the old link
        // no longer match gatt.
        close();
        Log.d(TAG, "connect " + address);
        // autoConnect false asks for a direct connection attempt; the result arrives later in
        // onConnectionStateChange.
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        synchronized (queue) {
            queue.clear();
            writing = false;
        }
        incoming.reset();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /** Queues data for the band's RX characteristic in packets of at most MTU bytes. */
    public void writeRXCharacteristic(byte[] value) {
        synchronized (queue) {
            // A 45-byte message becomes packets of 20, 20 and 5 bytes; an empty one adds nothing
            // and the posted writeNext then reports onWritesDone at once.
            for (int i = 0; i < value.length; i += MTU) {
                queue.add(Arrays.copyOfRange(value, i, Math.min(value.length, i + MTU)));
            }
        }
        // Starting on the main thread keeps every write and every callback on one thread,
        // whichever thread queued the data.
        handler.post(new Runnable() {
            @Override
            public void run() {
                writeNext();
            }
        });
    }

    private void writeNext() {
        byte[] packet;
        synchronized (queue) {
            if (writing) {
                return;
            }
            packet = queue.poll();
            writing = packet != null;
        }
        // Reached when the queue is empty and no write is pending, after the last acknowledgement
        // or a call with nothing queued; SmartBandService uses this to send the next image part.
        if (packet == null) {
            callback.onWritesDone();
            return;
        }
        BluetoothGattCharacteristic rx = getCharacteristic(RX_CHAR_UUID);
        if (rx == null) {
            Log.e(TAG, "RX characteristic not found");
            // Without the characteristic the whole queue is dropped and onWritesDone is not
            // called.
            synchronized (queue) {
                queue.clear();
                writing = false;
            }
            return;
        }
        rx.setValue(packet);
        if (!gatt.writeCharacteristic(rx)) {
            Log.e(TAG, "write failed");
            // A refused write loses this packet; clearing the flag lets the next writeNext or
            // queued write go on.
            synchronized (queue) {
                writing = false;
            }
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        if (gatt == null) {
            return null;
        }
        // The service UUID comes from DeviceConnection; a null result here means services are not
        // yet discovered or the band lacks it.
        BluetoothGattService service = gatt.getService(DeviceConnection.SERVICE);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void enableTXNotification() {
        BluetoothGattCharacteristic tx = getCharacteristic(TX_CHAR_UUID);
        // Enabling locally only routes notifications to this app; the descriptor write below makes
        // the band send them.
        if (tx == null || !gatt.setCharacteristicNotification(tx, true)) {
            Log.e(TAG, "TX characteristic not found");
            disconnect();
            return;
        }
        BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Its completion, in onDescriptorWrite, is what reports the link as ready.
        gatt.writeDescriptor(descriptor);
    }

    private void received(byte[] data) {
        // Bytes are joined before decoding, so a character split over two packets stays whole.
        for (byte b : data) {
            incoming.write(b);
            // For packets "B,149,7" and "2*" the callback gets "B,149,72*"; bytes after a '*'
            // start the next message.
            if (b == '*') {
                String message = new String(incoming.toByteArray(), Charset.forName("UTF-8"));
                incoming.reset();
                callback.onMessage(message);
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Events from a handle already closed or replaced are dropped.
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        callback.onConnected();
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Closing before the callback means a reconnect started from
                        // onDisconnected finds no stale handle or queue.
                        close();
                        callback.onDisconnected();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        enableTXNotification();
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        // Called whatever the write status is.
                        callback.onReady();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        synchronized (queue) {
                            // The acknowledgement frees the slot so writeNext can send the next
                            // packet.
                            writing = false;
                        }
                        writeNext();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (!TX_CHAR_UUID.equals(characteristic.getUuid())) {
                return;
            }
            // The value is taken here, on the binder thread, so the posted task holds this
            // notification's bytes even if the characteristic changes before it runs.
            final byte[] data = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        received(data);
                    }
                }
            });
        }
    };
}
