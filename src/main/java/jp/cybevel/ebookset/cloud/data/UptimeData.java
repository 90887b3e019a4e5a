/*
 * Immutable pair of a code string and an uptime string.
 */
package jp.cybevel.ebookset.cloud.data;

public class UptimeData {
	private String mCode;
	private String mUptime;

	public UptimeData(String code, String uptime){
		this.mCode = code;
		this.mUptime = uptime;
	}

	public String getCode(){
		return mCode;
	}

	public String getUptime(){
		return mUptime;
	}
}
