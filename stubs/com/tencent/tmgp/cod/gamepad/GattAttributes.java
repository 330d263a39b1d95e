// Stand-in for the gamepad vendor's BLE attribute table: the vendor's UUIDs can't be had, so these
// are placeholder UUIDs of the right form.
package com.tencent.tmgp.cod.gamepad;

class GattAttributes {
    static final String GAMESIR_BLE_SERVICE_UUID_STR = "0000fff0-0000-1000-8000-00805f9b34fb";
    static final String GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR = "0000fff1-0000-1000-8000-00805f9b34fb";
    static final String GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR = "0000fff2-0000-1000-8000-00805f9b34fb";
}
