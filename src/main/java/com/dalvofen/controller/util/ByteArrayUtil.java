package com.dalvofen.controller.util;

public class ByteArrayUtil {

	private static final String TAG = "ByteArrayUtil";
	/**
	 * 根据整条指令的长度做累计值的计算，然后放到最后一位byte
	 * 
	 * @param dataArray
	 *            -The byte array cmd needs to be filled in.
	 * @return -The byte array var.
	 */
	public static byte[] setCheckSum(byte[] dataArray) {
		int length = dataArray.length;
		byte temSum = 0x00;
		for (int i = 0; i < length - 1; i++) {
			temSum = (byte) (dataArray[i] + temSum);
		}
		// The last byte becomes the two's complement of the byte sum, so all bytes together add to
		// zero modulo 256. Example: 0x01, 0x02 give a sum of 0x03 and a last byte of 0xFD, and
		// 0x01 + 0x02 + 0xFD = 0x100. The array is changed in place.
		dataArray[length - 1] = (byte) (~temSum + 0x01);
		return dataArray;
	}

	/**
	 * 验证开始是否为0x7E, 并且验证包内的长度字段(低位在前)是否与实际长度一致
	 * 
	 * @param recvData
	 *            - The received byte array.
	 * @param length
	 *            - The received length.
	 * @return - Success or Failure.
	 */
	public static boolean validPacket(byte[] recvData, int length) {
		if (recvData[0] != 0x7E) {
			return false;
		}
		// The length field is little-endian in the two bytes before the last. For example, 0x0A,
		// 0x00 reads as 10, and it must equal length.
		int packageLen = (recvData[length - 3] & 0xFF)
				| ((recvData[length - 2] & 0xFF) << 8);
		if (packageLen != length) {
			return false;
		}
		byte temSum = 0;
		for (int i = 0; i < length - 1; i++) {
			temSum = (byte) (recvData[i] + temSum);
		}
		return recvData[length - 1] == (byte) (~temSum + 0x01);
	}

	/**
	 * 返回接收到的数组中其中的有效数据,并去除其中头尾校验字节
	 * 
	 * @param recvData
	 *            - The received byte array.
	 * @return - All valid byte arrays.
	 */
	public static byte[] getValidByte(byte[] recvData) {
		// This strips three bytes from each end. Arrays shorter than six bytes throw.
		byte[] data = new byte[recvData.length - 6];
		for (int i = 0; i < data.length; i++) {
			data[i] = recvData[i + 3];
		}
		return data;
	}

	/**
	 * Used to display byte arrays as hexadecimal forms.Spaced with "/"
	 * 
	 * @param b
	 *            - The byte array needs to be displayed.
	 * @return - ret The String type which has been display by hexadecimal.
	 */
	public static String printHexString(byte[] b) {
		String[] byteToString = new String[b.length];
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			byteToString[i] = hex;
			sb.append(hex + "/");
		}
		return sb.toString();
	}
	public static String split(String params){
		if(params == null || params.indexOf(".") == -1){
			return params;
		}else{
			return params.substring(0, params.indexOf(".")+2);
		}
		
	}
}
