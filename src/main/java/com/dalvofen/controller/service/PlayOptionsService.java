/*
 * Runs a request-reply protocol with a playback device. Each public command method builds a packet
 * with GetPlayCmdService, writes it with sendPac on the given PlayIOThread, then reads a reply
 * with getRecvPac and judges it. In a reply, byte 1 is read as the command number and byte 2 as a
 * status, where 0 means success. checkedPacket also applies ByteArrayUtil.validPacket,
 * checkedPacket3 does not, and several commands accept any non-null reply. The parse methods
 * decode reply payloads (little-endian counts and '?'-separated UTF-8 text) into VideoInfo or
 * ConnectionInfo. The brightness methods set the static FragmentScreenOp.isflag.
 */
package com.dalvofen.controller.service;

import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.VideoInfo;
import com.dalvofen.controller.fragment.FragmentScreenOp;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.ByteArrayUtil;
import com.dalvofen.controller.util.Logger;

import java.util.Vector;

/**
 * Every member is static, and the class keeps no state of its own besides TAG.
 */
public class PlayOptionsService 
{
	private static final String TAG = "PlayOptionsService";
	
	/**
	 * Returns null for a null packet; otherwise it decodes, as UTF-8, whatever
	 * ByteArrayUtil.getValidByte keeps of the packet.
	 */
	public static String parseVersion(byte cmd[])throws Exception
	{
		if(cmd == null)
			return null;
		cmd = ByteArrayUtil.getValidByte(cmd);
		
		return new String(cmd,"utf-8");
	}
	
	public static int parseVideoSum(byte cmd[])throws Exception
	{
		// Stays 0 when cmd is null, so a missing packet reads the same as a count of zero;
		// getVideoSum reports failure as -1 instead.
		int sum = 0;
		
		if(cmd != null)
		{
	    	// The count is the first two bytes of what getValidByte returns: 0x2C and 0x01 give
	    	// 0x2C | 0x01 << 8 = 300. Masking with 0xff keeps negative bytes from sign-extending,
	    	// and fewer than two bytes throws ArrayIndexOutOfBoundsException.
	    	cmd = ByteArrayUtil.getValidByte(cmd);
	    	// 低字节在前
			sum = (cmd[0] & 0x000000ff) | ((cmd[1] & 0x000000ff) << 8);
		}//if
			
	    return sum;
	}
	/**
	 * 解析视频信息包
	 * @param cmd
	 * @return
	 * @throws Exception
	 */
	public static VideoInfo parseVideoInfo(byte cmd[])throws Exception
	{
		// Stays null only when cmd is null; a malformed packet throws rather than returning null.
		VideoInfo videoInfo = null;
		
		if(cmd != null)
		{
			videoInfo = new VideoInfo();
			
			cmd = ByteArrayUtil.getValidByte(cmd);
			// A two-byte little-endian number with the same layout as parseVideoSum: bytes 0x05
			// and 0x00 give 5.
			int num = (cmd[0] & 0x000000ff) | ((cmd[1] & 0x000000ff) << 8);
			videoInfo.setNum(num);
			
		    // The bytes after the two-byte number are the text payload; a packet shorter than two
		    // bytes makes this length negative and throws NegativeArraySizeException.
		    byte content[] = new byte[cmd.length - 2];
		    System.arraycopy(cmd,2,content,0,content.length);
		    
		    // Going by the setters, the text holds four '?'-separated fields,
		    // index?name?status?length, such as "3?intro.mp4?1?20480"; split takes a regex, hence
		    // the escaped '?'. Fewer than four fields throws ArrayIndexOutOfBoundsException, and a
		    // non-numeric index, status or length throws NumberFormatException.
		    String s_array[] = new String(content,"utf-8").split("\\?");
		    
		    videoInfo.setIndex(Integer.parseInt(s_array[0]));
		    videoInfo.setName(s_array[1]);
		    videoInfo.setStatus(Integer.parseInt(s_array[2]));
		    videoInfo.setLength(Long.parseLong(s_array[3]));
		}//if
		
		return videoInfo;
	}
	
	/**
	 * The payload is "resolution?limit" in UTF-8. A payload without '?' throws
	 * ArrayIndexOutOfBoundsException at back[1], after the resolution has already been stored on
	 * connectionInfo.
	 */
	public static void parsePlayResolution(ConnectionInfo connectionInfo,byte cmd[])throws Exception
	{
		if(cmd != null)
		{
			cmd = ByteArrayUtil.getValidByte(cmd);
			String playResolution = new String(cmd,"utf-8");
			String back[] = playResolution.split("\\?");
			connectionInfo.setResolution(back[0]);
			Logger.d(TAG,"playResolution:" + back[0]);
			connectionInfo.setLimitResolution(back[1]);
			
		}
	}
	
