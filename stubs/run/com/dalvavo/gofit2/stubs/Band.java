// Stand-in for the fitness band (a device): lives under Robolectric's Bluetooth shadows; see the class comment.
package com.dalvavo.gofit2.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the fitness band: a BLE device with the Nordic UART service, living under
 * Robolectric's Bluetooth shadows. It advertises (its name ends in its firmware version, its
 * manufacturer data holds the marker DeviceConnection looks for), accepts the phone's GATT link,
 * reads the UART commands the phone writes and answers them from its own state, in the protocol
 * described at the top of BLE/SmartBandService. A firmware or resource image makes it restart:
 * it drops the link and comes back with the version named in the image's first line.
 * Everything it does runs on the main looper, so a test moves it on by idling that looper.
 */
public class Band {
    static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int MTU = 20;
    public static final int RSSI = -40;
    public static final long ADVERTISE_MS = 500;
    public static final long RESTART_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final String name;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private final List<BluetoothGatt> pending = new ArrayList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private boolean connected, notifying, powered = true, advertising;

    // the band's own state
    private String version;
    private String resourceVersion = "";
    private int battery = 90;
    private final List<int[]> records = new ArrayList<>();
    private int steps, distance, calories;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, String> notices = new LinkedHashMap<>();
    private boolean buzzing, findingPhone, bound = true;
    private String sport = "";
    private ByteArrayOutputStream image;
    private int imageKind, imageSize;

