/*
 * Wraps a CcidSession, forwarding reset and getStatus and deriving a length and a status from the
 * session's poll call.
 */
package brisato.ccid;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public final class UsbCcidDevice {
    private CcidSession session;
    private byte[] settings;

    public UsbCcidDevice(UsbManager usbManager, UsbDevice usbDevice, byte enableChecks) {
        session = new CcidSession(null, null, null);
        settings = new byte[4];
        settings[0] = 0;
        settings[1] = 0;
        settings[2] = 0;
        settings[3] = 3;
    }

    /**
     * poll fills two ints; the first is returned when it is 5 or less and the second otherwise, so
     * {8, 3} gives 3 and {4, 9} gives 4.
     */
    public final int readLength() {
        int[] useless = new int[2];
        session.poll(useless);
        int length = useless[0];
        if (length > 5)
            return useless[1];
        else
            return length;
    }

    public final void reset() {
        session.reset();
    }

    public final int getStatus() {
        return session.getStatus();
    }

    /**
     * Polls once and then reads getStatus; a zero status is returned as is, and otherwise the
     * result of a second poll is returned.
     */
    public final int checkStatus() {
        int[] useless = new int[1];
        session.poll(useless);
        int ret = session.getStatus();
        if (ret != 0)
            return session.poll(useless);
        else
            return ret;
    }
}
