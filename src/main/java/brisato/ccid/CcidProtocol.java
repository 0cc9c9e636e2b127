/*
 * Builds 10-byte command headers, optionally followed by a payload, sends them through a
 * HardwareInterface or CcidTransport, and turns the reply into an integer result code. Each public
 * method picks a command byte and parameters and hands them to a private helper. The helpers share
 * one header layout but differ in which reply type they accept and how they decode the status
 * byte. The lock-guarded helpers leave a failure word in statusWord for getStatus and take
 * sequence numbers from one static counter shared by all instances, while sendSimpleCommand keeps
 * its own per-instance counter and skips the lock. Results are 0 for success, 1 for a transport,
 * format or exception failure, 2 for error bits in the status byte, 3 when another thread holds
 * the lock, and 5 or 17 from the status byte's low two bits.
 */
package brisato.ccid;

import brisato.hw.HardwareInterface;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class CcidProtocol {
    /**
     * Static, so every instance shares it and each constructor call restarts it at 0; each
     * lock-guarded send increments it and it wraps from 127 to -128.
     */
    private static byte sequence;
    /**
     * Guards the HardwareInterface exchanges; tryLock is used so a concurrent caller gets 3 at
     * once instead of waiting.
     */
    private Lock lock;
    public byte flags;
    public byte[] buffer;
    public byte mode;
    /**
     * Zeroed at the start of each locked exchange and set to (status byte << 8) | error byte only
     * when a reply signals failure, so it is meaningful right after a call that returned 2, 5 or
     * 17.
     */
    private int statusWord;
    /**
     * Sequence counter for sendSimpleCommand only, kept per instance rather than static.
     */
    private byte phStatus;

    /**
     * Reflects the most recent locked exchange; sendSimpleCommand never updates it.
     */
    public final int getStatus() {
        return statusWord;
    }

    public CcidProtocol() {
        sequence = 0;
        flags = 0;
        buffer = new byte[2];
        mode = 0;
        lock = new ReentrantLock();
        phStatus = 0;
    }

    /**
     * Sends cmdType with dataLen payload bytes and param[0] in header byte 7, and accepts only a
     * reply whose first byte is 0x82 (-126 as a signed byte). On success it copies the payload
     * after the 10-byte reply header into buffer and returns reply byte 9 through param[0]. The
     * caller's buffer must hold up to 261 bytes; a shorter one throws inside the try and yields 1.
     */
    private int transceiveLongCommand(HardwareInterface hardwareInterface, byte cmdType, byte slot, byte[] data, int dataLen, byte[] buffer, int[] bufferLen,
                                      byte[] param)
            throws NullPointerException {
        byte[] reqBuf = new byte[10 + dataLen];
        // 271 is the largest reply handled: a 10-byte header plus up to 261 payload bytes; it is
        // also the capacity handed to Rx through rspBufLen.
        byte[] rspBuf = new byte[271];
        int[] rspBufLen = new int[1];
        String logTag = Integer.toHexString(cmdType);
        // Every return after a successful tryLock unlocks exactly once, including the exception
        // path.
        if (!lock.tryLock())
            return 3;
        statusWord = 0;
        try {
            reqBuf[0] = cmdType;
            // Payload length is stored little-endian, so dataLen 300 gives byte 1 = 0x2C and byte
            // 2 = 0x01; bytes 3 and 4 always stay 0.
            reqBuf[1] = (byte) (dataLen % 256);
            reqBuf[2] = (byte) (dataLen / 256);
            reqBuf[3] = 0;
            reqBuf[4] = 0;
            reqBuf[5] = slot;
            // Post-increment, so the first request after construction carries sequence 0.
            reqBuf[6] = sequence++;
            reqBuf[7] = param[0];
            reqBuf[8] = 0;
            reqBuf[9] = 0;
            rspBufLen[0] = 271;
            for (int i = 0; i < dataLen; i++)
                reqBuf[10 + i] = data[i];
            if (!hardwareInterface.Tx(reqBuf, 10 + dataLen)) {
                lock.unlock();
                return 1;
            }
            if (!hardwareInterface.Rx(rspBuf, rspBufLen)) {
                lock.unlock();
                return 1;
            }
            // Masking with 0xff and casting back leaves the byte unchanged, so this is a plain
            // comparison of the reply type against 0x82.
            if ((byte) (rspBuf[0] & 0xff) != -126) {
                lock.unlock();
                return 1;
            }
            byte ret = rspBuf[7];
            int returnCode2 = ret & 0xff;
            // Any bit in the status byte's high nibble marks failure; for example status 0x41 with
            // error byte 0xFE gives statusWord 0x41FE and a return of 2.
            if ((ret & 0xf0) != 0) {
                returnCode2 <<= 8;
                returnCode2 += rspBuf[8] & 0xff;
                statusWord = returnCode2;
                String statusWordStr = Integer.toHexString(statusWord);
                lock.unlock();
                return 2;
            }
            // With the high nibble clear, low bits 01 return 17 and low bits 10 return 5, both
            // leaving the two bytes in statusWord; 00 and 11 fall through to success. Example:
            // status 0x02 with error byte 0x00 sets statusWord 0x0200 and returns 5.
            switch ((ret & 3)) {
                case 1:
                    statusWord = returnCode2 << 8;
                    statusWord += rspBuf[8] & 0xff;
                    lock.unlock();
                    return 17;
                case 2:
                    statusWord = returnCode2 << 8;
                    statusWord += rspBuf[8] & 0xff;
                    lock.unlock();
                    return 5;
            }
            // Set before the copy: a 15-byte reply gives bufferLen 5 and copies rspBuf[10..14],
            // while a reply under 10 bytes gives a negative length and copies nothing.
            bufferLen[0] = rspBufLen[0] - 10;
            param[0] = rspBuf[9];
            for (int i = 0; i < rspBufLen[0] - 10; i++)
                buffer[i] = rspBuf[10 + i];
        } catch (Exception e) {
            // Any exception, such as null data with a non-zero dataLen or an undersized buffer,
            // unlocks and maps to 1.
            String exceptionStr = Integer.toHexString(cmdType);
            String errorMsg = e.getMessage();
            lock.unlock();
            return 1;
        }
        lock.unlock();
        return 0;
    }

    /**
     * Reads replies until a final one arrives. A reply of type 0x80 whose byte 7 is not 0x80
     * returns 0, leaving the reply in rspBuf and its length in rspBufLen. A failed Rx, a length
     * above 271, any other type or an exception returns 1. There is no retry limit, so polling
     * goes on for as long as each reply asks for more time.
     */
    private static int receiveResponse(HardwareInterface hardwareInterface, byte[] rspBuf, int[] rspBufLen) throws NullPointerException {
        try {
            while (true) {
                boolean ret = hardwareInterface.Rx(rspBuf, rspBufLen);
                if (!ret)
                    break;
                if (rspBufLen[0] > 271)
                    break;
                byte msgType = (byte) (rspBuf[0] & 0xff);
                if (msgType == (byte) 128) {
                    byte errorCode = rspBuf[7];
                    if ((byte) (errorCode & 0xff) != (byte) 128)
                        return 0;
                    else {
                        // the reader asks for more time; wait and poll again
                        try {
                            // An interrupt during the sleep is caught and the loop continues; the
                            // exception clears the thread's interrupt status.
                            Thread.sleep(80L);
                        } catch (InterruptedException e) {
                            String errorMsg = e.getMessage();
                        }
                        // After Rx, rspBufLen holds the received length, which the callers read as
                        // such, so the full capacity is restored before the next read.
                        rspBufLen[0] = 271;
                    }
                } else
                    break;
            }
        } catch (Exception e) {
            String errorMsg = e.getMessage();
        }
        return 1;
    }

    /**
     * Works like transceiveLongCommand, but sends all three param bytes in header bytes 7 to 9 and
     * gets the reply through receiveResponse, so it expects type 0x80 and waits out time-extension
     * replies. Its failure test checks only the top two status bits (mask 0xc0), so a status of
     * 0x20 is no error here although the other helpers treat it as one. Nothing is written back to
     * param.
     */
    private int transceiveWriteCommand(HardwareInterface hardwareInterface, byte cmdType, byte slot, byte[] param, byte[] data, int dataLen, byte[] buffer,
                                       int[] bufferLen)
            throws NullPointerException {
        byte[] reqBuf = new byte[10 + dataLen];
        byte[] rspBuf = new byte[271];
        int[] rspBufLen = new int[1];
        String logTag = Integer.toHexString(cmdType);
        if (!lock.tryLock())
            return 3;
        statusWord = 0;
        try {
            reqBuf[0] = cmdType;
            reqBuf[1] = (byte) (dataLen % 256);
            reqBuf[2] = (byte) (dataLen / 256);
            reqBuf[3] = 0;
            reqBuf[4] = 0;
            reqBuf[5] = slot;
            reqBuf[6] = sequence++;
            reqBuf[7] = param[0];
            reqBuf[8] = param[1];
            reqBuf[9] = param[2];
            for (int i = 0; i < dataLen; i++)
                reqBuf[10 + i] = data[i];
            rspBufLen[0] = 271;
            if (!hardwareInterface.Tx(reqBuf, 10 + dataLen)) {
                lock.unlock();
                return 1;
            }
            // receiveResponse returns only 0 or 1, so a failure here always surfaces as 1.
            int ret = receiveResponse(hardwareInterface, rspBuf, rspBufLen);
            if (ret != 0) {
                lock.unlock();
                return ret;
            }
            byte retCode = rspBuf[7];
            int returnCode2 = retCode & 0xff;
            // Example: status 0x40 with error byte 0x12 gives statusWord 0x4012 and a return of 2.
            if ((retCode & 0xc0) != 0) {
                returnCode2 <<= 8;
                returnCode2 += rspBuf[8] & 0xff;
                statusWord = returnCode2;
                String statusWordStr = Integer.toHexString(statusWord);
                lock.unlock();
                return 2;
            }
            switch ((retCode & 3)) {
                case 1:
                    statusWord = returnCode2 << 8;
                    statusWord += rspBuf[8] & 0xff;
                    lock.unlock();
                    return 17;
                case 2:
                    statusWord = returnCode2 << 8;
                    statusWord += rspBuf[8] & 0xff;
                    lock.unlock();
                    return 5;
            }
            bufferLen[0] = rspBufLen[0] - 10;
            for (int i = 0; i < rspBufLen[0] - 10; i++)
                buffer[i] = rspBuf[10 + i];
        } catch (Exception e) {
            String exceptionStr = Integer.toHexString(cmdType);
            String errorMsg = e.getMessage();
            lock.unlock();
            return 1;
        }
        lock.unlock();
        return 0;
    }

    /**
     * Sends a header-only request carrying three parameter bytes and reads a reply into a 10-byte
     * buffer, accepting only type 0x81 (-127). On success data[0] receives reply byte 9; the
     * status byte's low two bits are not inspected.
     */
    private int transceiveShortCommand(HardwareInterface hardwareInterface, byte cmdType, byte slot, byte[] param, byte[] status, byte[] data)
            throws NullPointerException {
        byte[] reqBuf = new byte[10];
        byte[] rspBuf = new byte[10];
        int[] rspBufLen = new int[1];
        String logTag = Integer.toHexString(cmdType);
        if (!lock.tryLock())
            return 3;
        statusWord = 0;
        try {
            reqBuf[0] = cmdType;
            reqBuf[1] = 0;
            reqBuf[2] = 0;
            reqBuf[3] = 0;
            reqBuf[4] = 0;
            reqBuf[5] = slot;
            reqBuf[6] = sequence++;
            reqBuf[7] = param[0];
            reqBuf[8] = param[1];
            reqBuf[9] = param[2];
            rspBufLen[0] = 10;
            if (!hardwareInterface.Tx(reqBuf, 10)) {
                lock.unlock();
                return 1;
            }
            if (!hardwareInterface.Rx(rspBuf, rspBufLen)) {
                lock.unlock();
                return 1;
            }
            byte msgType = rspBuf[0];
            if ((byte) (msgType & 0xff) != -127) {
                lock.unlock();
                return 1;
            }
            byte retCode = rspBuf[7];
            int returnCode2 = retCode & 0xff;
            // Written before the error check, so the caller sees the raw status byte whether 0 or
            // 2 is returned.
            status[0] = retCode;
            if ((retCode & 0xf0) != 0) {
                returnCode2 <<= 8;
                returnCode2 += rspBuf[8] & 0xff;
                statusWord = returnCode2;
                String statusWordStr = Integer.toHexString(statusWord);
                lock.unlock();
                return 2;
            }
            data[0] = rspBuf[9];
        } catch (Exception e) {
            String exceptionStr = Integer.toHexString(cmdType);
            String errorMsg = e.getMessage();
            lock.unlock();
            return 1;
        }
        lock.unlock();
        return 0;
    }

    /**
     * Uses the same command byte 99 as queryCard, but goes through CcidTransport and
     * sendSimpleCommand, so it always targets slot 0 and takes no lock. Status and data are local,
     * so only the result code reaches the caller.
     */
    public final int queryCardStatus(CcidTransport hardwareInterface) {
        byte param[] = new byte[3];
        byte status[] = new byte[1];
        byte data[] = new byte[2];
        return sendSimpleCommand(hardwareInterface, (byte) 99, param, status, data);
    }

    /**
     * Command 99 with zero parameters on the locked short path; the status and data bytes are
     * discarded.
     */
    public final int queryCard(HardwareInterface hardwareInterface, byte slot) {
        byte param[] = new byte[3];
        byte status[] = new byte[1];
        byte data[] = new byte[2];
        return transceiveShortCommand(hardwareInterface, (byte) 99, slot, param, status, data);
    }

    private static final byte TYPE_RDMI_DATA_CMD = 107;

    /**
     * Inline variant of the long exchange using command byte 107 and zero parameters. It accepts
     * only reply type 0x83 (-125), treats the status byte's high nibble as failure, ignores the
     * low two bits and returns nothing through a param array. bufferLen is set after the copy, so
     * an undersized buffer returns 1 with bufferLen untouched.
     */
    public final int writeMainBuffer(HardwareInterface hardwareInterface, byte slot, byte[] data, int dataLen, byte[] buffer, int[] bufferLen) {
        byte[] reqBuf = new byte[10 + dataLen];
        byte[] rspBuf = new byte[271];
        int[] rspBufLen = new int[1];
        if (!lock.tryLock())
            return 3;
        statusWord = 0;
        try {
            reqBuf[0] = TYPE_RDMI_DATA_CMD;
            reqBuf[1] = (byte) (dataLen % 256);
            reqBuf[2] = (byte) (dataLen / 256);
            reqBuf[3] = 0;
            reqBuf[4] = 0;
            reqBuf[5] = slot;
            reqBuf[6] = sequence++;
            reqBuf[7] = 0;
            reqBuf[8] = 0;
            reqBuf[9] = 0;
            for (int i = 0; i < dataLen; i++)
                reqBuf[10 + i] = data[i];
            rspBufLen[0] = 271;
            if (!hardwareInterface.Tx(reqBuf, 10 + dataLen)) {
                lock.unlock();
                return 1;
            }
            if (!hardwareInterface.Rx(rspBuf, rspBufLen)) {
                lock.unlock();
                return 1;
            }
            if ((byte) (rspBuf[0] & 0xff) != -125) {
                lock.unlock();
                return 1;
            }
            byte ret = rspBuf[7];
            int returnCode2 = ret & 0xff;
            if ((ret & 0xf0) != 0) {
                returnCode2 <<= 8;
                returnCode2 += rspBuf[8] & 0xff;
                statusWord = returnCode2;
                String statusWordStr = Integer.toHexString(statusWord);
                lock.unlock();
                return 2;
            }
            for (int i = 0; i < rspBufLen[0] - 10; i++)
                buffer[i] = rspBuf[10 + i];
            bufferLen[0] = rspBufLen[0] - 10;
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            lock.unlock();
            return 1;
        }
        lock.unlock();
        return 0;
    }

    /**
     * Command 111 through transceiveWriteCommand, with header bytes 7 to 9 set to mode, addr[0]
     * and addr[1]; addr must have at least two elements.
     */
    public final int writeMemoryCommand(HardwareInterface hardwareInterface, byte slot, byte mode, byte[] addr, byte[] data, int dataLen, byte[] buffer,
                                        int[] bufferLen) {
        byte[] param = new byte[3];
        param[0] = mode;
        param[1] = addr[0];
        param[2] = addr[1];
        byte[] data_buf = data;
        int data_len = dataLen;
        return transceiveWriteCommand(hardwareInterface, (byte) 111, slot, param, data_buf, data_len, buffer, bufferLen);
    }

    /**
     * Command 98 with mode in header byte 7 and no payload; a null data array works because the
     * copy loop runs zero times.
     */
    public final int readMemoryCommand(HardwareInterface hardwareInterface, byte slot, byte mode, byte[] buffer, int[] bufferLen) {
        byte[] param = new byte[3];
        param[0] = mode;
        int data_len = 0;
        byte[] data_buf = null;
        return transceiveWriteCommand(hardwareInterface, (byte) 98, slot, param, data_buf, data_len, buffer, bufferLen);
    }

    /**
     * Command 97 with a payload; param[0] goes out in header byte 7 and is replaced by reply byte
     * 9 on success.
     */
    public final int writeDataCommand(HardwareInterface hardwareInterface, byte slot, byte[] data, int dataLen, byte[] buffer, int[] bufferLen, byte[] param) {
        byte[] data_buf = data;
        int data_len = dataLen;
        return transceiveLongCommand(hardwareInterface, (byte) 97, slot, data_buf, data_len, buffer, bufferLen, param);
    }

    public final int readDataCommand(HardwareInterface hardwareInterface, byte slot, byte[] buffer, int[] bufferLen, byte[] param) {
        // Clears param[0] so the request carries 0 in byte 7; on success it comes back holding
        // reply byte 9.
        param[0] = 0;
        byte[] data_buf = null;
        int data_len = 0;
        return transceiveLongCommand(hardwareInterface, (byte) 108, slot, data_buf, data_len, buffer, bufferLen, param);
    }

    /**
     * Command 101 on the locked short path; status[0] and data[0] receive reply bytes 7 and 9.
     */
    public final int transferData(HardwareInterface hardwareInterface, byte slot, byte[] status, byte[] data) {
        byte param[] = new byte[3];
        return transceiveShortCommand(hardwareInterface, (byte) 101, slot, param, status, data);
    }

    /**
     * Command 101 through CcidTransport with zero parameters, always on slot 0.
     */
    public final int sendDataCommand(CcidTransport hardwareInterface, byte[] status, byte[] result) {
        byte[] param = new byte[3];
        return sendSimpleCommand(hardwareInterface, (byte) 101, param, status, result);
    }

    /**
     * Uses the same 10-byte header and 0x81 reply check as transceiveShortCommand, but talks to
     * CcidTransport send/receive, fixes the slot at 0 and takes its sequence from phStatus. It
     * holds no lock and never touches statusWord. It returns 1 on transport failure, a wrong type
     * or an exception, 2 when the status byte's high nibble is set (status[0] already holds it),
     * and otherwise 0 with result[0] taken from reply byte 9.
     */
    private int sendSimpleCommand(CcidTransport hardwareInterface, byte cmdType, byte[] param, byte[] status, byte[] result) throws NullPointerException {
        byte[] reqBuffer = new byte[10];
        byte[] rspBuffer = new byte[10];
        int[] rspBufferLen = new int[1];
        try {
            reqBuffer[0] = cmdType;
            reqBuffer[1] = 0;
            reqBuffer[2] = 0;
            reqBuffer[3] = 0;
            reqBuffer[4] = 0;
            reqBuffer[5] = 0;
            reqBuffer[6] = phStatus++;
            reqBuffer[7] = param[0];
            reqBuffer[8] = param[1];
            reqBuffer[9] = param[2];
            rspBufferLen[0] = 10;
            if (!hardwareInterface.send(reqBuffer, 10))
                return 1;
            if (!hardwareInterface.receive(rspBuffer, rspBufferLen))
                return 1;
            byte type = rspBuffer[0];
            if ((byte) (type & 0xff) != -127)
                return 1;
            status[0] = rspBuffer[7];
            if ((status[0] & 0xf0) != 0)
                return 2;
            result[0] = rspBuffer[9];
        } catch (Exception e) {
            return 1;
        }
        return 0;
    }
}
