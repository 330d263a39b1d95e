/*
 * Runs a bound Android service that connects to a Bluetooth LE gamepad over GATT, polls its report
 * characteristic in a read loop, and turns each changed report into a broadcast intent. The intent
 * carries either button, axis and hat state, or a text status summary. connect starts the link;
 * the GATT callback then discovers services, writes the mode switch through
 * ChangeToEncodeCharacteristic and starts reads, and each completed read both broadcasts and
 * issues the next read. Vibration alerts queued by Alert run on a worker thread that init starts:
 * it pauses the read loop with stopRead, waits on writeLock until the pending read finishes,
 * writes, and the write completion restarts reading. close stops that thread before closing the
 * GATT.
 */
package com.tencent.tmgp.cod.gamepad;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Must be bound (onBind hands out LocalBinder), and init must succeed before connect, since
 * connect returns false while m_BluetoothAdapter is null.
 */
public class BluetoothLeService extends Service {
	public final static UUID GAMESIR_BLE_SERVICE_UUID = UUID.fromString(GattAttributes.GAMESIR_BLE_SERVICE_UUID_STR);
	/**
	 * Actions broadcast with no extras on connect, disconnect and successful service discovery;
	 * receivers must filter on these exact strings.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";

	private BluetoothManager m_BluetoothManager;
	private BluetoothAdapter m_BluetoothAdapter;
	private BluetoothGatt m_BluetoothGatt;
	/**
	 * Hat direction as a bitmask: 0x01 up, 0x02 down, 0x04 left, 0x08 right, with diagonals ORing
	 * two bits (up-right is 0x09), and 0x00 when centred. It is rewritten on every 0xA1 report.
	 */
	public  int    m_HatChange;

	/**
	 * Axis values in -1..1, sent as KEY_3D. Slots 0-3 come from report bytes 2-5 and slots 4-5 are
	 * the triggers from bytes 6-7. Slots 6-7 are the hat as x and y, with -1 for left/up and 1 for
	 * right/down.
	 */
	float m_MotionValue[] = new float[8];
	/**
	 * Button states (0 or 1), sent as KEY_CODE. All 17 slots are rewritten on each 0xA1 report,
	 * and slots 10-13 come from the hat bits.
	 */
	int   m_BtnValue[]    = new int[17];
	

	/**
	 * Characteristic used for every write and polled by the read loop. It is set by
	 * ChangeToEncodeCharacteristic, and writeCharactertisticData does nothing while it is null.
	 */
	public BluetoothGattCharacteristic m_BleGC = null;
	private final IBinder m_Binder;
	/**
	 * Read-loop flag: onCharacteristicRead issues the next read only while it is true. stopRead
	 * clears it to free the link for a write, and readCharacteristic sets it again.
	 */
	private boolean m_IsRunning = true;
	/**
	 * Last report value broadcast, kept so an identical repeat is dropped; null until the first
	 * report.
	 */
	private byte[] m_LastDatas = null;
	/**
	 * Alert requests for the worker thread: each positive entry triggers one vibration write, and
	 * the -1 put by close ends the thread.
	 */
	private BlockingQueue<Integer> alertQueue = new LinkedBlockingQueue<Integer>();
	private Thread alertThread = null;


