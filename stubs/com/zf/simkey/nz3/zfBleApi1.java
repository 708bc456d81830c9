// Stand-in for the SimKey maker's BLE SDK and for the key itself, which can't be had here: a paired
// device of that name is the key, and it echoes each APDU's data field back with a status word.
package com.zf.simkey.nz3;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;

public class zfBleApi1
{
	private final Application mContext;
	private BluetoothAdapter mAdapter;
	private String mConnected;

	public zfBleApi1(Application context)
	{
		mContext = context;
	}

	public boolean checkBleHardwareAvailable()
	{
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean initialize()
	{
		mAdapter = mContext.getSystemService(BluetoothManager.class).getAdapter();
		return mAdapter != null && mAdapter.isEnabled();
	}

	public int SMK_Connect(String name)
	{
		for (BluetoothDevice device : mAdapter.getBondedDevices())
		{
			if (name.equals(device.getName()))
			{
				mConnected = name;
				return 0;
			}
		}
		return 1;
	}

	public int SMK_Disconnect(String name)
	{
		if (!name.equals(mConnected))
		{
			return 1;
		}
		mConnected = null;
		return 0;
	}

	public int SMK_CommandApi(String name, byte[] in, int inLen, byte[] resp, int[] respLen)
	{
		if (!name.equals(mConnected))
		{
			return 1;
		}
		int data = Math.max(inLen - 5, 0);
		int room = Math.min(data, respLen[0] - 2);
		System.arraycopy(in, Math.min(inLen, 5), resp, 0, room);
		resp[room] = (byte) (inLen < 4 ? 0x67 : room < data ? 0x61 : 0x90);
		resp[room + 1] = (byte) (data - room);
		respLen[0] = room + 2;
		return 0;
	}

	public String bytesToHexString(byte[] b, int len)
	{
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < len; i++)
		{
			hex.append(String.format("%02X", b[i]));
		}
		return hex.toString();
	}
}
