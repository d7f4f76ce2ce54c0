/*
 * Reads Wi-Fi details through Android's WifiManager and ConnectivityManager. init caches the
 * managers along with snapshots of the DHCP and connection info, and the static getters build
 * maps, lists and strings from these. Each getter checks wifiManager first, and if init has not
 * run it logs an error and returns null. Connection and DHCP values come from the snapshot taken
 * at init, while scan results and the enabled state are queried live. FormatString and
 * intToByteArray turn DhcpInfo's integer addresses into dotted strings.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiUtil {
	private static ConnectivityManager connectManager;
	private static WifiManager wifiManager;
	private static NetworkInfo netInfo;
	private static DhcpInfo dhcpInfo;
	private static WifiInfo wifiInfo;
	
	/**
	 * Must run before any getter; calling it again refreshes the DHCP and connection snapshots,
	 * which nothing else rereads.
	 */
	public static void init(Context context){
		connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		netInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		dhcpInfo = wifiManager.getDhcpInfo();
		wifiInfo = wifiManager.getConnectionInfo();
	}

    /**
     * 获取当前连接的Wifi信息
     * 包括SSID,IP,网络掩码，网关，DNS，信号强度，MAC
     */
    public static Map<String, String> getCurrentWifiInfo(){
    		// Stays null when init has not been called.
    		Map<String, String> dataMap = null;
    		
            if (wifiManager==null) {
            	LogUtil.error("WifiUtil", "请先调用init方法初始化");
			}else{
	            dataMap = new HashMap<String, String>();
	            
	            // Joins the same values as the map into one string, used only for debug logging.
	            String wifiInfoString = "当前连接Wifi信息如下："
	                    + wifiInfo.getSSID()
	                    + "\nip:"
	                    + FormatString(dhcpInfo.ipAddress)
	                    + "\nmask:"
	                    + FormatString(dhcpInfo.netmask)
	                    + "\nnetgate:"
	                    + FormatString(dhcpInfo.gateway)
	                    + "\ndns:"
	                    + FormatString(dhcpInfo.dns1)
	                    + "\nmac:"
	                    + wifiInfo.getMacAddress();
	            LogUtil.debug("WifiUtil", wifiInfoString);
	            
	            dataMap.put("ssid", wifiInfo.getSSID());
	            dataMap.put("ip", FormatString(dhcpInfo.ipAddress));
	            dataMap.put("mask", FormatString(dhcpInfo.netmask));
	            dataMap.put("netgate", FormatString(dhcpInfo.gateway));
	            dataMap.put("dns", FormatString(dhcpInfo.dns1));
	            // The RSSI comes from the init snapshot, in dBm as WifiInfo reports it.
	            dataMap.put("level", String.valueOf(wifiInfo.getRssi()));
	            // A null MAC becomes the text No Wifi Device instead of being left out.
	            dataMap.put("macAddress", wifiInfo.getMacAddress() == null ? "No Wifi Device" : wifiInfo.getMacAddress());
            }
            return dataMap;
    }
    
    /**
     * 获取最近一次扫描得到的信号列表
     * 
     * @return wifi信号列表
     */
    public static List<ScanResult> getScanResults(){
    		List<ScanResult> scanResults = null;
    		
    		if (wifiManager==null) {
    			LogUtil.error("WifiUtil", "请先调用init方法初始化");
    		}else{
                // Asks WifiManager for the latest scan results on every call, unlike the cached
                // connection info.
                scanResults = (ArrayList<ScanResult>) wifiManager.getScanResults();
    		}

            return scanResults;
    }
    
    /**
     * 获取MAC地址
     * @return 如果成功返回MAC地址，失败返回null
     */
    public static String getMacAddress(){
    		String macAddress = null;
    	
    		if (wifiManager==null) {
    			LogUtil.error("WifiUtil", "请先调用init方法初始化");
    		}else{
    			 macAddress = wifiInfo.getMacAddress() == null ? "No Wifi Device" : wifiInfo.getMacAddress();
    		}
    		
    		return macAddress;
    }
    
	/**
	 * 获取附近wifi,封装成自定义信号实体类对象
	 * @return 返回wifi信号实体类列表
	 */
	public static List<cn.tornenia.entity.WifiInfo> getNearWifiList(){
		// Returns null in three cases: init has not run, Wi-Fi is off, or there are no scan
		// results; otherwise it returns one entity per scan result, in scan order.
		List<cn.tornenia.entity.WifiInfo> nearWifiList = null;
		
		if (wifiManager==null) {
			LogUtil.error("WifiUtil", "请先调用init方法初始化");
		}else if(!wifiManager.isWifiEnabled()) {
			LogUtil.error("WifiUtil", "wifi未开");
		}else{
			List<ScanResult> wifiList = getScanResults();
			if (wifiList==null || wifiList.isEmpty()) {
				LogUtil.error("WifiUtil", "未找到任何附近的wifi信息");
			}else{
				String currentWifiSSID = wifiInfo.getSSID();
				nearWifiList = new ArrayList<cn.tornenia.entity.WifiInfo>();
				
				cn.tornenia.entity.WifiInfo sinalWifi = null;
				String tempString = "";
				LogUtil.debug("WifiUtil", "当前》》》" +currentWifiSSID);
				for(ScanResult scanResult : wifiList){
					sinalWifi = new cn.tornenia.entity.WifiInfo();
					sinalWifi.setSsid(scanResult.SSID);
					sinalWifi.setLevel(scanResult.level);
					
					//wifi的bssid中是带有:的，需要去掉“：” 
					tempString = scanResult.BSSID.replace(":", "");
					// For example aa:bb:cc:dd:ee:ff is stored as aabbccddeeff.
					sinalWifi.setBssid(tempString);
					//标识当前连接的wifi信号源
					tempString = new StringBuilder()
									.append('"')
									.append(scanResult.SSID)
									.append('"')
									.toString();
					// WifiInfo.getSSID returns a UTF-8 SSID wrapped in double quotes, so the scan
					// SSID is quoted the same way before the comparison; when they do not match,
					// setConnected is not called.
					if (tempString.equals(currentWifiSSID)) {
						sinalWifi.setConnected(true);
					}
					LogUtil.debug("WifiUtil", "wifi>>>>"+sinalWifi.toString());
					nearWifiList.add(sinalWifi);
				}
			}
		}
		return nearWifiList;
	}
	
	    /**
	     * Prints the bytes from bytes[3] down to bytes[0], so the lowest byte of the int comes
	     * first, which matches how DhcpInfo stores addresses. For example 0x0101A8C0 splits into
	     * [1,1,168,192] and prints as 192.168.1.1. Masking with 0xFF keeps bytes above 127
	     * positive, so 0xC0 prints as 192, not -64.
	     */
	    public static String FormatString ( int value){
	        String str = "";
	        byte[] bytes = intToByteArray(value);
	        for (int i = -1 + bytes.length; i >= 0; --i){
	            str = str + (0xFF & bytes[i]);
	            if (i > 0) str = str + ".";
	        }
	        return str;
	    }
	    
	    public static byte[] intToByteArray ( int value){
	        byte[] bytes = new byte[4];
	        for (int i = 0; i < bytes.length; ++i){
	            // The offset is 24, 16, 8 and 0 for i from 0 to 3, so bytes[0] holds the top byte;
	            // >>> binds tighter than &, so each shifted value is masked to its low eight bits.
	            int offset = 8 * (-1 + (bytes.length - i));
	            bytes[i] = (byte)(0xFF & value >>> offset);
	        }
	        return bytes;
	  }
}
