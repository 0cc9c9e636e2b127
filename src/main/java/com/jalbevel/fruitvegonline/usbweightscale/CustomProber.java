package com.jalbevel.fruitvegonline.usbweightscale;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialProber;

/**
 * Prober for USB-serial chips that the default prober may not know. The scales' own IDs are not
 * known; these are common CDC-ACM USB-serial bridges.
 */
public class CustomProber {

    public static UsbSerialProber getCustomProber() {
        ProbeTable customTable = new ProbeTable();
        customTable.addProduct(0x0483, 0x5740, CdcAcmSerialDriver.class); // STMicroelectronics virtual COM port
        customTable.addProduct(0x04D8, 0x00DD, CdcAcmSerialDriver.class); // Microchip MCP2221
        customTable.addProduct(0x04D8, 0x00DF, CdcAcmSerialDriver.class); // Microchip MCP2200
        return new UsbSerialProber(customTable);
    }
}
