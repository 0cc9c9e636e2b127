/*
 * Runs card memory reads, updates and comparisons by packing each into an 11-byte block passed to
 * Reader's escape, then maps the outcome to small result codes. Both constructors switch the
 * reader to mode 4 and throw ReaderException if that fails, so every method can assume that mode.
 * Each block starts with 0x40, then a slot byte (0x80 for slot 0, 0x88 for any other) and a
 * length, with the operation byte at index 8 and address and data at 9 and 10. Results are 0 for
 * success; 8 for rejected arguments or a one-byte reply of 0x02; and 2 when escape fails, or, for
 * the one-byte-reply calls, when the reply length is not 1.
 */
package brisato.ccid;

import brisato.hw.HardwareInterface;

public class Reader4442 extends Reader {
    /**
     * Uses Reader's default slot; a non-zero switchMode result aborts construction.
     */
    public Reader4442(HardwareInterface hardwareInterface) throws IllegalArgumentException, ReaderException {
        super(hardwareInterface);
        if (switchMode((byte) 4) != 0)
            throw new ReaderException("fail to switch card mode");
    }

    /**
     * The int slot is cast to byte, so values outside -128..127 wrap before Reader sees them.
     */
    public Reader4442(HardwareInterface hardwareInterface, int slot) throws IllegalArgumentException, ReaderException {
        super(hardwareInterface, (byte) slot);
        if (switchMode((byte) 4) != 0)
            throw new ReaderException("fail to switch card mode with slot " + slot);
    }

    /**
     * Reads len bytes starting at addr directly into buf, and the bound keeps addr + len within
     * 256: addr 200 with len 60 is rejected (60 > 56), while len 56 passes. escape's own code is
     * not passed on, since any failure becomes 2, and bufLen is set only on success.
     */
    public int SLE4442Cmd_ReadMainMemory(byte addr, byte len, byte[] buf, int[] bufLen) {
        if (len > 256 - addr || bufLen == null || buf == null) {
            return 8;
        } else {
            if (buf.length < len)
                return 8;
            else {
                // Every non-zero slot maps to the same value 8.
                byte card_slot = (slot == 0) ? (byte) 0 : (byte) 8;
                int[] tmpbufLen = new int[1];

                // Byte 5 is 0 in the read blocks and 1 in the blocks that carry a data byte; byte
                // 6 is 3 in all of them.
                byte[] cmd_buf = {(byte) 0x40, (byte) (0x80 | card_slot), (byte) len, 0, 0, 0, 3, 0, 0x30, (byte) addr, 0};
                int ret;
                if ((ret = escape(cmd_buf, cmd_buf.length, buf, tmpbufLen)) == 0) {
                    bufLen[0] = tmpbufLen[0];
                    return 0;
                } else {
                    return 2;
                }
            }
        }
    }

    /**
     * Writes one byte at addr with no argument check and expects exactly one reply byte. A reply
     * of 0x02 maps to 8 and any other reply returns escape's result, which is 0 there. A failed
     * escape or a different reply length gives 2.
     */
    public int SLE4442Cmd_UpdateMainMemory(byte addr, byte buf) {
        byte card_slot = (slot == 0) ? (byte) 0 : (byte) 8;
        byte[] tmp = new byte[1];
        int[] tmpLen = new int[1];
        // The preset 1 serves both as the capacity handed to escape and as the length byte in the
        // block.
        tmpLen[0] = 1;

        byte[] cmd_buf = {(byte) 0x40, (byte) (0x80 | card_slot), (byte) tmpLen[0], 0, 0, 1, 3, 0, 0x38, addr, (byte) buf};
        int ret;
        if ((ret = escape(cmd_buf, cmd_buf.length, tmp, tmpLen)) == 0 && tmpLen[0] == 1) {
            if (tmp[0] == (byte) 0x02) {
                return 8;
            } else {
                return ret;
            }
        } else
            return 2;
    }