    /** A band at address (e.g. "00:11:22:AA:BB:CC"), advertising name + version ("Band" + "3.16"). */
    public static Band install(String address, String name, String version) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true); // the phone's Bluetooth is on
        return new Band(adapter.getRemoteDevice(address), name, version);
    }

    private Band(BluetoothDevice device, String name, String version) {
        this.device = device;
        this.name = name;
        this.version = version;
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        tx.addDescriptor(cccd);
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowOf(device).setName(name + version);
        shadowOf(device).setGattConnectionInterceptor(this::onGatt);
        advertise();
    }

    // ---- test API

    /** A stored record: date yyMMdd, time HHmmss, distance m, status as DeviceRawModel.STATUS_*. */
    public void addRecord(int date, int time, int steps, int distance, int calories, int status) {
        records.add(new int[]{date, time, steps, distance, calories, 0, status});
    }

    /** Today's activity; sent to the phone at once when linked. */
    public void setCurrent(int steps, int distance, int calories) {
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
        send(146, steps, distance, calories);
    }

    /** The band's mode change (state 1: action 1 camera, action 2 steps). */
    public void sendState(int state, int action) {
        send(147, battery, state, action);
    }

    public void sendHeartRate(int bpm) {
        send(149, bpm);
    }

    /** The wearer asks the band to find the phone (start = true) or stops that. */
    public void sendFindPhone(boolean start) {
        findingPhone = start;
        send(150, start ? 1 : 0);
    }

    /** The link breaks (out of range); the band advertises again and takes the next connection. */
    public void drop() {
        if (connected) {
            connected = false;
            notifying = false;
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(device.getAddress());
        }
        advertise();
    }

    public String getAddress() { return device.getAddress(); }
    public String getVersion() { return version; }
    public String getResourceVersion() { return resourceVersion; }
    public boolean isConnected() { return linked(); }
    public boolean isBuzzing() { return buzzing; }
    public boolean isFindingPhone() { return findingPhone; }
    public boolean isBound() { return bound; }
    /** Last settings received, by name: name, timeFormat, unit, gesture, userInfo, target, alarm0..2, breakReminder, autoSleep, unbindKey; values as sent (comma-joined). */
    public Map<String, String> getSettings() { return settings; }
    /** Notices shown, key to decoded text. */
    public Map<String, String> getNotices() { return notices; }
    /** Current sport: "" none, else "type" or "type,timer,distance,speed,calories" after a GPS update. */
    public String getSport() { return sport; }

    // ---- radio

    private void advertise() {
        if (advertising) {
            return;
        }
        advertising = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected || !powered) {
                    advertising = false;
                    return;
                }
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    callback.onLeScan(device, RSSI, scanRecord());
                }
                handler.postDelayed(this, ADVERTISE_MS);
            }
        });
    }

    /** Flags, complete local name, manufacturer data of company 0x000D starting DB FB; 62 bytes. */
    private byte[] scanRecord() {
        byte[] nameBytes = (name + version).getBytes(Charset.forName("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(new byte[]{5, (byte) 0xFF, 0x0D, 0x00, (byte) 0xDB, (byte) 0xFB}, 0, 6);
        return Arrays.copyOf(out.toByteArray(), Math.max(62, out.size()));
    }

    private void onGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        shadow.setGattCallback(new Link(shadow.getGattCallback()));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(tx);
        pending.add(newGatt);
        handler.post(this::accept);
    }

    /** Takes the newest connection attempt the phone has not closed, when on and free. */
    private void accept() {
        if (!powered || linked()) {
            return;
        }
        for (int i = pending.size() - 1; i >= 0; i--) {
            BluetoothGatt candidate = pending.get(i);
            ShadowBluetoothGatt shadow = Shadow.extract(candidate);
            if (!shadow.isClosed()) {
                pending.clear();
                gatt = candidate;
                phone = ((Link) shadow.getGattCallback()).phone;
                connected = true;
                notifying = false;
                received.reset();
                shadow.notifyConnection(device.getAddress());
                return;
            }
        }
        pending.clear();
    }

    private boolean linked() {
        return connected && gatt != null && !((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed();
    }

    /** Notifies one message on TX in MTU-sized packets, each arriving on its own looper turn. */
    private void send(int id, Object... fields) {
        if (!linked() || !notifying) {
            return;
        }
        StringBuilder builder = new StringBuilder("B,").append(id);
        for (Object field : fields) {
            builder.append(',').append(field);
        }
        byte[] bytes = builder.append('*').toString().getBytes(Charset.forName("UTF-8"));
        final BluetoothGatt to = gatt;
        for (int i = 0; i < bytes.length; i += MTU) {
            final byte[] packet = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + MTU));
            handler.post(() -> {
                if (to == gatt && linked()) {
                    tx.setValue(packet);
                    phone.onCharacteristicChanged(to, tx, packet);
                }
            });
        }
    }

    /** Wraps the phone's callback: sees what the phone writes, then passes every call on. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback phone;

        Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED && g == gatt) {
                connected = false;
                notifying = false;
                advertise();
            }
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (g == gatt && CCCD.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (notifying) {
                    send(146, steps, distance, calories);
                }
            }
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (g == gatt && RX.equals(characteristic.getUuid())) {
                byte[] value = characteristic.getValue();
                for (byte b : value) {
                    received.write(b);
                    if (b == '*') {
                        String message = new String(received.toByteArray(), Charset.forName("UTF-8"));
                        received.reset();
                        handle(message.substring(0, message.length() - 1).split(",", -1));
                    }
                }
            }
            phone.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            phone.onMtuChanged(g, mtu, status);
        }
    }

    // ---- commands

    private void handle(String[] f) {
        int id = Integer.parseInt(f[1]);
        String args = String.join(",", Arrays.copyOfRange(f, 2, f.length));
        switch (id) {
            case 1:
                send(148, version, device.getAddress());
                break;
            case 2: {
                long after = Long.parseLong(f[2]) * 1000000L + Long.parseLong(f[3]);
                int count = 0;
                for (int[] r : records) {
                    if (r[0] * 1000000L + r[1] > after) {
                        send(144, r[0], r[1], r[2], 0, r[3], r[4], r[5], 0, 0, r[6]);
                        count++;
                    }
                }
                send(145, count);
                break;
            }
            case 16: settings.put("name", args); break;
            case 17: settings.put("timeFormat", args); break;
            case 18: settings.put("unit", args); break;
            case 19: settings.put("gesture", args); break;
            case 20: settings.put("userInfo", args); break;
            case 21: settings.put("target", args); break;
            case 22: settings.put("alarm" + f[2], String.join(",", Arrays.copyOfRange(f, 3, f.length))); break;
            case 23: settings.put("breakReminder", args); break;
            case 24: settings.put("autoSleep", args); break;
            case 32: buzzing = true; break;
            case 33: buzzing = false; findingPhone = false; break;
            case 48: notices.put(f[2], new String(Base64.decode(f[4].replace(" ", ""), Base64.DEFAULT), Charset.forName("UTF-8"))); break;
            case 49: notices.remove(f[2]); break;
            case 64: sport = f[2]; break;
            case 65: sport = ""; break;
            case 66: sport = args; break;
            case 80:
                imageKind = Integer.parseInt(f[2]);
                imageSize = Integer.parseInt(f[3]);
                image = new ByteArrayOutputStream();
                break;
            case 81:
                for (int i = 0; image != null && i + 1 < f[2].length(); i += 2) {
                    image.write(Integer.parseInt(f[2].substring(i, i + 2), 16));
                }
                break;
            case 82:
                takeImage(Long.parseLong(f[2]));
                break;
            case 96:
                bound = false;
                settings.put("unbindKey", args);
                break;
        }
    }

    /** Checks size, CRC and first line of the image; a good one sets the version and restarts the band. */
    private void takeImage(long crc) {
        byte[] data = image == null ? new byte[0] : image.toByteArray();
        image = null;
        CRC32 check = new CRC32();
        check.update(data);
        String head = new String(data, 0, Math.min(data.length, 40), Charset.forName("ISO-8859-1")).split("\n")[0];
        String prefix = imageKind == 0 ? "GOFIT2 FW " : "GOFIT2 RES ";
        boolean ok = data.length == imageSize && check.getValue() == crc && head.startsWith(prefix);
        send(151, ok ? 1 : 0);
        if (!ok) {
            return;
        }
        if (imageKind == 0) {
            version = head.substring(prefix.length()).trim();
        } else {
            resourceVersion = head.substring(prefix.length()).trim();
        }
        handler.postDelayed(() -> {
            powered = false;
            drop();
            shadowOf(device).setName(name + version);
            handler.postDelayed(() -> {
                powered = true;
                advertise();
                accept();
            }, RESTART_MS);
        }, 500);
    }
}
