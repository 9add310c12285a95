/*
 * Builds command frames as byte arrays for a controller, one static method per command, and
 * returns them without sending anything. Most frames start with 0x7D and a command byte; three
 * start with 0xAA 0x55. Variable-length frames put a UTF-8 string or a data chunk after a short
 * header and end with a three-byte trailer: the frame's total length, low byte first, then a zero
 * byte. Almost every result goes through ByteArrayUtil.setCheckSum before it is returned;
 * getUpdateOrder returns its array untouched. File transfers use matching builders: info frames
 * with sub byte 0x00 carrying "size?name", data frames with sub byte 0x01 carrying a packet
 * number, and end frames, all sharing one command byte. The only shared state is socketes, which
 * getImagePublishOver reads.
 */
package com.dalvofen.controller.service;

import android.util.Log;

import com.dalvofen.controller.util.ByteArrayUtil;
import com.dalvofen.controller.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method is static and allocates a new array on each call, so a caller may keep or change
 * the returned frame without affecting later calls.
 */
public class GetPlayCmdService {
	/**
	 * Command byte placed second in frames from getImagePublishOver, 0x1E unless reassigned;
	 * because it is public and mutable, any assignment changes every later frame built there.
	 */
	public static byte socketes=0x1E;

	/**
	 * 设置心跳包
	 *             
	 * @return
	 */
	public static byte[] getHeartPac() {
		byte[] x = new byte[] { 0x7D, (byte) 0xFF, 0x05, 0x00, 0x00 };
		// The caller receives whatever array ByteArrayUtil.setCheckSum returns, not necessarily x
		// itself.
		return ByteArrayUtil.setCheckSum(x);
	}

	/**
	 * 获取程序当前版本
	 * 
	 * @return
	 */
	public static byte[] getCurrentVer() {
		byte[] x = new byte[] { 0x7D, (byte) 0xFE, 0x02, 0x06, 0x00, 0x00 };
		return ByteArrayUtil.setCheckSum(x);

	}