	/**
	 * Stores the whole UTF-8 payload as the player name; a null packet leaves connectionInfo
	 * untouched.
	 */
	public static void parsePlayName(ConnectionInfo connectionInfo,byte[] cmd) throws Exception{
		if (null != cmd) {
			cmd = ByteArrayUtil.getValidByte(cmd);
			String playName = new String(cmd,"utf-8");
			Logger.d(TAG, "播放器名" +playName);
			connectionInfo.setPlayName(playName);
		}
	}
	/**
	 * 获取视频总数
	 * @param playIOThread 输入输出对象
	 * @return 视频总数，失败返回-1
	 * @throws Exception
	 */
	public static int getVideoSum(PlayIOThread playIOThread)throws Exception
	{
		// -1 marks a missing, invalid or non-success reply, which keeps failure apart from a real
		// count of 0.
		int sum = -1;
		
		// The request goes out before the reply is read, and validPacket must accept the reply
		// before its header bytes are touched.
		byte sendPac[] = GetPlayCmdService.getVideoSum();
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		if(reciverData != null && ByteArrayUtil.validPacket(reciverData,reciverData.length))
		{
			// The reply must carry 0 in byte 1 and status 0 in byte 2; the whole reply is then
			// handed to parseVideoSum.
			if(reciverData[1] == (byte)0x0000  && reciverData[2] == (byte)0x0000)
		        sum = parseVideoSum(reciverData);
		    else
		    	Logger.d(TAG,"getVideoSum() failed");
		}//if
		else
			Logger.d(TAG,"getVideoSum() failed");
		
		return sum;
	}
	/**
	 * 获取视频信息
	 * @param playIOThread 输入输出对象
	 * @param index 待查询的视频索引
	 * @return 视频信息
	 * @throws Exception
	 */
	public static VideoInfo getVideoInfo(PlayIOThread playIOThread,int index)throws Exception
	{
		// Returned as null when no reply arrives, validPacket rejects it, or the header check
		// fails.
		VideoInfo videoInfo = null;
		
		byte sendPac[] = GetPlayCmdService.getVideoInfo(index);
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		if(reciverData != null && ByteArrayUtil.validPacket(reciverData,reciverData.length))
		{
			// Expects 1 in byte 1 and status 0 in byte 2 before the payload is parsed.
			if(reciverData[1] == (byte)0x0001  && reciverData[2] == (byte)0x0000)
			{
				Logger.d(TAG,"getVideoInfo(" + index + ") sucess");
				videoInfo = parseVideoInfo(reciverData);
			}
			else
				Logger.d(TAG,"getVideoInfo(" + index + ") failed");
		}//if
		else
			Logger.d(TAG,"getVideoInfo(" + index + ") failed");
		
		return videoInfo;
	}

	/**
	 * 清除图片发布缓冲区
	 * @param playIOThread 输入输出对象
	 * @return 执行结果
	 * @throws Exception
	 */
	public static boolean getImagePublishClear(PlayIOThread playIOThread)throws Exception
	{
		boolean checkedPacket = false;
		
		byte sendPac[] = GetPlayCmdService.getImagePublishClear();
		playIOThread.sendPac(sendPac);
		Logger.d(TAG, "playIOThread.sendPac(sendPac)");
		byte reciverData[] = playIOThread.getRecvPac();
		Logger.d(TAG, "jdoe getImagePublishClear reciverData =" + reciverData);
		if(reciverData != null)
		{
			// Unlike the other clear commands, this reply goes through checkedPacket3, so
			// validPacket is not applied here.
			checkedPacket = checkedPacket3(reciverData, sendPac[1]);
			Logger.d(TAG, "jdoe getImagePublishClear checkedPacket =  false");
		}
		else
			Logger.d(TAG,"没有收到重置命令返回");
		return checkedPacket;
	}
	
