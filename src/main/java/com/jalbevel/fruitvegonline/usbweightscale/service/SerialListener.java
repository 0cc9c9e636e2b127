package com.jalbevel.fruitvegonline.usbweightscale.service;

import com.jalbevel.fruitvegonline.bluetoothweightscale.service.B_SerialListener;

/**
 * Callbacks from SerialService to the screen. The same five methods as B_SerialListener; USB
 * reads arrive through onSerialRead(byte[]).
 */
public interface SerialListener extends B_SerialListener {
}
