/*
 * Writes a debug log line holding the prefix, the array length in parentheses and the bytes as
 * space-separated hex.
 */
package app.intercom.session;

import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * 打印十六进制日志
 */
public class HexLogUtils {
	
	public static void logBytes(String TAG,String prefix,byte[] data)
	{
		IntercomLogUtils.d(TAG, prefix + "("+data.length+") " + ByteUtils.toHexString(data, ' '));
	}
}