	public static boolean getUpgradeClear(PlayIOThread playIOThread)throws Exception
	{
		boolean checkedPacket = false;
		
		byte sendPac[] = GetPlayCmdService.getUpgradeClear();
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		// sendPac[1] is the command number of the request, which the reply must echo. A null reply
		// gives false without calling checkedPacket, which would otherwise read its length.
		if(reciverData != null )
			checkedPacket = checkedPacket(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有接收清除命令返回");
		
		return checkedPacket;
	}
	
	/**
	 * 清除XML语言发送缓冲区
	 * @param playIOThread 输入输出对象
	 * @return 执行结果
	 * @throws Exception
	 */
	public static boolean getXMLPublishClear(PlayIOThread playIOThread)throws Exception
	{
		boolean checkedPacket = false;
		
		byte sendPac[] = GetPlayCmdService.getXMLPublishClear();
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		if(reciverData != null)
			checkedPacket = checkedPacket(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有收到清除命令返回");
		
		return checkedPacket;
	}
	
	/**
	 * 发布接续XML语言文件信息给服务器
	 * @param playIOThread 输入输出对象
	 * @param videoLength 文件大小
	 * @param name 文件名
	 * @return 执行结果
	 * @throws Exception
	 */
	public static boolean getContinuePublishXML(PlayIOThread playIOThread,long videoLength,String name)throws Exception
	{
		boolean checkedPacket = false;
		
		// videoLength and name only shape the packet built by GetPlayCmdService; the result
		// depends solely on the acknowledgement's header and status.
		byte sendPac[] = GetPlayCmdService.getContinuePublishXML(videoLength,name);
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		if(reciverData != null)
			checkedPacket = checkedPacket(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有收到信息返回");
		
		return checkedPacket;
	}
	/**
	 * 发布视频信息给服务器
	 * @param playIOThread 输入输出对象
	 * @param videoLength 视频大小
	 * @param name 视频名
	 * @return 执行结果
	 * @throws Exception
	 */
	public static boolean getVideoPublishInfo(PlayIOThread playIOThread,long videoLength,String name)throws Exception
	{
		// false covers both a missing reply and a rejected one; only the log tells them apart.
		boolean checkedPacket = false;
		
		byte sendPac[] = GetPlayCmdService.getVideoPublishInfo(videoLength,name);
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		if(reciverData != null)
			checkedPacket = checkedPacket(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有接收到信息返回包");
		
		return checkedPacket;
	}
	
	/**
	 * Succeeds when the reply passes validPacket, its byte 1 equals byte 1 of the sent packet,
	 * the command number, and its byte 2, the status, is 0.
	 */
	private static boolean checkedPacket(byte[] receiverData, byte data) 
	{
		boolean checkedPacket = false;
		Logger.d(TAG, "进入此方");
		// validPacket runs first over the full length, so bytes 1 and 2 are only read from packets
		// it accepts.
		if(ByteArrayUtil.validPacket(receiverData,receiverData.length))
		{
			Logger.d(TAG, "receiverData[1] = 0x" + Integer.toHexString(receiverData[1]&0xff));
			Logger.d(TAG, "receiverData[2] = 0x" + Integer.toHexString(receiverData[2]&0xff));
			Logger.d(TAG, "data = 0x" + Integer.toHexString(data&0xff));
			// A matching command byte with status 0 is the only success. The other branches differ
			// only in the message logged, for example status 0x02 reports that the previous
			// command is still running. A mismatched command byte falls to the last else whatever
			// its status.
			if(receiverData[1] == data && receiverData[2] == 0x00)
			{
				Logger.d(TAG,"命令数据传输/执行成功");
				checkedPacket = true;
			}
			else if(receiverData[1] == data && (receiverData[2]&0xff) == 0x01)
				Logger.d(TAG, "命令数据校正异常");
			else if(receiverData[1] == data && (receiverData[2]&0xff) == 0x02)
				Logger.d(TAG, "上一个命令正在执");
			else if(receiverData[1] == data && (receiverData[2]&0xff) == 0x03)
				Logger.d(TAG, "上一个命令执行错");
			else if(receiverData[1] == data && (receiverData[2]&0xff) == 0xff)
				Logger.d(TAG, "未知错误255");
			else
				Logger.d(TAG, "未知错误");
		}//if
		else
			Logger.d(TAG,"接收到的数据包异");
		return checkedPacket;
	}
	
	/**
	 * Unlike checkedPacket, this never calls validPacket. The result depends only on whether byte
	 * 1 of the reply equals the sent command byte and byte 2, the status, is 0, so the reply
	 * needs at least 3 bytes. Being static synchronized, all callers share the class lock.
	 */
	private static synchronized boolean checkedPacket3(byte[] receiverData, byte data) 
	{
		boolean checkedPacket = false;
		Logger.d(TAG, "进入此方");
				// The later branches mask byte 2 with 0xff so that a status of 0xff compares as
				// 255 rather than the signed -1; the success test needs no mask because 0 is the
				// same either way.
				if(receiverData[1] == data && receiverData[2] == 0x00)
				{
					Logger.d(TAG,"命令数据传输/执行成功");
					checkedPacket = true;
				}
				else if(receiverData[1] == data && (receiverData[2]&0xff) == 0x01)
					Logger.d(TAG, "命令数据校正异常");
				else if(receiverData[1] == data && (receiverData[2]&0xff) == 0x02)
					Logger.d(TAG, "上一个命令正在执");
				else if(receiverData[1] == data && (receiverData[2]&0xff) == 0x03)
					Logger.d(TAG, "上一个命令执行错");
				else if(receiverData[1] == data && (receiverData[2]&0xff) == 0xff)
					Logger.d(TAG, "未知错误255");
				else
					Logger.d(TAG, "未知错误");
		return checkedPacket;
	}
	/**
	 * 校正发送的数据包和接收的数据包
	 * 接收包头为0x7e且命令号与发送的命令号一致时返回true，反之返回false
	 * @param receiverData 接收到的数据包
	 * @param data 发送出去的命令号
	 * @return true 正常
	 *         false 出现错误
	 */
	private static boolean checkedPacket2(byte[] receiverData, byte data) {
		boolean checkedPacket = false;
		if(ByteArrayUtil.validPacket(receiverData,receiverData.length))
		{
			Logger.d(TAG,"receiverData[1] = 0x" + Integer.toHexString(receiverData[1]&0xff));
			Logger.d(TAG,"receiverData[2] = 0x" + Integer.toHexString(receiverData[2]&0xff));
			Logger.d(TAG,"data = 0x" + Integer.toHexString(data&0xff));
			// Status byte 2 is only logged here, never tested, so a reply with a nonzero status
			// still passes when bytes 0 and 1 match.
			if(receiverData[0] == 0x7e && receiverData[1] == data)
			{
				Logger.d(TAG,"命令数据传输/执行成功");
				checkedPacket = true;
			}
			else
				Logger.d(TAG,"命令数据传输/执行失败");

		}//if
		else
			Logger.d(TAG,"接收到的数据包异");
		return checkedPacket;
	}
	
	public static boolean getGroupProjectXML(PlayIOThread playIOThread,int index,byte[] content)throws Exception
	{
		boolean checkedPacket = false;
		
		// index and content are packed into the request by GetPlayCmdService; checkedPacket alone
		// decides the result.
		byte sendPac[] = GetPlayCmdService.getGroupProjectXML(index,content);
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		if(reciverData != null)
			checkedPacket = checkedPacket(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有接收到分组xml协议返回");
		
		return checkedPacket;
	}
	/**
	 * 视频数据发布
	 * @param playIOThread 输入输出对象
	 * @param index 数据包编号
	 * @param content 视频数据
	 * @return 发布结果
	 * @throws Exception
	 */
	public static boolean getVideoPublishData(PlayIOThread playIOThread,int index,byte[] content)throws Exception
	{
		boolean checkedPacket = false;
		
		// Each call sends one numbered chunk and reads one reply before returning, and the result
		// covers only that chunk.
		byte sendPac[] = GetPlayCmdService.getVideoPublishData(index,content);
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		if(reciverData != null)
			checkedPacket = checkedPacket(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有接受到数据返回包");
		
		return checkedPacket;
	}
	/**
	 * 视频发布结束
	 * @param playIOThread 输入输出对象
	 * @param type 子命令号
	 * @return 发布结果
	 * @throws Exception
	 */
	public static boolean getVideoPublishOver(PlayIOThread playIOThread,byte type)throws Exception
	{
		boolean checkedPacket = false;
		
		// type goes to GetPlayCmdService as the sub-command; the reply must still echo the
		// request's command byte with status 0.
		byte sendPac[] = GetPlayCmdService.getVideoPublishOver(type);
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		if(reciverData != null)
			checkedPacket = checkedPacket(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有接收到完成命令返回包");
		
		return checkedPacket;
	}
	
	/**
	 * 分组动画文件发布结束
	 * @param playIOThread 输入输出对象
	 * @param type 子命令号
	 * @return 发布结果
	 * @throws Exception
	 */
	public static boolean getGroupFilePublishOver(PlayIOThread playIOThread,byte type)throws Exception
	{
		boolean checkedPacket = false;
		
		byte sendPac[] = GetPlayCmdService.getGroupFilePublishOver(type);
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		if(reciverData != null)
			checkedPacket = checkedPacket(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有接收到完成命令返回包");
		
		return checkedPacket;
	}
	
	/**
	 * 图片发布信息
	 * @param playIOThread 输入输出对象
	 * @param imageSize 图片大小
	 * @param name 图片名
	 * @return 发布结果
	 * @throws Exception
	 */
	public static boolean getImagePublishInfo(PlayIOThread playIOThread,long imageSize,String name)throws Exception
	{
		boolean checkedPacket = false;
		
		byte sendPac[] = GetPlayCmdService.getImagePublishInfo(imageSize,name);
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		if(reciverData != null)
			checkedPacket = checkedPacket(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有接收到信息返回包");
		
		return checkedPacket;
	}
	/**
	 * 图片发布数据
	 * @param playIOThread 输入输出对象
	 * @param index 数据包编号
	 * @param content 图片数据
	 * @return 发布结果
	 * @throws Exception
	 */
	public static boolean getImagePublishData(PlayIOThread playIOThread,int index,byte[] content)throws Exception
	{
		boolean checkedPacket = false;
		
		byte sendPac[] = GetPlayCmdService.getImagePublishData(index,content);
		Logger.d(TAG, "sendPac.length = " + sendPac.length);
		playIOThread.sendPac(sendPac);
		byte reciverData[] = playIOThread.getRecvPac();
		// The null guard keeps this log line from throwing before the null check below.
		Logger.d(TAG, "reciverData.length = " + (reciverData != null ? reciverData.length : 0));
		if(reciverData != null)
			checkedPacket = checkedPacket(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有接收到数据返回包");
		
		return checkedPacket;
	}
	/**
	 * 重置命令
	 * @param playIOThread 输入输出对象
	 * @return 发布结果
	 * @throws Exception
	 */
	public static boolean getScreenPublishReset(PlayIOThread playIOThread)throws Exception
	{
		boolean checkedPacket = false;
		byte sendPac[] = GetPlayCmdService.getScreenPublishReset();
		playIOThread.sendPac(sendPac);
		byte reciverData[] = playIOThread.getRecvPac();
		// Any non-null reply counts as success; its contents are never inspected.
		if(reciverData != null)
		{
			Logger.d(TAG, "reciverData != null");
			checkedPacket = true;
		}
		else
			Logger.e("asmith", "无法接收返回命令");
			
		
		return checkedPacket;
	}
	/**
	 * 重启命令
	 * @param playIOThread 输入输出对象
	 * @return 发布结果
	 * @throws Exception
	 */
	public static boolean getScreenPublishRestart(PlayIOThread playIOThread)throws Exception
	{
		boolean checkedPacket = false;
		
		byte sendPac[] = GetPlayCmdService.getScreenPublishRestart();
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		
		Logger.d(TAG, "reciverData=" + reciverData);
		
		// As with the reset command, success means only that some reply arrived.
		if(reciverData != null)
			checkedPacket = true;
		
		return checkedPacket;
	}
	/**
	 * 黑屏命令
	 * @param playIOThread 输入输出对象
	 * @return 发布结果
	 * @throws Exception
	 */
	public static boolean getBlackScreenOrder(PlayIOThread playIOThread)throws Exception
	{
		boolean checkedPacket = false;
		
		byte sendPac[] = GetPlayCmdService.getBlackScreenOrder();
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		Logger.d(TAG, "reciverData=" + reciverData);
		
		if(reciverData != null)
			checkedPacket = true;
		
		return checkedPacket;
	}
	/**
	 * 点亮屏幕发送命令
	 * @param playIOThread 发送对象
	 * @return 命令的结果
	 */
	public static boolean getBrightScreenOrder(PlayIOThread playIOThread)throws Exception
	{
		boolean checkedPacket = false;
		
		byte sendPac[] = GetPlayCmdService.getBirghtScreenOrder();
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		Logger.d(TAG, "reciverData=" + reciverData);

		if(reciverData != null)
			checkedPacket = true;
		
		return checkedPacket;
	}
	/**
	 * 获取屏幕时间
	 * @param playIOThread 发送对象
	 * @return 接收到的数据包
	 */
	public static byte[] getScreenTime(PlayIOThread playIOThread)throws Exception
	{
		
		// Returns the raw reply, or null when none arrives, leaving decoding to the caller.
		byte sendPac[] = GetPlayCmdService.getScreenTime();
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		Logger.d(TAG, "reciverData=" + reciverData);

		
		return reciverData;
	}
	
	/**
	 * Returns a boxed Boolean that is true whenever any reply arrives; arr is passed unchanged to
	 * GetPlayCmdService.setScreenTime.
	 */
	public static Boolean setScreenTime(PlayIOThread playIOThread, byte[] arr) throws Exception {
		boolean flag = false;
		byte sendPac[] = GetPlayCmdService.setScreenTime(arr);
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		Logger.d(TAG, "reciverData=" + reciverData);
		if (reciverData != null) 
			flag = true;
		else
			flag = false;
		return flag;
	}
	
	/**
	 * 定时黑屏命令
	 * @param playIOThread 发送对象
	 * @return 命令的结果
	 */
	public static boolean setBookTimeBlackScreen(PlayIOThread playIOThread)throws Exception
	{
		boolean checkedPacket = false;
		
		byte sendPac[] = GetPlayCmdService.setBookTimeBlackScreen();
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		Logger.d(TAG, "reciverData=" + reciverData);
		
		// The reply's contents are not checked, only its presence.
		if(reciverData != null)
			checkedPacket = true;
		
		return checkedPacket;
	}
	
	/**
	 * 关闭命令
	 * @param playIOThread 输入输出对象
	 * @return 发布结果
	 * @throws Exception
	 */
	public static boolean getScreenPublishClose(PlayIOThread playIOThread)throws Exception
	{
		boolean checkedPacket = false;

		byte sendPac[] = GetPlayCmdService.getScreenPublishClose();
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		
		if(reciverData != null)
			checkedPacket = true;
		
		return checkedPacket;
	}

	
	/**
	 * 发送测试RGB命令
	 */
	public static boolean sendTestRGBOrder(PlayIOThread playIOThread,byte[] packet)throws Exception
	{
		boolean checkedPacket = false;
		// The caller supplies the complete packet; nothing here builds or checks it, and the reply
		// only has to be non-null.
		playIOThread.sendPac(packet);
		byte reciverData[] = playIOThread.getRecvPac();
		
		if(reciverData != null)
			checkedPacket = true;
		
		return checkedPacket;
	}
	

	/**
	 * 获取屏幕的信息
	 * 颜色、亮度数据
	 * 
	 */
	public static int[] getScreenBrightness(PlayIOThread playIOThread)throws Exception
	{
		Logger.d(TAG, "进入getScreenBrightness方法");
		// Starts as six zeros, which is also what a missing or rejected reply returns, so callers
		// get zeros rather than null on failure.
		int[] returnResult = new int[6];
			
		byte sendPac[] = GetPlayCmdService.getScreenBrightness();
		playIOThread.sendPac(sendPac);
		Logger.d(TAG, "reciverData获取");
		byte reciverData[] = playIOThread.getRecvPac();
		Logger.d(TAG, "reciverData 获取完毕");
		if(reciverData != null )
		{
			Logger.d(TAG, "reciverData" + reciverData[0]);
			Logger.d(TAG, "reciverData" + reciverData[1]);
			Logger.d(TAG, "reciverData != null");
			// Bytes 3 to 10 are read only after checkedPacket3 passes, so a successful reply must
			// hold at least 11 bytes.
			if(checkedPacket3(reciverData, sendPac[1]))
			{
				// Parsing the decimal string of a number gives back that number, so each of these
				// is just the unsigned byte, 0 to 255.
				returnResult[0] = Integer.parseInt(""+((int)(reciverData[3]&0x00ff)),10);
				Logger.d(TAG, "returnResult[0]=" + returnResult[0]);
				returnResult[1] = Integer.parseInt(""+((int)(reciverData[4]&0x00ff)),10);
				Logger.d(TAG, "returnResult[1]=" + returnResult[1]);
				returnResult[2] = Integer.parseInt(""+((int)(reciverData[5]&0x00ff)),10);
				Logger.d(TAG, "returnResult[2]=" + returnResult[2]);
				
				returnResult[3] = Integer.parseInt(""+((int)(reciverData[6]&0x00ff)),10);
				// The last two values are 16-bit little-endian pairs: bytes 7 and 8 holding 0x10
				// and 0x02 give 16 + 2*256 = 528. setScreenBrightness splits them the same way.
				returnResult[4] = Integer.parseInt(""+((int)(reciverData[7]&0x00ff)),10)
								+ Integer.parseInt(""+((int)(reciverData[8]&0x00ff)),10)*256;
				returnResult[5] = Integer.parseInt(""+((int)(reciverData[9]&0x00ff)),10)
								+ Integer.parseInt(""+((int)(reciverData[10]&0x00ff)),10)*256;
				for(int i=0;i <returnResult.length;i++)
				{
					Logger.d(TAG, "returnResult=" + returnResult[i]);
				}
				
			}
			else
				Logger.e(TAG, "无法接收返回命令");
		}//if	
		else
		{
			Logger.d(TAG,"获取屏幕信息命令返回包错");
		}
		Logger.d(TAG, "返回returnResult");
		// Set on every path, failure included, once the reply has been handled.
		FragmentScreenOp.isflag = true;
		return returnResult;
	}
	
	
	public static boolean setScreenSynchronization(PlayIOThread playIOThread,int[] arr)throws Exception{
		Logger.d("synchroniza", "进入setScreenSynchronization方法");
		boolean checkedPacket = false;
		// A three-byte trailer {0x06, 0, 0}, copied to the end of the payload after the values.
		byte[] minglin = new byte[3];
		minglin[0] = 0x06;
		// One byte per element plus the trailer, so arr {1, 2} becomes {1, 2, 0x06, 0, 0}.
		byte[] bytearray = new byte[arr.length+3];
		try{
			for(int i=0; i<arr.length;i++)
			{
				// For non-negative values the hex round trip returns the element unchanged, and
				// the cast keeps its low 8 bits, so 300 becomes 44. A negative element turns into
				// eight hex digits that overflow parseInt; the catch below ends the loop and the
				// unfilled bytes stay 0.
				bytearray[i] = (byte) (Integer.parseInt(Integer.toHexString(arr[i]),16)&0xFF);
				Logger.d("synchroniza", "bytearray=" + bytearray[i]);
			}
		}catch(Exception e){
			Logger.d("synchroniza", e.toString());
		}
		// 末尾三个字节为命令标志
		System.arraycopy(minglin,0, bytearray, bytearray.length -3, minglin.length);
		byte sendPac[] = GetPlayCmdService.setScreenSynchronization(bytearray);
		playIOThread.sendPac(sendPac);
		Logger.d("synchroniza", "reciverData 获取");
		byte reciverData[] = playIOThread.getRecvPac();
		
		if(reciverData != null )
		{
			Logger.d("synchroniza", "reciverData 获取完毕=" + reciverData[1]);
			Logger.d("synchroniza", "reciverData != null=" + sendPac[1]);
				// The outcome rests only on checkedPacket3: the command echo plus status 0.
				checkedPacket = checkedPacket3(reciverData, sendPac[1]);
		}//if	
		else
		{
			Logger.d("synchroniza","获取屏幕信息命令返回包错");
		}
		return  checkedPacket;
	}
	/**
	 * arr needs at least six elements: four single bytes, then arr[4] and arr[5] as two bytes
	 * each, the layout getScreenBrightness decodes.
	 */
	public static boolean setScreenBrightness(PlayIOThread playIOThread,int[] arr)throws Exception{
		boolean checkedPacket = false;
		Logger.d(TAG, "进入getScreenBrightness方法");
		byte[] dataByte = new byte[8];
		// Each value keeps only its low 8 bits. A negative value makes the hex string overflow
		// parseInt, and that NumberFormatException leaves this method uncaught.
		dataByte[0]=(byte) (Integer.parseInt(Integer.toHexString(arr[0]),16)&0xFF);
		dataByte[1]=(byte) (Integer.parseInt(Integer.toHexString(arr[1]),16)&0xFF);
		dataByte[2]=(byte) (Integer.parseInt(Integer.toHexString(arr[2]),16)&0xFF);
		dataByte[3]=(byte) (Integer.parseInt(Integer.toHexString(arr[3]),16)&0xFF);
		// 后两个值各拆成低字节和高字节
		dataByte[4]=(byte) (Integer.parseInt(Integer.toHexString(arr[4]%256),16)&0xFF);
		// Low byte first: arr[4] = 528 gives 528 % 256 = 16 and then 528 / 256 = 2. Values of
		// 65536 or more lose their upper bits in the cast.
		dataByte[5]=(byte) (Integer.parseInt(Integer.toHexString(arr[4]/256),16)&0xFF);
		dataByte[6]=(byte) (Integer.parseInt(Integer.toHexString(arr[5]%256),16)&0xFF);
		dataByte[7]=(byte) (Integer.parseInt(Integer.toHexString(arr[5]/256),16)&0xFF);
		byte sendPac[] = GetPlayCmdService.setScreenBrightness(dataByte);
		playIOThread.sendPac(sendPac);
		Logger.d(TAG, "reciverData");
		byte reciverData[] = playIOThread.getRecvPac();
		Logger.d(TAG, "reciverData 获取完毕");
		if(reciverData != null )
		{
			Logger.d(TAG, "reciverData != null=" + reciverData[1] +"   "+ sendPac[1]);
			if(checkedPacket3(reciverData, sendPac[1]))
			{	
				checkedPacket = true;
				Logger.d(TAG, "设置屏幕亮度成功");
				// Unlike getScreenBrightness, this sets the flag only when the reply passes
				// checkedPacket3.
				FragmentScreenOp.isflag = true;
			}
			else
			{
				
				Logger.e(TAG, "设置屏幕亮度失败");
			}
		}//if	
		else
		{
			checkedPacket = false;
			Logger.d(TAG,"获取屏幕信息命令返回包错");
		}
		return checkedPacket;
	}
	
	/**
	 * 升级信息
	 */
	public static boolean getUpgradePublishInfo(PlayIOThread playIOThread,long upgradeSize,String name)throws Exception{
		boolean checkedPacket = false;
		byte sendPac[] = GetPlayCmdService.getUpgradePublishInfo(upgradeSize,name);
		playIOThread.sendPac(sendPac);
		byte reciverData[] = playIOThread.getRecvPac();
		if(reciverData != null)
			checkedPacket = checkedPacket(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有收到升级信息返回");
		
		return checkedPacket;
	}
	/**
	 * 升级数据
	 */
	public static boolean getUpgradePublishData(PlayIOThread playIOThread,int index,byte[] userdata)throws Exception{
		boolean checkedPacket = false;
		// Each call sends one numbered chunk of upgrade data and needs checkedPacket's success
		// status for that chunk alone.
		byte sendPac[] = GetPlayCmdService.getUpgradePublishData(index,userdata);
		Logger.d(TAG, "sendPac.length = " + sendPac.length);
		playIOThread.sendPac(sendPac);
		byte reciverData[] = playIOThread.getRecvPac();
		if(reciverData != null)
			checkedPacket = checkedPacket(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有收到升级数据返回");
		
		return checkedPacket;
	}
	/**
	 * 图片发布结束，不检查返回包
	 */
	public static boolean getImagePublishOver(PlayIOThread plalIOThread,byte i)throws Exception{
		// The result is true whatever getRecvPac returns, null included.
		boolean checkedPacket = true;
		byte sendpac[] = GetPlayCmdService.getImagePublishOver(i);
		plalIOThread.sendPac(sendpac);
		plalIOThread.getRecvPac();
		return checkedPacket;
	}
	/**
	 * 升级命令，不检查返回包
	 */
	public static boolean getUpdateOrder(PlayIOThread plalIOThread,byte i)throws Exception{
		boolean checkedPacket = true;
		byte sendpac[] = GetPlayCmdService.getUpdateOrder(i);
		plalIOThread.sendPac(sendpac);
		plalIOThread.getRecvPac();
		return checkedPacket;
	}
	
	/**
	 * 测试命令
	 */
	public static boolean getSendTestOrder(PlayIOThread playIOThread,byte i)throws Exception{
		boolean checkedPacket = false;
		byte sendPac[] = GetPlayCmdService.getTestOrder(i);
		playIOThread.sendPac(sendPac);
		byte reciverData[] = playIOThread.getRecvPac();
		// A missing reply returns false before byte 1 is read.
		if(reciverData == null)
			return checkedPacket;
		Logger.d(TAG, "reciverData=" + reciverData[1]);
		// Only byte 1, read unsigned, is compared with i; neither the status byte nor validPacket
		// is used.
		if((reciverData[1]&0xff) == i)
		{
			
			checkedPacket = true;
		}
		return checkedPacket;
	}
	
	/**
	 * 发布结束
	 * @param playIOThread 
	 * @param i 类型
	 * @return
	 * @throws Exception
	 */
	public static boolean getGroupPublishOver(PlayIOThread playIOThread, byte i)throws Exception{
		boolean checkedPacket = false;
		byte sendPac[] = GetPlayCmdService.getGroupPublishOver(i);
		byte sedPac1[] = GetPlayCmdService.getGroupPublishOver1(i);
		// Two packets go out, the getGroupPublishOver1 packet first, but only one reply is read,
		// and it is checked against the command byte of the second packet.
		playIOThread.sendPac(sedPac1);
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		
		if(reciverData != null)
			checkedPacket = checkedPacket3(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有接到项目完成命令返回包");
		return checkedPacket;
	}
	
	
	/**
	 * Same exchange as getGroupPublishOver, but only the getGroupPublishOver packet is sent.
	 */
	public static boolean getGroupPublishOverPlay(PlayIOThread playIOThread, byte i)throws Exception{
		boolean checkedPacket = false;
		byte sendPac[] = GetPlayCmdService.getGroupPublishOver(i);
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		
		if(reciverData != null)
			checkedPacket = checkedPacket3(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有接到项目完成命令返回包");
		return checkedPacket;
	}
	
	/**
	 * 播放命令
	 * @param playIOThread 
	 * @param i 类型
	 * @return
	 * @throws Exception
	 */
	public static boolean getStartOrder(PlayIOThread playIOThread, byte i)throws Exception{
		boolean checkedPacket = false;
		byte sendPac[] = GetPlayCmdService.getStartOrder(i);
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		if(reciverData != null)
			checkedPacket = checkedPacket3(reciverData, sendPac[1]);
		else
			Logger.d(TAG,"没有接到项目完成命令返回包");
		
		return  checkedPacket;
	}
	
	
	/**
	 * 
	 * @param playIOThread 
	 * @return 接收到的数据包
	 * @throws Exception
	 */
	public static byte[] getSendCardSetOrder(PlayIOThread playIOThread)throws Exception{
		// Returns the raw reply, or null when none arrives.
		byte sendPac[] = GetPlayCmdService.getSendCardSetOrder();
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		
		return  reciverData;
	}	
	
	/**
	 * 发送卡查询命令, returns the raw reply (bytes 2 to 10 hold the send card's settings), or null
	 */
	public static byte[] publishSendCard(PlayIOThread playIOThread, byte i)throws Exception{
		// Builds the query with getTestOrder, the same builder getSendTestOrder uses, and returns
		// whatever reply arrives unchecked.
		byte sendPac[] = GetPlayCmdService.getTestOrder(i);
		playIOThread.sendPac(sendPac);
		return playIOThread.getRecvPac();
	}
	
	public static boolean getscrensetOrder(PlayIOThread playIOThread) throws Exception{
		boolean checkedPacket = false;
		byte sendPac[] = GetPlayCmdService.getScreanSetOrder();
		playIOThread.sendPac(sendPac);
		
		byte reciverData[] = playIOThread.getRecvPac();
		
		// Logs length 0 for a missing reply instead of dereferencing null.
		Logger.e(TAG, "reciverData="+(reciverData != null ? reciverData.length : 0)+"      "+reciverData);
		if(reciverData != null){
			checkedPacket =true;
		}else{checkedPacket =false;}
		
		return  checkedPacket;
	}
	
	/**
	 * 根据IP查找连接信息
	 * @param vector
	 * @param ip
	 * @return
	 */
	public static ConnectionInfo queryConnectionInfoByIp(Vector<ConnectionInfo> vector,String ip)
	{
		// A linear scan that returns the first element whose getIp() equals ip, or null when none
		// does or the vector is empty. An element with a null IP throws NullPointerException when
		// it is reached.
		ConnectionInfo result = null;
		
		ConnectionInfo info;
		for(int i = 0;i < vector.size();i++)
		{
			info = vector.get(i);
            if(info.getIp().equals(ip))
            {
            	result = info;
            	break;
            }//if  	
		}//for
		
		return result;
		
	}

	/**
	 * 根据IP删除队对象
	 * @param vector
	 * @param ip
	 * @return
	 */
	public static boolean deleteConnectionInfoByIp(Vector<ConnectionInfo> vector,String ip)
	{
		// Only the first match is removed, and later elements with the same IP stay. The loop
		// breaks right after remove, so the index shift that removal causes never affects the
		// scan.
		boolean result = false;
		
		ConnectionInfo info;
		for(int i = 0;i < vector.size();i++)
		{
			info = vector.get(i);
            if(info.getIp().equals(ip))
            {
            	vector.remove(info);
            	result = true;
            	break;
            }//if  	
		}//for
		
		return result;
	}


}
