package com.rennetec.library;

/**
 * A beacon advertisement read from a BLE scan record: iBeacon (uuid, major, minor, measured power at 1 m)
 * or Eddystone-UID (namespace as uuid, instance as major/minor, tx power at 0 m less 41 dB as power at 1 m).
 */
public class BeaconRecord {
    public String uuid;
    public int major;
    public int minor;
    public int rssiAt1m;

    public BeaconRecord(String uuid, int major, int minor, int rssiAt1m) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssiAt1m = rssiAt1m;
    }

    public void setTxPower(byte txPower) {
        rssiAt1m = txPower - 41;
    }

    public void setNamespaceId(byte[] namespaceId) {
        StringBuilder sb = new StringBuilder();
        for (byte b : namespaceId) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        uuid = sb.toString();
    }

    public void setInstanceId(byte[] instanceId) {
        major = ((instanceId[0] & 0xFF) << 16) | ((instanceId[1] & 0xFF) << 8) | (instanceId[2] & 0xFF);
        minor = ((instanceId[3] & 0xFF) << 16) | ((instanceId[4] & 0xFF) << 8) | (instanceId[5] & 0xFF);
    }
}