	public BluetoothLeService() {
		m_Binder = new LocalBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Releases the GATT and stops the alert thread when the last client unbinds.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Caches the manager once and refetches the adapter on every call. On success it makes sure
	 * the alert worker exists and is running. It returns false, without starting the worker, if
	 * either system object is missing.
	 */
	public boolean init() {
		if (m_BluetoothManager == null) {
			m_BluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);

			if (m_BluetoothManager == null) {
				Log.e("padtrace", "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		m_BluetoothAdapter = m_BluetoothManager.getAdapter();

		if (m_BluetoothAdapter == null) {
			Log.e("padtrace", "Unable to obtain a BluetoothAdapter.");
			return false;
		} else {
			if (alertThread == null) {
				alertThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Blocks until an alert is queued; a value of 0 or below, or an
							// interruption, ends the loop and the thread.
							int alert = alertQueue.take();
							while (alert > 0) {
								writeAlertData();
								alert = alertQueue.take();
							}
						} catch (Exception e) {
						}
					}
				});
				
			}
			if (!alertThread.isAlive()) {
				alertThread.start();
			}
			
			return true;
		}
	}

	/**
	 * Queues one vibration request and returns at once. The worker thread serves requests in
	 * order, each at least 300 ms after the previous write.
	 */
	public void Alert() {
		try {
			Log.d("padtrace", "alertQueue put 1");
			alertQueue.put(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a GATT link with autoConnect false, so it makes one direct attempt, and the outcome
	 * arrives in m_GattCallback. A true result only means the attempt was started.
	 */
	public boolean connect(final String address) {
		Log.d("padtrace", "Connect to Gatt.");
		if (m_BluetoothAdapter == null || address == null) {
			return false;
		}

		BluetoothDevice remoteDevice = m_BluetoothAdapter.getRemoteDevice(address);
		if (remoteDevice == null) {
			return false;
		}

		m_BluetoothGatt = remoteDevice.connectGatt(this, false, m_GattCallback);
		return true;
	}

	/**
	 * Asks the stack to drop the link and forgets the handle; the STATE_DISCONNECTED callback then
	 * broadcasts ACTION_GATT_DISCONNECTED.
	 */
	public void disconnect() {
		if (m_BluetoothAdapter == null || m_BluetoothGatt == null) {
			Log.w("padtrace", "BluetoothAdapter not initialized");
			return;
		}

		m_BluetoothGatt.disconnect();
		m_BluetoothGatt = null;
	}

	public void close() {
		if (m_BluetoothGatt == null) {
			return;
		}
		// The thread is stopped with a -1 sentinel and joined before the GATT is closed, so an
		// alert write can't run on a closed connection. Pending alerts are dropped, and one waiting
		// for a read completion that may never come is let through.
		if (alertThread != null) {
			try {
				alertQueue.clear();
				alertQueue.put(-1);
				synchronized (writeLock) {
					canWrite = true;
					writeLock.notifyAll();
				}
				alertThread.join();
				// Reset so that a later worker waits for a fresh read completion instead of
				// passing straight through.
				canWrite = false;
				Log.i("padtrace","alert thread end!");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		alertThread = null;
		m_BluetoothGatt.close();
		m_BluetoothGatt = null;
	}

	/**
	 * Time of the last write from ChangeToEncodeCharacteristic or writeAlertData; writeAlertData
	 * keeps 300 ms between it and the next alert write.
	 */
	private long lastWriteTime = 0;
	/**
	 * Finds the characteristic whose UUID matches the encode-handle constant, inside the service
	 * whose UUID matches the service constant. It keeps that characteristic in m_BleGC and writes
	 * two bytes: 0x07, then 1 for open or 0 otherwise. It does nothing when there is no connection
	 * or no matching service.
	 */
	public void ChangeToEncodeCharacteristic(boolean open) {
		List<BluetoothGattService> list = getSupportedGattServices();
		if (list == null)
			return;

		for (BluetoothGattService service : list) {
			String serviceUUID = service.getUuid().toString();

			List<BluetoothGattCharacteristic> gcList;
			if (serviceUUID.equals(GattAttributes.GAMESIR_BLE_SERVICE_UUID_STR)) {
				if (null != service) {
					gcList = service.getCharacteristics();
					if (gcList != null) {
						for (BluetoothGattCharacteristic gc : gcList) {
							if (gc.getUuid().toString().equals(GattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR)) {
								m_BleGC = gc;
								byte[] datas = new byte[2];
								datas[0] = 0x07;
								if (open)
									datas[1] = 0x01;
								else
									datas[1] = 0x00;
								Log.i("padtrace","write ChangeToEncodeCharacteristic");
								writeCharactertisticData(datas);

								lastWriteTime = System.currentTimeMillis();
							}
						}
					}
				}
			}

		}

	}

	/**
	 * Also re-arms the read loop by setting m_IsRunning, which is how onCharacteristicWrite
	 * resumes polling after a write. Returns whether the stack accepted the read request.
	 */
	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		m_IsRunning = true;
		if (m_BluetoothAdapter == null || m_BluetoothGatt == null) {
			Log.w("padtrace", "BluetoothAdapter not initialized");
			return false;
		}
		return m_BluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Writes with WRITE_TYPE_DEFAULT, so the device acknowledges and onCharacteristicWrite fires.
	 * When the stack refuses the request, the loop retries every 5 ms. The counter allows 11
	 * retries (up to 12 attempts), after which the data is not sent.
	 */
	public void writeCharactertisticData(byte[] cs) {
		if (m_BleGC == null) {
			Log.e("padtrace", "link loss charateristic not found!");
			return;
		}
		Log.e("padtrace", "writeCharactertisticData");
		
		m_BleGC.setValue(cs);
		m_BleGC.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		boolean success = m_BluetoothGatt.writeCharacteristic(m_BleGC);
		int i = 0;
		while (!success && i <= 10) {
			try {
				Thread.sleep(5);
				success = m_BluetoothGatt.writeCharacteristic(m_BleGC);
				i++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set under writeLock once a read completes with the loop stopped, or by close. writeAlertData
	 * waits for it and clears it after its write.
	 */
	private boolean canWrite = false;
	
	private Object writeLock = new Object();
	private void writeAlertData() {
		Log.i("padtrace", "call writeAlertData");
		try {
			// Spaces alerts from the previous write: if that write was 120 ms ago, this sleeps 180
			// ms; past 300 ms it does not sleep.
			long curr = System.currentTimeMillis();
			long delt = curr - lastWriteTime;
			if (delt < 300) {
				Thread.sleep(300l - delt);
			}
		} catch (Exception woca) {
		}
		
		try {
			// Stops polling first, then waits. The read already in flight completes, sees
			// m_IsRunning false and sets canWrite instead of reading again, so the write never
			// overlaps a pending read.
			stopRead();
			synchronized (writeLock) {
				while (!canWrite) {
				writeLock.wait();
				}
			}
			// Its onCharacteristicWrite completion calls readCharacteristic, which sets
			// m_IsRunning and restarts polling.
			writeCharactertisticData(BLEConstants.VIBRATION_DATA);
			lastWriteTime = System.currentTimeMillis();
			canWrite = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void broadcastUpdate(String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * Copies the value into ints and decrypts a 16-byte value from the encode characteristic with
	 * GamePad.decryJoyData. It then masks every entry to 0..255 and hands the array to parseData.
	 * The action argument is not used.
	 */
	private void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
		byte[] datas = characteristic.getValue();
		if (datas != null) {
			if (datas.length > 0) {
				// Consecutive identical values are dropped, so a pad state that has not changed
				// between polls is broadcast only once.
				if (Arrays.equals(datas, m_LastDatas)) {
					return;
				}
				m_LastDatas = datas;
				int keyBuffer[] = new int[datas.length];
				for (int i = 0;i<keyBuffer.length;i++) {
					// Values are sign-extended here: byte 0xA1 becomes -95. Decryption therefore
					// receives signed values, and only the later mask turns -95 back into 161.
					keyBuffer[i]=datas[i];
				}

				if (GattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR.equals(characteristic.getUuid()
						.toString())) {
					if (keyBuffer.length == 16) {
						keyBuffer = GamePad.decryJoyData(keyBuffer);
					}
				}

				for (int i = 0; i < keyBuffer.length; i++) {
					keyBuffer[i] = keyBuffer[i] & 0x00ff;
				}

				parseData(keyBuffer);
			}
		}
	}

	/**
	 * Dispatches on the first entry. 0xA1 is an input report that needs at least 11 entries, and
	 * 0xc9 is a status report that needs at least 20. Any other first byte sends nothing.
	 */
	private void parseData(int keyBuffer[]) {
		final Intent intent = new Intent("KEY_CODE_FROM_SERVICE_SDK");
		switch (keyBuffer[0]) {
		case 0xA1:
			// Stick bytes 2-5 become -1..1 with a dead zone near the centre; byte 1 is not read.
			float fValue = myIntToFloat8(keyBuffer[2]);
			m_MotionValue[0] = fValue;
			fValue = myIntToFloat8(keyBuffer[3]);
			m_MotionValue[1] = fValue;

			fValue = myIntToFloat8(keyBuffer[4]);
			m_MotionValue[2] = fValue;

			fValue = myIntToFloat8(keyBuffer[5]);
			m_MotionValue[3] = fValue;

			fValue = myIntToFloat8(keyBuffer[6]);
			// Triggers are clamped again: any value below 0.002, including every negative result,
			// becomes 0. So raw bytes 0 to 130 all read as released, and 255 reads as 1.
			if (fValue > 0.98) {
				fValue = 1.0f;
			}
			if (fValue < 0.002) {
				fValue = 0;
			}
			m_MotionValue[4] = fValue;

			fValue = myIntToFloat8(keyBuffer[7]);
			if (fValue > 0.98) {
				fValue = 1.0f;
			}
			if (fValue < 0.002) {
				fValue = 0;
			}
			m_MotionValue[5] = fValue;

			// Byte 8 sets slots 0-5 from bits 0x01, 0x02, 0x08, 0x10, 0x40 and 0x80; bits 0x04 and
			// 0x20 are not read.
			if ((keyBuffer[8] & 0x01) == 0x01) {
				if (m_BtnValue[0] != 1) {
					m_BtnValue[0] = 1;
				}
			} else {
				if (m_BtnValue[0] != 0) {
					m_BtnValue[0] = 0;
				}
			}

			if ((keyBuffer[8] & 0x02) == 0x02) {
				if (m_BtnValue[1] != 1) {
					m_BtnValue[1] = 1;
				}
			} else {
				if (m_BtnValue[1] != 0) {
					m_BtnValue[1] = 0;
				}
			}

			if ((keyBuffer[8] & 0x08) == 0x08) {
				if (m_BtnValue[2] != 1) {
					m_BtnValue[2] = 1;
				}
			} else {
				if (m_BtnValue[2] != 0) {
					m_BtnValue[2] = 0;
				}
			}

			if ((keyBuffer[8] & 0x10) == 0x10) {
				if (m_BtnValue[3] != 1) {
					m_BtnValue[3] = 1;
				}
			} else {
				if (m_BtnValue[3] != 0) {
					m_BtnValue[3] = 0;
				}
			}

			if ((keyBuffer[8] & 0x40) == 0x40) {
				if (m_BtnValue[4] != 1) {
					m_BtnValue[4] = 1;
				}
			} else {
				if (m_BtnValue[4] != 0) {
					m_BtnValue[4] = 0;
				}
			}

			if ((keyBuffer[8] & 0x80) == 0x80) {
				if (m_BtnValue[5] != 1) {
					m_BtnValue[5] = 1;
				}
			} else {
				if (m_BtnValue[5] != 0) {
					m_BtnValue[5] = 0;
				}
			}

			// Byte 9 sets slots 6, 7, 8, 9, 16, 14 and 15 from bits 0x01, 0x02, 0x04, 0x08, 0x10,
			// 0x20 and 0x40; bit 0x80 is not read.
			if ((keyBuffer[9] & 0x01) == 0x01) {
				if (m_BtnValue[6] != 1) {
					m_BtnValue[6] = 1;
				}
			} else {
				if (m_BtnValue[6] != 0) {
					m_BtnValue[6] = 0;
				}
			}

			if ((keyBuffer[9] & 0x02) == 0x02) {
				if (m_BtnValue[7] != 1) {
					m_BtnValue[7] = 1;
				}
			} else {
				if (m_BtnValue[7] != 0) {
					m_BtnValue[7] = 0;
				}
			}

			if ((keyBuffer[9] & 0x10) == 0x10) {
				if (m_BtnValue[16] != 1) {
					m_BtnValue[16] = 1;
				}
			} else {
				if (m_BtnValue[16] != 0) {
					m_BtnValue[16] = 0;
				}
			}

			if ((keyBuffer[9] & 0x04) == 0x04) {
				if (m_BtnValue[8] != 1) {
					m_BtnValue[8] = 1;
				}
			} else {
				if (m_BtnValue[8] != 0) {
					m_BtnValue[8] = 0;
				}
			}

			if ((keyBuffer[9] & 0x08) == 0x08) {
				if (m_BtnValue[9] != 1) {
					m_BtnValue[9] = 1;
				}
			} else {
				if (m_BtnValue[9] != 0) {
					m_BtnValue[9] = 0;
				}
			}

			if ((keyBuffer[9] & 0x20) == 0x20) {
				if (m_BtnValue[14] != 1) {
					m_BtnValue[14] = 1;
				}
			} else {
				if (m_BtnValue[14] != 0) {
					m_BtnValue[14] = 0;
				}
			}

			if ((keyBuffer[9] & 0x40) == 0x40) {
				if (m_BtnValue[15] != 1) {
					m_BtnValue[15] = 1;
				}
			} else {
				if (m_BtnValue[15] != 0) {
					m_BtnValue[15] = 0;
				}
			}

			// The low nibble of byte 10 is a direction, from 1 (up) clockwise to 8 (up-left); 0
			// and 9-15 fall through to the centred default.
			int finalValue = keyBuffer[10] & 0x0F;
			switch (finalValue) {
			case 1:
				// 上
				m_HatChange = 0x01;
				m_MotionValue[6] = 0f;
				m_MotionValue[7] = -1f;
				break;
			case 2:
				// 右上
				m_HatChange = 0x09;
				m_MotionValue[6] = 1f;
				m_MotionValue[7] = -1f;
				break;
			case 3:
				// 右
				m_HatChange = 0x08;
				m_MotionValue[6] = 1f;
				m_MotionValue[7] = 0f;
				break;
			case 4:
				// 右下
				m_HatChange = 0x0A;
				m_MotionValue[6] = 1f;
				m_MotionValue[7] = 1f;
				break;
			case 5:
				// 下
				m_HatChange = 0x02;
				m_MotionValue[6] = 0f;
				m_MotionValue[7] = 1f;
				break;
			case 6:
				// 左下
				m_HatChange = 0x06;
				m_MotionValue[6] = -1f;
				m_MotionValue[7] = 1f;
				break;
			case 7:
				// 左
				m_HatChange = 0x04;
				m_MotionValue[6] = -1f;
				m_MotionValue[7] = 0f;
				break;
			case 8:
				// 左上
				m_HatChange = 0x05;
				m_MotionValue[6] = -1f;
				m_MotionValue[7] = -1f;
				break;
			default:
				// 中间
				m_HatChange = 0x00;
				m_MotionValue[6] = 0f;
				m_MotionValue[7] = 0f;
				break;
			}

			// The hat bitmask is fanned out to button slots: up to 10, down to 11, left to 12 and
			// right to 13. A diagonal such as 0x09 therefore presses slots 10 and 13.
			if ((m_HatChange & 0x01) == 0x01) {
				if (m_BtnValue[10] != 1) {
					m_BtnValue[10] = 1;
				}
			} else {
				if (m_BtnValue[10] != 0) {
					m_BtnValue[10] = 0;
				}
			}

			if ((m_HatChange & 0x02) == 0x02) {
				if (m_BtnValue[11] != 1) {
					m_BtnValue[11] = 1;
				}
			} else {
				if (m_BtnValue[11] != 0) {
					m_BtnValue[11] = 0;
				}
			}

			if ((m_HatChange & 0x04) == 0x04) {
				if (m_BtnValue[12] != 1) {
					m_BtnValue[12] = 1;
				}
			} else {
				if (m_BtnValue[12] != 0) {
					m_BtnValue[12] = 0;
				}
			}

			if ((m_HatChange & 0x08) == 0x08) {
				if (m_BtnValue[13] != 1) {
					m_BtnValue[13] = 1;
				}
			} else {
				if (m_BtnValue[13] != 0) {
					m_BtnValue[13] = 0;
				}
			}
			// Every input report carries the whole button and axis arrays, not just what changed.
			intent.putExtra("KEY_INDEX", 100);
			intent.putExtra("KEY_CODE", m_BtnValue);
			intent.putExtra("KEY_3D", m_MotionValue);

			sendBroadcast(intent);
			break;

		case 0xc9:
			StringBuilder sb = new StringBuilder();
			sb.append("电量、版本原始数据:");
			for (int c : keyBuffer) {
				sb.append(String.format("%02x ", c & 0xff));
			}

			sb.append("\n数据解析\n");

			// Each version is two bytes printed high then low as decimals; for example, bytes 7=5
			// and 8=1 give " 01.05". The labels are hardware, Bluetooth and software version.
			String version1 = String.format(" %02d.%02d", keyBuffer[8], keyBuffer[7]);
			String version3 = String.format(" %02d.%02d", keyBuffer[10], keyBuffer[9]);
			String version2 = String.format(" %02d.%02d", keyBuffer[12], keyBuffer[11]);

			sb.append("硬件版本 =" + version1);
			sb.append("\t蓝牙版本 =" + version3);
			sb.append("\t软件版本 =" + version2);
			// The year is bytes 14 and 13 joined as hex digits and parsed base 16; for example,
			// 0x01 and 0x02 give "0102", which is 258. Month, day, hour, minute and battery follow
			// from bytes 15-19.
			sb.append("\n"
					+ Integer.valueOf(String.format("%02x", keyBuffer[14]) + String.format("%02x", keyBuffer[13]), 16)
					+ "年");
			sb.append(String.format("%02d月", keyBuffer[15]));
			sb.append(String.format("%02d日", keyBuffer[16]));
			sb.append(String.format("%02d时", keyBuffer[17]));
			sb.append(String.format("%02d分", keyBuffer[18]));
			sb.append(String.format(" 电量:%02d", keyBuffer[19]));
			intent.putExtra("KEY_CODE_FROM_SERVICE.STATE_DATA", sb.toString());
			sendBroadcast(intent);

			break;
		}
	}

	/**
	 * Returns null before connect or after disconnect or close; otherwise it returns whatever the
	 * stack has discovered so far.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (m_BluetoothGatt == null) {
			return null;
		}

		return m_BluetoothGatt.getServices();
	}

	/**
	 * Maps a byte 0..255 to -1..1 around 128. For example, 0 gives -1 and 192 gives 0.5, while 255
	 * gives 0.992, which snaps to 1. Bytes 126 to 130 fall within ±0.02 and snap to 0.
	 */
	private float myIntToFloat8(int n) {
		float fResult = (((float) n) - 128f) / 128f;
		if (fResult < -0.98) {
			fResult = -1;
		}

		if (fResult > 0.98) {
			fResult = 1f;
		}

		if (fResult > (-0.02) && fResult < 0.02) {
			fResult = 0;
		}
		return fResult;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return m_Binder;
	}

	/**
	 * Only clears the flag; polling stops when the in-flight read completes.
	 */
	public void stopRead() {
		m_IsRunning = false;
	}

	/**
	 * Lets a client bound in the same process reach this service instance directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	/**
	 * Callbacks arrive on a Bluetooth stack thread, separate from the alert worker, so the handoff
	 * to writeAlertData goes through writeLock.
	 */
	private final BluetoothGattCallback m_GattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String intentAction;
			Log.d("padtrace", "On Connection State Changed.");
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = ACTION_GATT_CONNECTED;
				Log.d("padtrace", "On Connect Succ, Begin to discover services.");
				broadcastUpdate(intentAction);
				// The discovery result arrives in onServicesDiscovered.
				if (!m_BluetoothGatt.discoverServices()) {
					Log.e("padtrace", "DiscoverServices failed!");
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.d("padtrace", "On connect failed.");
				intentAction = ACTION_GATT_DISCONNECTED;
				broadcastUpdate(intentAction);
				// Releases the stack's client for this link; reconnecting needs a new connect
				// call.
				gatt.close();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.d("padtrace", "On discover Succ.");
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);

				// Switch the pad to its report characteristic and start the read loop on it.
				ChangeToEncodeCharacteristic(GamePad.BLEUseEncode);
				if (m_BleGC != null) {
					readCharacteristic(m_BleGC);
				}
			} else {
				Log.d("padtrace", "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (GattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR.equals(characteristic.getUuid()
						.toString())
						|| GattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR.equals(characteristic
								.getUuid().toString())) {
					broadcastUpdate("KEY_CODE_FROM_SERVICE_SDK", characteristic);
					// Chains one read after another, so the pad is polled as fast as reads
					// complete. Only stopRead breaks the chain, and the next write completion
					// restarts it.
					if (m_IsRunning) {
						gatt.readCharacteristic(characteristic);
					} else {
						// stop read, means write.
						synchronized (writeLock) {
							canWrite = true;
							writeLock.notifyAll();
						}
					}
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications go through the same dedupe and parsing as polled reads.
			broadcastUpdate("KEY_CODE_FROM_SERVICE_SDK", characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			// Restarts polling on the written characteristic, which is m_BleGC for every write
			// here, and sets m_IsRunning again.
			readCharacteristic(characteristic);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
		}

	};

}
