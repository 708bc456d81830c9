/*
 * Robolectric tests of SimKeyCmd30 against the zfBleApi1 stub. setUp enables the BLE feature,
 * bonds a device named SimKey01, enables the adapter and requires initContext to succeed.
 * openDevice is expected to copy the name into the handle buffer even when no bonded device
 * matches. That handle is then passed to the command and close calls.
 */
package com.zf.nzcmdapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class SimKeyCmd30Test
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SimKeyCmd30 cmd = new SimKeyCmd30();
	private final byte[] name = "SimKey01".getBytes();
	private final byte[] handle = new byte[name.length];
	/**
	 * Five header bytes, the fifth set to 3, then three data bytes; the stub echoes everything
	 * past the fifth byte.
	 */
	private final byte[] apdu = {0, 1, 2, 3, 3, 7, 8, 9};
	private final byte[] out = new byte[16];
	private final ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());

	@Before
	public void setUp()
	{
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothDevice key = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(key).setName("SimKey01");
		adapter.setBondedDevices(Collections.singleton(key));
		adapter.setEnabled(true);
		assertEquals(0, cmd.initContext(app));
	}

	@Test
	public void initContext()
	{
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		assertEquals(1, cmd.initContext(app));
	}

	@Test
	public void openDevice()
	{
		adapter.setEnabled(false);
		assertEquals(1, cmd.openDevice(name, handle));
		adapter.setEnabled(true);
		byte[] other = new byte[5];
		assertNotEquals(0, cmd.openDevice("Other".getBytes(), other));
		assertArrayEquals("Other".getBytes(), other);
		assertEquals(0, cmd.openDevice(name, handle));
		assertArrayEquals(name, handle);
	}

	@Test
	public void simkeyCommandApi()
	{
		cmd.openDevice(name, handle);
		int[] outLen = {16};
		// With room for 16, the stub returns 7, 8, 9 then 90 00; the call is expected to fold the
		// last two bytes into the returned status and leave 3 in outLen.
		assertEquals(0x9000, cmd.simkeyCommandApi(handle, apdu, 8, out, outLen));
		assertEquals(3, outLen[0]);
		assertArrayEquals(new byte[] {7, 8, 9}, Arrays.copyOf(out, 3));
		apdu[5] = 6;
		outLen[0] = 0;
		assertEquals(0x6101, cmd.simkeyCommandApi(handle, apdu, 8, out, outLen));
		assertEquals(2, outLen[0]);
		// Only 6 and 8 fit, and status 61 01 counts the one byte left over; out[2] still holds 9
		// from the previous call.
		assertArrayEquals(new byte[] {6, 8, 9}, Arrays.copyOf(out, 3));
		// An input of three bytes is shorter than the four the stub needs, so it answers 67 00
		// with no data.
		assertEquals(0x6700, cmd.simkeyCommandApi(handle, apdu, 3, out, outLen));
	}

	@Test
	public void closeDevice()
	{
		byte[] wide = new byte[16];
		cmd.openDevice(name, wide);
		assertEquals(0x9000, cmd.simkeyCommandApi(wide, apdu, 8, out, new int[] {16}));
		assertEquals(0, cmd.closeDevice(wide));
		cmd.openDevice(name, handle);
		assertEquals(0, cmd.closeDevice(handle));
		// After close the stub has no connected name, so commands return 1 and a second close
		// fails.
		assertEquals(1, cmd.simkeyCommandApi(handle, apdu, 8, out, new int[] {16}));
		assertNotEquals(0, cmd.closeDevice(handle));
	}
}
