/*
 * Collects the access points of one Wi-Fi scan into a set ordered and deduplicated by BSSID, which
 * can travel through an Android Parcel or be packed into a compact byte array. addScanResults
 * turns each ScanResult into an AccessPoint with a channel derived from frequency and a
 * three-state security code from the capability string.
 */
package com.telmeno.models;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class WifiMeasurement extends Measurement implements Parcelable {
	/**
	 * TreeSet uses compareTo, which compares BSSIDs, so an access point whose BSSID is already
	 * present is not added and the first one stays.
	 */
	private TreeSet<AccessPoint> accessPoints = new TreeSet<>();

	public static int frequencyToChannel(int freq) {
		// Maps MHz to a channel by band: 2437 gives round(30 × 0.2) = 6, 5200 gives 36 + 1 × 4 =
		// 40, 5600 gives 100 + 5 × 4 = 120; above 5805 gives 0 and up to 2412 gives 1.
		if (freq <= 2412) {
			return 1;
		} else if (freq <= 2474) {
			return Math.round(((float) freq - 2407) * 0.2f);
		} else if (freq <= 2484) {
			return 14;
		} else if (freq <= 5180) {
			return 36;
		} else if (freq <= 5320) {
			return 36 + ((freq - 5180) / 20) * 4;
		} else if (freq <= 5500) {
			return 100;
		} else if (freq <= 5805) {
			return 100 + ((freq - 5500) / 20) * 4;
		} else {
			return 0;
		}
	}

	public static String getSecurityType(ScanResult scanResult) {
		String result = null;
		// Null capabilities give null, which setFromScanResult maps to security 2; a non-null
		// string with none of the names gives "Open".
		if (scanResult.capabilities != null) {
			int securityTypeCount = 3;
			String[] securityTypes = new String[securityTypeCount];
			String curCap = scanResult.capabilities;
			securityTypes[0] = "WEP";
			securityTypes[1] = "WPA";
			securityTypes[2] = "WPA2";
			// Tests run from WPA2 down to WEP because "WPA2" contains "WPA"; checking WPA first
			// would report a WPA2 network as WPA.
			for (int idx = 2; idx >= 0; idx--) {
				if (curCap.contains(securityTypes[idx])) {
					result = securityTypes[idx];
					break;
				}
			}
			if (result == null) {
				result = "Open";
			}
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.timestamp);
		// Parcel layout is timestamp, count, then per access point ssid, bssid, rssi, channel,
		// security; frequency, tag and scanTime are not written, so they come back as defaults.
		dest.writeInt(this.getCount());
		for (AccessPoint ap : accessPoints) {
			dest.writeString(ap.ssid);
			dest.writeString(ap.bssid);
			dest.writeInt(ap.rssi);
			dest.writeInt(ap.channel);
			dest.writeInt(ap.security);
		}
	}

	public static final Parcelable.Creator<WifiMeasurement> CREATOR = new Parcelable.Creator() {
		@Override
		public WifiMeasurement createFromParcel(Parcel source) {
			return create(source);
		}

		@Override
		public WifiMeasurement[] newArray(int size) {
			return createArray(size);
		}

		public WifiMeasurement create(Parcel source) {
			return new WifiMeasurement(source);
		}

		public WifiMeasurement[] createArray(int size) {
			return new WifiMeasurement[size];
		}
	};

	private long timestamp;
	private long scanTime;
	private String tag;

	public WifiMeasurement() {
		super();
		reset();
	}

	public WifiMeasurement(Parcel source) {
		this();
		readFromParcel(source);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a change to one must be
	 * mirrored in the other.
	 */
	private void readFromParcel(Parcel source) {
		accessPoints.clear();
		this.timestamp = source.readLong();
		int count = source.readInt();
		for (int i = 0; i < count; i++) {
			AccessPoint ap = new AccessPoint();
			ap.ssid = source.readString();
			ap.bssid = source.readString();
			ap.rssi = source.readInt();
			ap.channel = source.readInt();
			ap.security = source.readInt();
			accessPoints.add(ap);
		}
	}

	private void reset() {
		tag = "";
		timestamp = 0;
		scanTime = 0;
		accessPoints.clear();
	}

	public class AccessPoint implements Comparable {
		public int channel = 0;
		public int frequency = 0;
		public String ssid = "";
		public String bssid = "";
		public int rssi = 0;
		public int security = 2; // 0: open, 1: secured, 2: unknown

		public AccessPoint() {
			reset();
		}

		public AccessPoint(ScanResult result) {
			reset();
			setFromScanResult(result);
		}

		private void reset() {
			channel = 0;
			frequency = 0;
			ssid = "";
			bssid = "";
			rssi = 0;
			security = 2;
		}

		public int compareByBssid(AccessPoint other) {
			return bssid.compareTo(other.bssid);
		}

		public void setFromScanResult(ScanResult result) {
			if (result != null) {
				frequency = result.frequency;
				channel = frequencyToChannel(result.frequency);
				ssid = result.SSID;
				// Stored as 12 hex digits without colons, e.g. aa:bb:cc:dd:ee:ff becomes
				// aabbccddeeff; a shorter value makes substring throw.
				bssid = result.BSSID.replaceAll(":", "").substring(0, 12);
				rssi = result.level;

				if (getSecurityType(result) == null) {
					security = 2;
				} else if (getSecurityType(result).contains("Open")) {
					security = 0;
				} else {
					security = 1;
				}
			}
		}

		@Override
		public int compareTo(Object another) {
			return this.compareByBssid((AccessPoint) another);
		}

		@Override
		public boolean equals(Object another) {
			return bssid.equals(another);
		}

		@Override
		public int hashCode() {
			return bssid.hashCode();
		}

	}

	public int getCount() {
		return accessPoints.size();
	}

	public Iterator<AccessPoint> accessPointIterator() {
		return accessPoints.iterator();
	}

	public void clear() {
		tag = "";
		timestamp = 0;
		scanTime = 0;
		accessPoints.clear();
	}

	public void addScanResults(List<ScanResult> scanResults, long timestamp, long scanTime) {
		if (scanResults != null) {
			int i = 0;

			for (i = 0; i < scanResults.size(); i++) {
				accessPoints.add(new AccessPoint(scanResults.get(i)));
			}
			this.timestamp = timestamp;
			this.scanTime = scanTime;
		}
	}

	public byte[] toBytes() {

		byte[] buffer = null;
		try {
			int byteSize = 0;
			if (accessPoints != null) {
				// 51 bytes per access point is only an initial capacity; the stream grows if
				// records are larger.
				byteSize = accessPoints.size() * 51;
			}
			byteSize += 12;// timestamp, int bytes, for below
			ByteArrayOutputStream bo = new ByteArrayOutputStream(byteSize);
			DataOutputStream out = new DataOutputStream(bo);

			// Layout: scanTime as a long, count as an int, then per access point the BSSID, a
			// short ssid length, the ssid, a channel byte, abs(rssi) as a short and a security
			// byte; writeBytes keeps only the low byte of each char.
			out.writeLong(scanTime);
			if (accessPoints != null) {
				out.writeInt(accessPoints.size());
				for (Iterator<AccessPoint> iterator = accessPointIterator(); iterator.hasNext(); ) {
					Object next = iterator.next();
					if (next instanceof WifiMeasurement.AccessPoint) {
						AccessPoint ap = (AccessPoint) next;
						out.writeBytes(ap.bssid);
						if (ap.ssid.length() > 32) {
							// Truncation to 32 characters is written back into the stored access
							// point, so it persists after serialization.
							ap.ssid = ap.ssid.substring(0, 32);
						}
						out.writeShort((short) ap.ssid.length());
						out.writeBytes(ap.ssid);
						out.writeByte(ap.channel);
						// The sign is dropped: -67 dBm is written as 67.
						out.writeShort((short) Math.abs(ap.rssi));
						out.writeByte(ap.security);
					}
				}
			} else {
				out.writeInt(0);
			}
			out.flush();
			out.close();
			buffer = bo.toByteArray();
		} catch (IOException e) {
			// buffer stays null on failure
		}
		return buffer;
	}
}
