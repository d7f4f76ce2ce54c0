/*
 * Holds one Wi-Fi network's ssid, bssid, signal level and whether it is the connected network,
 * each with a plain getter and setter.
 */
package cn.tornenia.entity;


/**
 * WIFI信息
 */
public class WifiInfo extends BaseEntity {
	private String ssid;
	private String bssid;
	private int level;
	private boolean connected;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
