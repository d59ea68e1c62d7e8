/*
 * Keeps one BLE GATT connection per peripheral address and routes characteristic reads and writes,
 * plus connection events, to a single INAOGattListener. connectDevice only starts a connection
 * attempt. When GattCallback reports the link is up, the gatt is stored in connectedGatts and
 * service discovery starts. Once discovery succeeds, a table from characteristic UUID to service
 * UUID is built for that address and the listener's onConnected fires. readAttribute and
 * writeAttribute need both map entries, so they only work after onConnected. Their results arrive
 * later through the callback, and a disconnect removes and closes the gatt.
 */
package com.telmeno.naosdk.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages Gatt connections to ble peripheral devices
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattManager {
    private static final String TAG = "GattManager";
    /**
     * Passed to connectGatt; false asks Android to connect directly now rather than wait in the
     * background for the device to appear.
     */
    private static final boolean AUTO_CONNECT = false;

    private BluetoothAdapter adapter;
    private BluetoothManager bluetoothManager;
    private Context context;
    private INAOGattListener naoGattListener = null;
    /**
     * Keyed by Bluetooth address. An entry is added only when the callback reports STATE_CONNECTED
     * and removed on STATE_DISCONNECTED, not when connectDevice or disconnectDevice is called.
     */
    private ConcurrentHashMap<String, BluetoothGatt> connectedGatts = new ConcurrentHashMap<>();
    /**
     * Per address, maps each characteristic UUID to the UUID of the service that holds it, so
     * callers can name a characteristic without its service. If two services expose the same
     * characteristic UUID, the one put last wins.
     */
    private ConcurrentHashMap<String, HashMap<UUID,UUID>> deviceServices;

    public GattManager(Context context) {
        this.context = context;
        deviceServices = new ConcurrentHashMap<>();
        initBluetooth();
    }

    /**
     * Initiates a connection to a new BluetoothGatt
     *
     * @param address The bluetooth address of the peripheral
     */
    public void connectDevice(String address) {
        if ( connectedGatts.containsKey(address) ) {
            Log.e(this.getClass().getSimpleName(), address + "already connected !");
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // Each connection attempt gets its own GattCallback. All callbacks call naoGattListener
        // without a null check, so setNaoGattListener must have been called before this point.
        device.connectGatt(context.getApplicationContext(), AUTO_CONNECT, new GattCallback());
    }

    /**
     * Disconnects a connected device
     *
     * @param address The bluetooth address of the peripheral
     */
    public void disconnectDevice(String address) {
        if ( !connectedGatts.containsKey(address) ) {
            Log.e(this.getClass().getSimpleName(), address + "already disconnected !");
            return;
        }
        BluetoothGatt gatt = connectedGatts.get(address);
        // Only requests the disconnect. Removing the map entry, notifying the listener and closing
        // the gatt all happen later in onConnectionStateChange.
        gatt.disconnect();
    }

    /**
     * Reads an attribute from a peripheral
     *
     * @param address The bluetooth address of the peripheral
     * @param  uuid The uuid of the attribute to be read
     */
    public void readAttribute(String address, String uuid) {
        BluetoothGatt gatt = connectedGatts.get(address);
        if ( gatt == null) {
            Log.e(this.getClass().getSimpleName(), "No connection available for " + address);
            return;
        }
        HashMap<UUID,UUID> serviceTable = deviceServices.get(address);
        if ( serviceTable == null ) {
            Log.e(this.getClass().getSimpleName(), "Services not yet discovered for " + address);
            return;
        }
        // Finds the service through the discovery table, e.g. a characteristic UUID maps to its
        // parent service UUID, which getService then resolves. UUID.fromString throws
        // IllegalArgumentException on a malformed string.
        BluetoothGattService gattService = gatt.getService(serviceTable.get(UUID.fromString(uuid)));
        if ( gattService == null ) {
            Log.e(this.getClass().getSimpleName(), "Cannot write attribute : Gatt service is null");
            return;
        }
        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(uuid));
        // Asynchronous; the value reaches the listener through onCharacteristicRead, not as a
        // return value.
        gatt.readCharacteristic(characteristic);
    }

    /**
     * Sets the listener for Gatt calls
     *
     * @param naoGattListener the listener
     */
    public void setNaoGattListener(INAOGattListener naoGattListener) {
        this.naoGattListener = naoGattListener;
    }

    /**
     * Writes a value to the given attribute
     *
     * @param address The bluetooth address of the peripheral
     * @param  uuid The uuid of the attribute to write to
     * @param value data to be written
     */
    public void writeAttribute(String address, String uuid, byte[] value) {
        BluetoothGatt gatt = connectedGatts.get(address);
        if ( gatt == null) {
            Log.e(this.getClass().getSimpleName(), "No connection available for " + address);
            return;
        }

        HashMap<UUID,UUID> serviceTable = deviceServices.get(address);
        if ( serviceTable == null ) {
            Log.e(this.getClass().getSimpleName(), "Services not yet discovered for " + address);
            return;
        }
        BluetoothGattService gattService = gatt.getService(serviceTable.get(UUID.fromString(uuid)));
        if ( gattService == null ) {
            Log.e(this.getClass().getSimpleName(), "Cannot write attribute : Gatt service is null");
            return;
        }
        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(uuid));
        characteristic.setValue(value);
        // The value is stored on the characteristic first because writeCharacteristic sends
        // whatever value the characteristic currently holds. Completion is reported in
        // onCharacteristicWrite.
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Leaves adapter null when either the BluetoothManager or the adapter cannot be obtained; the
     * failure is only logged.
     */
    private void initBluetooth() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(this.getClass().getSimpleName(), "Unable to initialize BluetoothManager.");
                return;
            }
        }

        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            Log.e(this.getClass().getSimpleName(), "Unable to obtain a BluetoothAdapter.");
        }
    }

    /**
     * Prints a byte array as an HEX string
     * @param data the byte array
     * @return the String output
     */
    public static String byteArrayToHexString(byte[] data) {
        StringBuffer buffer = new StringBuffer();
        for (byte b : data)
        {
            // Masking with 255 turns the signed byte into 0..255, so a byte of -1 becomes 255
            // rather than a negative number with a long hex form.
            int b1 = b & 255;
            // Values below 16 produce one hex digit, so a zero is prepended to keep two digits per
            // byte. For example, {10, -1} gives "0a" then "ff", which is "0aff" (lowercase, from
            // Integer.toHexString).
            if (b1 < 0x10) {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(b1));
        }
        return buffer.toString();
    }

    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // The status is not checked here, so the listener gets whatever value the
            // characteristic holds. The UUID is upper-cased, so the listener always sees an
            // uppercase form whatever case the caller used.
            naoGattListener.onReadAttribute(gatt.getDevice().getAddress(), characteristic.getUuid().toString().toUpperCase(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.d(TAG,"onCharacteristicWrite");
            // A failed write is only logged; the listener receives onWriteAttribute only for
            // GATT_SUCCESS.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "onCharacteristicWrite received: " + status);
                return;
            }
            naoGattListener.onWriteAttribute(gatt.getDevice().getAddress(),characteristic.getUuid().toString().toUpperCase());
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d(TAG, "OnConnectionStateChange: " + gatt.getDevice().getAddress() + " Status: " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "Device connected! discovering services...");
                // The gatt is stored before discovery, but the listener is not told yet;
                // onConnected waits for onServicesDiscovered.
                connectedGatts.put(gatt.getDevice().getAddress(), gatt);
                gatt.discoverServices();
                Log.d(TAG, "Connection size: " + connectedGatts.size());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Removed before the listener is called, so during onDisconnected the address
                // already counts as not connected and connectDevice will accept it again.
                connectedGatts.remove(gatt.getDevice().getAddress());
                Log.d(TAG, "Connection size: " + connectedGatts.size());
                naoGattListener.onDisconnected(gatt.getDevice().getAddress());
                // Closing frees the gatt, so a later connectDevice creates a fresh connection
                // instead of reusing this object.
                gatt.close();
            } else if ( newState ==  BluetoothProfile.STATE_CONNECTING ) {
                Log.d(TAG, "Connecting: " + gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // On a failed discovery the device stays in connectedGatts, but onConnected is never
            // sent.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            } else {
                Log.d(TAG, gatt.getServices().size() + " services discovered");
                // The table is built only the first time an address is discovered. It is never
                // removed, so it is reused on reconnects, even if the peripheral's services have
                // changed.
                if ( !deviceServices.containsKey(gatt.getDevice().getAddress()) ) {
                    HashMap<UUID, UUID> serviceAttributes = new HashMap<>();
                    for (BluetoothGattService service : gatt.getServices()) {
                        for ( BluetoothGattCharacteristic attribute : service.getCharacteristics() ) {
                            serviceAttributes.put(attribute.getUuid(), service.getUuid());
                        }
                    }
                    deviceServices.put(gatt.getDevice().getAddress(), serviceAttributes);
                }
                Log.d(TAG, "characteristics loaded");
                // Sent on every successful discovery, including after a reconnect where the cached
                // table is reused.
                naoGattListener.onConnected(gatt.getDevice().getAddress());
            }
        }
    }
}
