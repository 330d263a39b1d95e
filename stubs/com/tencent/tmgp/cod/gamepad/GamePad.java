// Stand-in for the gamepad vendor's report decoder: the vendor's cipher can't be had, so reports
// are taken as plain (no encoding, data passed through).
package com.tencent.tmgp.cod.gamepad;

class GamePad {
    static boolean BLEUseEncode = false;

    static int[] decryJoyData(int[] data) {
        return data;
    }
}
