package com.zf.nzcmdapi;

import android.app.Application;
import android.util.Log;

import com.zf.simkey.nz3.zfBleApi1;

/**
* SimKey30 蓝牙操作类，实现蓝牙的连接和操作指令发送
**/
public class SimKeyCmd30 
{
	private final static String TAG = "SimKeyCmd";
	
	private static zfBleApi1 mBleApi; //SDK类
	
	/**
	* 初始化蓝牙设备
	*
	* @param 
	* context 系统上下文
	* @return
	* 0 成功，1 手机不支持BLE
	*/
	public int initContext(Application context)
	{
		// The API object is static, so it is built from the first context only and shared by all
		// instances.
		if (mBleApi ==null)
		{
			mBleApi = new zfBleApi1(context);	
		}
		  
		if (!mBleApi.checkBleHardwareAvailable())
		{	
			Log.e(TAG, "This Mobil Phone is not available for Ble function!");
			return 1;
        }
		return 0;
	}
	
	
	/**
	* 蓝牙连接
	*
	* @param 
	* deviceName 蓝牙名称
	* deviceHandle 保存蓝牙ID，在后续操作中需要蓝牙ID
	* @return
	* SMK_Connect 的返回值，初始化失败时返回 1
	*/
	public int openDevice(byte[] deviceName,byte[] deviceHandle)
	{
		Log.i(TAG, "openDevice begin connect");

		int ret_val=1;
		String strDeviceName =new String(deviceName);

		// initContext must run first, otherwise mBleApi is null.
		if (!mBleApi.initialize()) 
		{
	        Log.e(TAG, "zfBleApi initialize err");
	        return 1;
	    }
		Log.i(TAG, strDeviceName);
		
		ret_val=mBleApi.SMK_Connect(strDeviceName);
		if(0 == ret_val){	
			Log.i(TAG, "SMK_Connect OK");
		}
		else{			
			Log.e(TAG, "SMK_Connect Fail");
		}
		// The handle gets the name even when connecting fails, so it must be at least
		// deviceName.length long. Later calls drop its zero bytes to read the name back.
		System.arraycopy(deviceName, 0, deviceHandle, 0, deviceName.length);

		Log.i(TAG, "openDevice end");
		
		return ret_val;
	}
	
	/**
	* 蓝牙断开连接
	*
	* @param 
	* deviceHandle 连接时候操作的蓝牙ID
	* @return
	* SMK_Disconnect 的返回值
	*/	
	public int closeDevice(byte[] deviceHandle)
	{
		Log.i(TAG, "closeDevice begin");
		
		int ret_val=1;
		String strDeviceName =new String(deviceHandle).replace("\0", "");
		ret_val=mBleApi.SMK_Disconnect(strDeviceName);
		if(0 == ret_val){
			Log.i(TAG, "SMK_DisConnect OK");
		}
		else{			
			Log.e(TAG, "SMK_DisConnect Fail");
		}
		
		Log.i(TAG, "closeDevice");
		
		return ret_val;
	}
	
	/**
	* 蓝牙指令发送
	*
	* @param 
	* 	deviceHandle 蓝牙ID
	* 	inBuf 发送的指令数组
	* 	inLen 发送的指令数组的长度
	* 	outBuf 返回的指令数组
	* 	outLen 返回的指令数组的长度
	* @return
	* 响应状态字（如 0x9000），或 SMK_CommandApi 的错误码
	* 
	*/
	public int simkeyCommandApi(byte[] deviceHandle,byte[] inBuf, int inLen, byte[] outBuf, int[] outLen)
	{
		Log.i(TAG, "simkeyCommandApi begin");
		
		int ret = 1;
		byte response[] = new byte[outLen[0]+16];
		int responseLen[] = new int[2];

		String strDeviceName =new String(deviceHandle).replace("\0", "");
		Log.i(TAG, "device name: "+ strDeviceName);
		// Asks for outLen[0]+4 bytes, which fits the outLen[0]+16 buffer. For example, a capacity
		// of 256 gives a 272-byte buffer and a 260-byte request.
		responseLen[0] = outLen[0]+2+2; /*响应报文实际长度*/		
		ret = mBleApi.SMK_CommandApi(strDeviceName,inBuf,inLen,response,responseLen);
		Log.i(TAG, "ret = "+ ret);

		String strData = mBleApi.bytesToHexString(response, responseLen[0]);
		
		Log.i(TAG, "responseLen[0] : "+ responseLen[0]);
		Log.i(TAG, "response  "+strData);
		if(0 == ret)
		{
			// 响应最后两个字节为状态字
			ret = (response[responseLen[0] - 2]&0xFF) << 8 | (response[responseLen[0] - 1] &0xFF);
			if (ret != 0x9000) 
			{
				Log.e(TAG, "commandapi");
				Log.e(TAG, "ret = " + ret);
		
				// With a 0x61xx status, the data before the status word is still copied and the
				// status is returned.
				if (0x61 == ((ret >> 8) & 0xFF)) 
				{
					outLen[0] = responseLen[0] - 2;

					if (responseLen[0] > 2)
					{
						System.arraycopy(response,0,outBuf,0,responseLen[0] - 2);
					}
				}
			} 
			else 
			{
				if (responseLen[0] > 2) 
				{
					System.arraycopy(response,0,outBuf,0,responseLen[0] - 2);

					outLen[0] = responseLen[0] - 2;
				} 
				else if (2 == responseLen[0]) 
				{
					outLen[0] = 0;
				}
			}	
		} 
		else 
		{
			Log.i(TAG, "SMK_CommandApi");
			Log.i(TAG, "ret = "+ ret);
		}
		// A zero result becomes 1, so success shows as the status word (for example 0x9000) and
		// never as 0.
		if(0 == ret)
		{
			ret = 1;
		}
		Log.i(TAG, "simkeyCommandApi end");

		return ret;

		
	}
}