    /**
     * Reads 1 to 4 bytes into buf; the block carries no address, so the read always starts at the
     * same place.
     */
    public int SLE4442CmdReadProtectionMemory(byte len, byte[] buf, int[] bufLen) {
        int ret;
        if (len > 4 || len == 0 || bufLen == null || buf == null) {
            return 8;
        } else {
            byte card_slot = (slot == 0) ? (byte) 0 : (byte) 8;
            if (buf.length < len)
                return 8;

            int[] tmpbufLen = new int[1];

            byte[] cmd_buf = {(byte) 0x40, (byte) (0x80 | card_slot), len, 0, 0, 0, 3, 0, 0x34, 0, 0};
            if ((ret = escape(cmd_buf, 11, buf, tmpbufLen)) == 0) {
                bufLen[0] = tmpbufLen[0];
                return ret;
            } else {
                return 2;
            }
        }
    }

    /**
     * Only addresses above 31 are rejected; the reply is handled as in the main-memory update.
     */
    public int SLE4442CmdWriteProtectionMemory(byte addr, byte data) {
        int ret;
        if (addr > 31) {
            return 8;
        } else {
            byte[] tmp = new byte[1];
            int[] tmpLen = new int[1];
            tmpLen[0] = 1;

            byte card_slot = (slot == 0) ? (byte) 0 : (byte) 8;
            byte[] cmd_buf = {(byte) 0x40, (byte) (0x80 | card_slot), (byte) tmpLen[0], 0, 0, 1, 3, 0, 0x3C, addr,
                    data};
            if ((ret = escape(cmd_buf, cmd_buf.length, tmp, tmpLen)) == 0 && tmpLen[0] == 1) {
                if (tmp[0] == (byte) 0x02) {
                    return 8;
                } else {
                    return ret;
                }
            } else
                return 2;
        }
    }

    /**
     * Same checks and flow as the protection read, with operation byte 0x31.
     */
    public int SLE4442CmdReadSecurityMemory(byte len, byte[] buf, int[] bufLen) {
        int ret;
        if (len > 4 || len == 0 || bufLen == null || buf == null) {
            return 8;
        } else {
            byte card_slot = (slot == 0) ? (byte) 0 : (byte) 8;
            if (buf.length < len)
                return 8;

            int[] tmpbufLen = new int[1];

            byte[] cmd_buf = {(byte) 0x40, (byte) (0x80 | card_slot), len, 0, 0, 0, 3, 0, 0x31, 0, 0};
            if ((ret = escape(cmd_buf, 11, buf,
                    tmpbufLen)) == 0) {
                bufLen[0] = tmpbufLen[0];
                return ret;
            } else {
                return 2;
            }
        }
    }

    /**
     * Only addresses above 3 are rejected; one reply byte is expected, and 0x02 maps to 8.
     */
    public int SLE4442CmdCompareVerificationData(byte addr, byte data) {
        int ret;
        if (addr > 3) {
            return 8;
        } else {
            byte card_slot = (slot == 0) ? (byte) 0 : (byte) 8;

            byte[] tmp = new byte[1];
            int[] tmpl = new int[1];
            tmpl[0] = 1;

            byte[] cmd_buf = {(byte) 0x40, (byte) (0x80 | card_slot), (byte) tmpl[0], 0, 0, 1, 3, 0, 0x33, addr, data};
            if (((ret = escape(cmd_buf, cmd_buf.length, tmp, tmpl)) == 0) && (tmpl[0] == 1)) {
                if (tmp[0] == (byte) 0x02) {
                    return 8;
                } else {
                    return ret;
                }

            } else {
                return 2;
            }
        }
    }

    /**
     * Same address limit and reply handling as the comparison, with operation byte 0x39.
     */
    public int SLE4442CmdUpdateSecurityMemory(byte addr, byte data) {
        int ret;
        if (addr > 3) {
            return 8;
        } else {
            byte[] tmp = new byte[1];
            int[] tmpL = new int[1];
            tmpL[0] = 1;

            byte card_slot = (slot == 0) ? (byte) 0 : (byte) 8;
            byte[] cmd_buf = {(byte) 0x40, (byte) (0x80 | card_slot), (byte) tmpL[0], 0, 0, 1, 3, 0, 0x39, addr, data};
            if ((ret = escape(cmd_buf, cmd_buf.length, tmp, tmpL)) == 0 && tmpL[0] == 1) {
                if (tmp[0] == (byte) 0x02) {
                    return 8;
                } else {
                    return ret;
                }
            } else
                return 2;
        }
    }
}
