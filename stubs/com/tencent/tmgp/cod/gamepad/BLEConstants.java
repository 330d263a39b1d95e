// Stand-in for the gamepad vendor's BLE constants: the vendor's vibration payload can't be had, so
// this is a placeholder command.
package com.tencent.tmgp.cod.gamepad;

class BLEConstants {
    static final byte[] VIBRATION_DATA = {(byte) 0xA2, 0x01};
}