	/**
	 * 本地视频数量获取
	 * 
	 * @return 
	 */
	public static byte[] getVideoSum() {
		byte[] x = new byte[] { 0x7D, 0x00, 0x02, 0x06, 0x00, 0x00 };
		return ByteArrayUtil.setCheckSum(x);
	}
    /**
     * 发送程序升级文件信息
     * @param upgradeSize 文件大小
     * @param name 文件名
     * @return
     */
    public static byte[] getUpgradePublishInfo(long upgradeSize,String name){
    	// The payload is the size and the name joined by '?', so 1024 and "a.bin" give
    	// "1024?a.bin".
    	String info_s = upgradeSize + "?" + name;
		Logger.d("pack1", "info_s" + info_s);
		byte[] info = null;
		try {
			// Java always supports UTF-8, so the catch branch does not run in practice and info is
			// non-null below.
			info = info_s.getBytes("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Four header bytes, the payload, then three trailer bytes; "1024?a.bin" (10 bytes) makes
		// a 17-byte frame, with the payload at indexes 4 to 13 and the length slots at 14 and 15.
		byte[] x = new byte[7 + info.length];
		x[0] = 0x7D;
		x[1] = 0x1D;
		x[2] = 0x03;
		x[3] = 0x00;
		System.arraycopy(info, 0, x, 4, info.length);

		// The trailer holds the frame's own total length, low byte then high byte (17 gives 0x11,
		// 0x00), followed by a zero byte.
		x[x.length - 3] = (byte) x.length;
		x[x.length - 2] = (byte) (x.length >> 8);
		x[x.length - 1] = 0x00;

		return ByteArrayUtil.setCheckSum(x);
    }	
    /**
     * 发送升级文件
     * @param pack_num 文件id
     * @param upgradeData 升级文件
     * @return
     */
    public static byte[] getUpgradePublishData(int pack_num,byte[] upgradeData){
    	// Eight header bytes (command, sub byte 0x01, a 4-byte packet number), the chunk and the
    	// 3-byte trailer give 11 plus the chunk length; a 1024-byte chunk yields 1035.
    	byte[] x = new byte[10+upgradeData.length+1];
		x[0] = 0x7D;
		x[1] = 0x1D;
		x[2] = 0x03;
		x[3] = (byte) 0x01;
        // The packet number is written little-endian across indexes 4 to 7, so 258 becomes 02 01
        // 00 00.
        x[4] = (byte) pack_num;
        x[5] = (byte) (pack_num >> 8);
        x[6] = (byte) (pack_num >> 16);
        x[7] = (byte) (pack_num >> 24);

		System.arraycopy(upgradeData, 0, x, 8, upgradeData.length);

		// The chunk ends just before this slot; 1035 is stored as 0x0B, 0x04, and only the low 16
		// bits of the length fit in the two slots.
		x[x.length - 3] = (byte) x.length;
		x[x.length - 2] = (byte) (x.length >> 8);
		x[x.length - 1] = 0x00;

		return ByteArrayUtil.setCheckSum(x);
    }	
    
    /**
     * 获取指定编号节目文件的信息
     * @param id 视频文件id号
     * @return
     */
    public static byte[] getVideoInfo(int id){
		// The id takes two bytes at indexes 3 and 4, low first; 300 gives 0x2C, 0x01, and bits
		// above 16 are dropped.
		byte[] x = new byte[] { 0x7D, 0x01, 0x02, (byte) id, (byte) (id >> 8), 0x08, 0x00, 0x00 };
		return ByteArrayUtil.setCheckSum(x);
	}
    /**
     * XML文件分段发送文件信息 
     * @param videoSize 发送文件的长度
     * @param name 发送文件的名称
     * @return
     */
    public static byte[] getContinuePublishXML(long videoSize,String name){
    	// Same "size?name" layout as getUpgradePublishInfo, but under command byte 0x2C, which
    	// getGroupProjectXML and getGroupPublishOver also use.
    	String info_s = videoSize + "?" + name;
		byte[] info = null;
		try {
			info = info_s.getBytes("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] x = new byte[7 + info.length];
		x[0] = 0x7D;
		x[1] = 0x2C;
		x[2] = 0x03;
		x[3] = 0x00;

		System.arraycopy(info, 0, x, 4, info.length);

		x[x.length - 3] = (byte) x.length;
		x[x.length - 2] = (byte) (x.length >> 8);
		x[x.length - 1] = 0x00;
		return ByteArrayUtil.setCheckSum(x);
	}
    /**
     * XML文件发送文件信息支持xml和影片循环播放
     * @param videoSize 文件大小
     * @param name 文件名
     * @return
     */
    public static byte[] getVideoPublishInfo(long videoSize,String name){
    	// Same layout again under command byte 0x1E, matching getVideoPublishData and
    	// getVideoPublishOver.
    	String info_s = videoSize + "?" + name;
		byte[] info = null;
		try {
			info = info_s.getBytes("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] x = new byte[7 + info.length];
		x[0] = 0x7D;
		x[1] = 0x1E;
		x[2] = 0x03;
		x[3] = 0x00;

		System.arraycopy(info, 0, x, 4, info.length);

		x[x.length - 3] = (byte) x.length;
		x[x.length - 2] = (byte) (x.length >> 8);
		x[x.length - 1] = 0x00;
		return ByteArrayUtil.setCheckSum(x);
	}
	/**
	 * Xml或影片循环播放列表发送文件
	 * @param pack_num 文件id
     * @param videoData 文件数据
     * @return
	 */
    public static byte[] getVideoPublishData(int pack_num,byte[] videoData){
    	// The layout matches getUpgradePublishData byte for byte except the command byte at index
    	// 1.
    	byte[] x = new byte[10+videoData.length+1];
		x[0] = 0x7D;
		x[1] = 0x1E;
		x[2] = 0x03;
		x[3] = (byte) 0x01;
        x[4] = (byte) pack_num;
        x[5] = (byte) (pack_num >> 8);
        x[6] = (byte) (pack_num >> 16);
        x[7] = (byte) (pack_num >> 24);

		System.arraycopy(videoData, 0, x, 8, videoData.length);

		x[x.length - 3] = (byte) x.length;
		x[x.length - 2] = (byte) (x.length >> 8);
		x[x.length - 1] = 0x00;

		return ByteArrayUtil.setCheckSum(x);
    }	  
    /**
	 * 分段XML分组播放列表发送文件
	 * @param pack_num
     * @param videoData
     * @return
	 */
    public static byte[] getGroupProjectXML(int pack_num,byte[] videoData){
    	// Chunk frame under command byte 0x2C, matching the info frame from getContinuePublishXML.
    	byte[] x = new byte[10+videoData.length+1];
		x[0] = 0x7D;
		x[1] = 0x2C;
		x[2] = 0x03;
		x[3] = (byte) 0x01;
        x[4] = (byte) pack_num;
        x[5] = (byte) (pack_num >> 8);
        x[6] = (byte) (pack_num >> 16);
        x[7] = (byte) (pack_num >> 24);

		System.arraycopy(videoData, 0, x, 8, videoData.length);

		x[x.length - 3] = (byte) x.length;
		x[x.length - 2] = (byte) (x.length >> 8);
		x[x.length - 1] = 0x00;

		return ByteArrayUtil.setCheckSum(x);
    }
    /**
     * 发送图片文件信息
     * @param imageSize 图片文件的大小
     * @param name 图片文件的名称
     * @return
     */
    public static byte[] getImagePublishInfo(long imageSize,String name){
    	// Image info frames use command byte 0x1D like getUpgradePublishInfo, so both produce
    	// equal bytes for equal size and name.
    	String info_s = imageSize + "?" + name;
		byte[] info = null;
		try {
			info = info_s.getBytes("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] x = new byte[7 + info.length];
		x[0] = 0x7D;
		x[1] = 0x1D;
		x[2] = 0x03;
		x[3] = 0x00;

		System.arraycopy(info, 0, x, 4, info.length);

		x[x.length - 3] = (byte) x.length;
		x[x.length - 2] = (byte) (x.length >> 8);
		x[x.length - 1] = 0x00;
		return ByteArrayUtil.setCheckSum(x);
    }
    /**
     * 发送图片文件
     * @param pack_num
     * @param imageData
     * @return
     */
    public static byte[] getImagePublishData(int pack_num,byte[] imageData){
    	// For the same arguments the result equals getUpgradePublishData's, since both use command
    	// byte 0x1D.
    	byte[] x = new byte[10+imageData.length+1];
    	x[0] = 0x7D;
    	x[1] = 0x1D;
    	x[2] = 0x03;
    	x[3] = (byte) 0x01;
		x[4] = (byte) pack_num;
		x[5] = (byte) (pack_num >> 8);
		x[6] = (byte) (pack_num >> 16);
		x[7] = (byte) (pack_num>> 24);
		
		System.arraycopy(imageData, 0, x, 8, imageData.length);
		x[x.length-3]=(byte) x.length;
		x[x.length-2]=(byte) (x.length >> 8);
		x[x.length-1]=0x00;
		return ByteArrayUtil.setCheckSum(x);
    }
    /**
     * 发送图片文件清除列表
     */
    public static byte[] getImagePublishClear(){
    	// Fixed seven-byte frame; getUpgradeClear builds exactly the same bytes.
    	byte[] x=new byte[]{0x7D, 0x1C, 0x03, 0x04,0x07,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 获取屏幕亮屏命令
     * @return
     */
    public static byte[] getScreenPublishReset(){
    	byte[] x=new byte[]{0x7D, (byte) 0xD1, 0x00, 0x06,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 获取控制器热启动命令
     * @return
     */
    public static byte[] getScreenPublishRestart(){
    	byte[] x=new byte[]{0x7D, 0x20, 0x00, 0x06,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 发卡命令
     * @return
     */
    public static byte[] getSendCardSetOrder(){
    	// This frame and the other two starting 0xAA 0x55 use a different header from the 0x7D
    	// frames, yet still go through setCheckSum.
    	byte[] x=new byte[]{(byte) 0xAA,0x55,0x02,0x02,0x01,0x01,0x08,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 获取屏幕时间
     * @return
     */
    public static byte[] getScreanSetOrder(){
    	byte[] x=new byte[]{(byte) 0xAA,0x55,0x03,0x01,0x01,0x01,0x08,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 获取开卡或熄灭命令
     * @param socket
     * @return
     */
    public static byte[] getTestOrder(byte socket){
    	// The caller supplies the command byte, so one builder covers any command that fits this
    	// six-byte layout.
    	byte[] x=new byte[]{0x7D, socket, 0x00, 0x06,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 获取清除屏幕命令
     * @return
     */
    public static byte[] getScreenPublishClose(){
    	byte[] x=new byte[]{0x7D, 0x16, 0x00,0x06,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 获取亮度命令
     * @return
     */
    public static byte[] getScreenBrightness(){
    	byte[] x=new byte[]{0x7D, 0x12, 0x00,0x06,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 设置屏幕亮度
     * data[]=19 00 00 00 00 00 00 00 00  
     * @param data
     * @return
     */
    public static byte[] setScreenBrightness(byte[] data){
    	// Positions not set here stay zero, because Java zero-fills new arrays.
    	byte[] x=new byte[13];
		x[0]=0x7D;
		x[1]=0x13;
		x[10]=0x06;
		// The data is copied from index 3 after x[10] is set, so data of 8 or more bytes replaces
		// that 0x06, and more than 10 bytes overruns the 13-byte array with
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(data, 0, x, 3, data.length);
		return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * The frame is 7D 18 00 followed by the times bytes unchanged, with no length trailer; each
     * byte is logged twice, under the tags "as" and "synchroniza".
     */
    public static  byte[] setScreenSynchronization(byte[] times){
		List<Byte> list=new ArrayList<Byte>();
		list.add((byte)0x7D);
		list.add((byte)0x18);
		list.add((byte)0x00);
		for (int i = 0; i < times.length; i++) {   
			list.add(times[i]);   
		}
		// The boxed list is copied back into a primitive array because setCheckSum is called with
		// a byte[].
		byte[] x=new byte[list.size()];  
		for(int i = 0; i < list.size(); i++) {   
			x[i]=list.get(i);
			Log.d("as", "list="+list.get(i));
		}
		for(int i=0;i<x.length;i++){
			Log.d("synchroniza", "data="+x[i]);
		}
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 发送XMl文件清除列表
     * @return
     */
    public static byte[] getXMLPublishClear(){
    	byte[] x=new byte[]{0x7D, 0x2D, 0x03, 0x04,0x07,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 发送更新程序命令
     * @return
     */
    public static byte[] getUpgradeClear(){
    	// Produces the same seven bytes as getImagePublishClear.
    	byte[] x=new byte[]{0x7D, 0x1C, 0x03, 0x04,0x07,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 获取黑屏命令
     * @return
     */
    public static byte[] getBlackScreenOrder(){
    	byte[] x=new byte[]{0x7D, 0x23, 0x03, 0x04,0x07,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 获取打开屏幕命令
     * @return
     */
    public static byte[] getBirghtScreenOrder(){
    	byte[] x=new byte[]{0x7D, 0x24, 0x03, 0x04,0x07,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 获取时间预约命令
     * @return
     */
    public static byte[] getScreenTime(){
    	byte[] x=new byte[]{0x7D, 0x25, 0x03, 0x04,0x07,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 设置亮屏时间段命令
     * data[]=00 00 00 00 00 00  
     * @param data
     * @return
     */
    public static byte[] setScreenTime( byte[] data){
    	// Reads exactly data[0] to data[5]: a shorter array throws ArrayIndexOutOfBoundsException,
    	// extra bytes are ignored, and no trailer follows.
    	byte[] x=new byte[]{0x7D, 0x26,data[0], data[1],data[2],data[3],data[4],data[5]};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 设置时间段
     * @return
     */
    public static byte[] setBookTimeBlackScreen(){
    	byte[] x=new byte[]{0x7D, 0x27, 0x03, 0x04,0x07,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 获取文件结束命令
     * @param socket
     * @return
     */
    public static byte[] getImagePublishOver(byte socket){
    	// The second byte comes from the shared socketes field rather than a parameter, while
    	// socket fills index 3.
    	byte[] x=new byte[]{0x7D, socketes, 0x03, socket,0x07,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 获得检测卡命令
     * @return
     */
    public static byte[] setSendCardOrder(){
    	byte[] x=new byte[]{ (byte) 0xAA, 0x55, 0x01, 0x02,(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 获取亮屏或者开机命令
     * @param socket
     * @return
     */
    public static byte[] getStartOrder(byte socket){
    	// Unlike getTestOrder, index 2 is 0x03 and index 3 is 0x07, and the frame has six bytes.
    	byte[] x=new byte[]{0x7D, socket, 0x03, 0x07,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
   
    /**
     * 发送分组播放列表发送文件发送完成标志
     * @param socket
     * @return
     */
    public static byte[] getGroupPublishOver(byte socket){
    	// For the same socket this yields the same bytes as getGroupFilePublishOver.
    	byte[] x=new byte[]{0x7D, 0x2C, 0x03, socket,0x07,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 发送循环播放列表发送文件发送完成标志
     * @param socket
     * @return
     */
    public static byte[] getGroupPublishOver1(byte socket){
    	// Uses command byte 0x1D, the byte of the image and upgrade frames.
    	byte[] x=new byte[]{0x7D, 0x1D, 0x03, socket,0x07,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 发送xml或影片来发送列表发送文件发送完成标志
     * @param socket
     * @return
     */
    public static byte[] getVideoPublishOver(byte socket){
    	byte[] x=new byte[]{0x7D, 0x1E, 0x03, socket,0x07,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 分组播放，文件列表的发送文件结束命令
     * @param socket
     * @return
     */
    public static byte[] getGroupFilePublishOver(byte socket){
    	byte[] x=new byte[]{0x7D, 0x2C, 0x03, socket,0x07,0x00,0x00};
    	return ByteArrayUtil.setCheckSum(x);
    }
    
    /**
     * 删除控制器本地视频
     * 7d 03 00 05 00 4d block1.mp4  15 00 00
     * @param num 视频id
     * @param delete_file_name 删除的文件名称
     * @return
     */
    public static byte[] getVideoDelete(byte num,String delete_file_name){
    	// Stays null if building fails, and the method then returns that null.
    	byte[] x = null;
		try {
			byte[] info = delete_file_name.getBytes("utf-8");
			// Three header bytes, the name, and three trailer bytes; "block1.mp4" (10 bytes) gives
			// a 16-byte frame with the length 0x10 at index 13.
			x = new byte[6+info.length];
			x[0]=0x7D;
			x[1]=0x03;
			x[2]=num;
			System.arraycopy(info, 0, x, 3, info.length);
			x[x.length-3]=(byte) x.length;
			x[x.length-2]=(byte) (x.length >> 8);
			x[x.length-1]=0x00;
			return ByteArrayUtil.setCheckSum(x);
		} catch (Exception e) {
			e.printStackTrace();
			x = null;
		}		
		return x;	
    }
    
    /**
     * 设置控制器播发时段(例如 00:00:00~23:59:59)
     * @param str 时间点"序号?时:分:秒?时:分:秒"
     * @return
     */
    public static byte[] getSectionplay(byte socket,int sequence,String time_point1,String time_point2,String time_point3){
    	// For example, sequence 1 with "00:00:00", "12:00:00" and "23:59:59" yields a 28-byte
    	// string and a 34-byte frame, with 0x22 at index 31.
    	String time_point=sequence+"?"+time_point1+"?"+time_point2+"?"+time_point3;
    	byte[] info=null;
		try {
			info = time_point.getBytes("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		byte[] x = new byte[6+info.length];
    	x[0]=0x7D;
    	x[1]=0x04;
    	x[2]=socket;
    	System.arraycopy(info, 0, x, 3, info.length);
    	x[x.length-3]=(byte) x.length;
    	x[x.length-2]=(byte) (x.length >> 8);
    	x[x.length-1]=0x00;
    	return ByteArrayUtil.setCheckSum(x); 	 	
    }
    
    /**
     * 设定播放时间段
     * @param str 时间点"序号?时:分:秒?时:分:秒"
     * @return
     */
    public static byte[] getTimeplay(byte socket,int sequence,String time_point1,String time_point2){
    	// Two time points instead of three, under command byte 0x05; otherwise laid out like
    	// getSectionplay.
    	String time_point=sequence+"?"+time_point1+"?"+time_point2;
    	byte[] info=null;
		try {
			info = time_point.getBytes("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		byte[] x = new byte[6+info.length];
    	x[0]=0x7D;
    	x[1]=0x05;
    	x[2]=socket;
    	System.arraycopy(info, 0, x, 3, info.length);
    	x[x.length-3]=(byte) x.length;
    	x[x.length-2]=(byte) (x.length >> 8);
    	x[x.length-1]=0x00;
    	return ByteArrayUtil.setCheckSum(x); 	
    }
    
    /**
    * 设置播放窗口位置和大小
     * @return
    */
	public static byte[] getPlayPositionSelf(byte socket,int x_left,int y_left){
		// Each coordinate takes two bytes, low first, so x_left 1920 becomes 0x80, 0x07; higher
		// bits are dropped.
		byte[] x=new byte[]{0x7D, 0x10, socket,(byte) (x_left), (byte) (x_left >> 8),(byte) (y_left), (byte) (y_left >> 8),0x0A,0x00,0x00};
		return ByteArrayUtil.setCheckSum(x);
	}
	
    /**
    * 设置播放窗口自动填充全屏
     * @return
    */
	public static byte[] getPlaySizeAllscreen(byte socket){
		byte[] x=new byte[]{0x7D, 0x11, socket,0x06,0x00,0x00};
		return ByteArrayUtil.setCheckSum(x);
	}
	
    /**
    * 设置播放窗口为原始分辨率
     * @return
    */
	public static byte[] getPlaySizeOriginal(byte socket){
		byte[] x=new byte[]{0x7D, 0x12, socket,0x06,0x00,0x00};
		return ByteArrayUtil.setCheckSum(x);
	}
	
    /**
    * 设置播放窗口高度和宽度
     * @return
    */
	public static byte[] getPlaySizeSelf(byte socket,int width,int height){
		// Width and height use the same little-endian pairs as getPlayPositionSelf, under command
		// byte 0x13.
		byte[] x=new byte[]{0x7D, 0x13, socket,(byte) (width), (byte) (width >> 8),(byte) (height), (byte) (height >> 8),0x0A,0x00,0x00};
		return ByteArrayUtil.setCheckSum(x);
	}
	
    /**
     * 设置窗口坐标/分辨率
     * return
     * x=7D 14 02 20 00 20 00 21 00 18 00 01 00
     * 设置/获取窗口当前坐标/分辨率，x-left，y-left取值范围为(0 至 20 00),width,height取值范围为(0至21 00),前端视频窗口索引值从（01 至 18 00）
     * @return
    */
	public static byte[] getResolution(){
		byte[] x=new byte[]{0x7D, 0x14,0x02,0x06,0x00,0x00};
		return ByteArrayUtil.setCheckSum(x);
	}
	
    /**
     * 开机动态字幕
     * @return
     */					   
	public static byte[] getTxtPlay(byte order){
		//7d 20 00 06
		byte[] x=new byte[]{0x7D, 0x20,order,0x06,0x00,0x00};
		return ByteArrayUtil.setCheckSum(x);
	}

	/**
	 * 暂停动态字幕
	 * @return
	 */
	public static byte[] getTxtPause(byte order){
		//7d 21 00 06
		byte[] x=new byte[]{0x7D, 0x21,order,0x06,0x00,0x00};
		return ByteArrayUtil.setCheckSum(x);
	}

	/**
	 * 继续动态字幕
	 * @return
	 */
	public static byte[] getTxtRestart(byte order){
		//7d 22 00 06
		byte[] x=new byte[]{0x7D, 0x22,order,0x06,0x00,0x00};
		return ByteArrayUtil.setCheckSum(x);
	}

	/**
	 * 停止动态字幕 
	 * @return
	 */
	public static byte[] getTxtStop(byte order){
		//7d 23 00 06
		byte[] x=new byte[]{0x7D, 0x23,order,0x06,0x00,0x00};
		return ByteArrayUtil.setCheckSum(x);
	}
    
    /**
     * 清空动态字幕
     * @return
     */
	public static byte[] getTxtClear(byte order)
	{
		//7d 24 00 06
		byte[] x=new byte[]{0x7D, 0x24,order,0x06,0x00,0x00};
		return ByteArrayUtil.setCheckSum(x);
	}
    
	/**
	 * 设置动态字幕速度
	 * @param order
	 * @return
	 */
	public static byte[] getTxtSpeedSet(byte order,int speed)
	{
		//7d 25 00 01 07 
		byte[] x=new byte[]{0x7D, 0x25,order,(byte) speed,0x07,0x00,0x00};
		// The int speed was cast to a byte above, keeping only its low 8 bits; 300 becomes 0x2C.
		return ByteArrayUtil.setCheckSum(x);
	}
	
	/**
	 * 设置动态字幕大小
	 * @param order
	 * @return
	 */
	public static byte[] getTxtSizeSet(byte order,int size)
	{
		//7d 26 00 01 07 
		byte[] x=new byte[]{0x7D, 0x26,order,(byte) size,0x07,0x00,0x00};
		return ByteArrayUtil.setCheckSum(x);
	}
	
	/**
	 * 设置发送动态字幕内容
	 * @param content
	 * @return
	 */
	public static byte[] getTxtContent(byte order,String content){
		
		byte[] info = null;
 		
		try {
			info = content.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Same three-byte header and trailer as getVideoDelete, with the UTF-8 text starting at
		// index 3.
		byte[] x = new byte[6+info.length];
		x[0] = 0x7D;
		x[1] = 0x27;
		x[2] = order;

		System.arraycopy(info, 0, x, 3, info.length);

		x[x.length - 3] = (byte) x.length;
		x[x.length - 2] = (byte) (x.length >> 8);
		x[x.length - 1] = 0x00;
		return ByteArrayUtil.setCheckSum(x);
	}
	
	/**
	 * Packs three UTF-8 strings, each preceded by its byte length as two bytes, low first. The
	 * start text begins at index 5, the end text at 7 plus the start length, and the content at 9
	 * plus both earlier lengths, followed by the trailer; a null string throws
	 * NullPointerException, since the catch covers only UnsupportedEncodingException.
	 */
	public static byte[] getTxtTimeContent(byte order,String start,String end,String content){
		
		byte[] info1 = null;
		byte[] info2 = null;
		byte[] info3 = null;
 		
		try {
			info1 = start.getBytes("utf-8");
			info2 = end.getBytes("utf-8");
			info3 = content.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The total is 12 plus the three lengths; "08:00", "18:00" and "Hi" give 24 bytes, with
		// length pairs at 3, 10 and 17, text at 5, 12 and 19, and 24 stored at index 21.
		byte[] x = new byte[12 + info1.length + info2.length+info3.length];
		x[0] = 0x7D;
		x[1] = 0x28;
		x[2] = order;
		x[3] = (byte) info1.length;
		x[4] = (byte) (info1.length >> 8);
		System.arraycopy(info1, 0, x, 5, info1.length);
		x[5+info1.length] = (byte) info2.length;
		x[6+info1.length] = (byte) (info2.length >> 8);
		// 5 + info1.length + 2 is the same index as 7 + info1.length, just after the second length
		// pair.
		System.arraycopy(info2, 0, x, 5+info1.length+2, info2.length);
		x[7+info1.length+info2.length] = (byte) info3.length;
		x[8+info1.length+info2.length] = (byte) (info3.length >> 8);
		System.arraycopy(info3, 0, x, 7+info1.length+2+info2.length, info3.length);
		x[x.length - 3] = (byte) x.length;
		x[x.length - 2] = (byte) (x.length >> 8);
		x[x.length - 1] = 0x00;
		return ByteArrayUtil.setCheckSum(x);
	}
	
	/**
	 * 设置播放列表名称
	 * @param order
	 * @param content
	 * @return
	 */
	public static byte[] getPlaynameSet(byte order,String content){		
		byte[] info = null;	 		
		try {
			info = content.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] x = new byte[6+info.length];
		x[0] = 0x7D;
		x[1] = 0x30;
		x[2] = order;
		System.arraycopy(info, 0, x, 3, info.length);
		x[x.length - 3] = (byte) x.length;
		x[x.length - 2] = (byte) (x.length >> 8);
		x[x.length - 1] = 0x00;
		return ByteArrayUtil.setCheckSum(x);
	}
	
	/**
	 * 获取播放列表名称
	 * @return
	 */
	public static byte[] getPlaynameGet(){		
		// Bytes 4 and 5 stay zero from array creation before the array reaches setCheckSum.
		byte[] x = new byte[6];
		x[0] = 0x7D;
		x[1] = 0x31;
		x[2] = 0x02;
		x[3] = 0x06;
		return ByteArrayUtil.setCheckSum(x);
	}
	
	/**
	 * 清空播放列表名称
	 * @param order
	 * @return
	 */
	public static byte[] getResetList(byte order){		
		byte[] x = new byte[6];
		x[0] = 0x7D;
		x[1] = 0x1C;
		x[2] = order;
		x[3] = 0x06;
		return ByteArrayUtil.setCheckSum(x);
	}
	
	/**
	 * 播放上一首
	 * @param order
	 * @return
	 */
	public static byte[] getPlayPrevious(byte order){		
		byte[] x = new byte[6];
		x[0] = 0x7D;
		x[1] = 0x32;
		x[2] = order;
		x[3] = 0x06;
		return ByteArrayUtil.setCheckSum(x);
	}
	
	/**
	 * 播放下一首
	 * @param order
	 * @return
	 */
	public static byte[] getPlayNext(byte order){		
		byte[] x = new byte[6];
		x[0] = 0x7D;
		x[1] = 0x33;
		x[2] = order;
		x[3] = 0x06;
		return ByteArrayUtil.setCheckSum(x);
	}
	
	/**
	 * on
	 * @param order
	 * @return
	 */
	public static byte[] getPlayOn(byte order){		
		byte[] x = new byte[6];
		x[0] = 0x7D;
		x[1] = 0x34;
		x[2] = order;
		x[3] = 0x06;
		return ByteArrayUtil.setCheckSum(x);
	}
	
	/**
	 * 播放暂停
	 * @param order
	 * @return
	 */
	public static byte[] getPlayPause(byte order){		
		byte[] x = new byte[6];
		x[0] = 0x7D;
		x[1] = 0x35;
		x[2] = order;
		x[3] = 0x06;
		return ByteArrayUtil.setCheckSum(x);
	}
	
	/**
	 * 播放停止
	 * @param order
	 * @return
	 */
	public static byte[] getPlayStop(byte order){		
		byte[] x = new byte[6];
		x[0] = 0x7D;
		x[1] = 0x36;
		x[2] = order;
		x[3] = 0x06;
		return ByteArrayUtil.setCheckSum(x);
	}
	
	/**
	 * 升级软件（不计算校验和）
	 * @param socket
	 * @return
	 */
	public static byte[] getUpdateOrder(byte socket){		
		// Returned without going through setCheckSum, unlike the other builders; indexes 5 and 6
		// stay zero.
		byte[] x = new byte[7];
		x[0] = 0x7D;
		x[1] = socket;
		x[2] = 0x03;
		x[3] = 0x07;
		x[4] = 0x07;
		return x;
	}

}
