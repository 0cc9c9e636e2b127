/*
 * Adds SLE4428 memory-card commands to Reader. Each command goes through escape with a declared
 * length of 11 on the current slot. Both constructors switch the reader into SLE4428 mode and
 * throw ReaderException if that fails, so an instance exists only after a successful switch. Reads
 * split requests into chunks of at most 0x7B bytes, while write and verify commands expect a
 * one-byte reply and return 8 on any deviation. VerifyPSCAndEraseErrorCounter chains a counter
 * read, a counter write, two verifies and an erase, stopping at the first failure.
 */
package brisato.ccid;

import brisato.hw.HardwareInterface;

/**
 * ccid class for sle4428 feature
 *
 
 **/
public class Reader4428 extends Reader
{
    /**
     *     @link brisato.ccid.Reader#Reader(HardwareInterface, byte)
     * for exceptions
     */
    public Reader4428(HardwareInterface interfaceDevice) throws IllegalArgumentException,ReaderException
    {
        // The parent constructor has already validated the hardware, so a failure here comes only
        // from the mode switch.
        super(interfaceDevice);
        if (this.switchMode(Reader.CardModeSLE4428)!=0){
            throw new ReaderException("fail to switch card mode");
        }
    }

    /**
     Creates a new instance of Reader4428 with a HardwareInterface object and a slot number 
     */
    public Reader4428(HardwareInterface interfaceDevice, byte slot) throws IllegalArgumentException,ReaderException {
        super(interfaceDevice, slot);
        if (this.switchMode(Reader.CardModeSLE4428)!=0){
            throw new ReaderException("fail to switch card mode with slot "+slot);
        }
    }


    /**
     * Reads length bytes from offset in chunks of at most 123 bytes; for example, 300 bytes become
     * chunks of 123, 123 and 54. output must hold the whole count, and actualLength[0] ends as the
     * sum of received counts. Null arguments return 8, and a length of zero or less returns 0 with
     * nothing read.
     */
    public int SLE4428Cmd_Read8Bits(int offset,int length,byte[] output,int[] actualLength){
        int returnValue = 8;
        int[] pLength = new int[1];
        pLength[0] = 0;
        if (actualLength == null || output == null) {
            return returnValue;
        }
        actualLength[0] = 0;
        while (length > 0) {
            int chunk = length > 0x7B ? 0x7B : length; // 123
            
            byte[] buffer = {
                 0x40 // 0x00
                ,(byte)(0xFF82 | (this.slot == 0 ? 0x00 : 0x08))//index   0x01
                ,(byte)( chunk       & 0xFF )    // 0x02
                ,(byte)((chunk >> 8) & 0xFF )    // 0x03
                ,0x00                            // 0x04
                ,0x00                            // 0x05
                ,0x03                            // 0x06
                ,0x00                            // 0x07
                ,(byte)(0x0E + ((offset & 0x0300)>>2))//index  0x08
                ,(byte)offset                   // 0x09
                ,0x00                           // 0x0A
                 };
            
            
        	pLength[0] = 0;
            byte[] chunkData = new byte[chunk];
            returnValue = this.escape(buffer, buffer.length, chunkData, pLength);

            if (returnValue != 0) {
                return returnValue;
            }
            // Copies as many bytes as the reply reported, while offset and length advance by the
            // requested chunk, so a short reply leaves a gap at the end of output.
            System.arraycopy(chunkData, 0, output, actualLength[0], pLength[0]);
            length = length - chunk;
            offset = offset + chunk;
            actualLength[0] += pLength[0];
        }
        return 0;
    }



    /**
     * Requests twice the chunk size, since the reply interleaves data and protection bits, and
     * splits even reply bytes into pDataBit1 and odd ones into pDataBit0. Results are indexed from
     * zero relative to the starting offset. Any reply not exactly chunk*2 bytes long returns 2.
     */
    public int SLE4428Cmd_Read9Bits(int offset, int length, byte[] pDataBit1, byte[] pDataBit0, int[] actualLength){

        int returnValue = 8;
        int[] pLength = new int[1];
        pLength[0] = 0;
        if (actualLength == null || pDataBit1 == null || pDataBit0 == null) {
            return returnValue;
        }
        actualLength[0] = 0;
        int tmpOffset = offset;
        
        while (length > 0) {
            int chunk = length > 0x7B ? 0x7B : length; // 123
            // This is the index in the output arrays where this chunk starts, such as 123 for the
            // second chunk.
            int firstEvenByte = tmpOffset - offset;
            

                byte[] buffer = {
                    0x40 // 0x00
                   ,(byte)(0xFF82 | (this.slot == 0 ? 0x00 : 0x08))//index    0x01
                   ,(byte)( (chunk*2)      & 0xFF)    // 0x02
                   ,(byte)(((chunk*2) >> 8) & 0xFF)    // 0x03
                   ,0x01                            // 0x04
                   ,0x00                             // 0x05
                   ,0x03                             // 0x06
                   ,0x00                              // 0x07
                   ,(byte)(0x0c + ((tmpOffset & 0x0300)>>2))//index  0x08
                   ,(byte)tmpOffset                   // 0x09
                   ,0x00                           // 0x0A
                    };
                
                byte[] TxTempBuffer = new byte[(chunk*2)];
                
                returnValue = this.escape(buffer, buffer.length, TxTempBuffer, pLength);

            if (returnValue!= 0 || pLength[0] != (chunk*2)) {
                returnValue=2;
            } else {
                for(int i = 0; i < chunk; i++)
                {
                    pDataBit1[i + firstEvenByte] = TxTempBuffer[2*i];
                    pDataBit0[i + firstEvenByte] = TxTempBuffer[2*i+1];
                    pLength[0] = chunk;
                }
            }
            if (returnValue != 0) {
                return returnValue;
            }
            length = length - chunk;
            tmpOffset = tmpOffset + chunk;
            actualLength[0] += pLength[0];
        }
        for(int j = 0;j<actualLength[0];j++){
        	Integer.toHexString(pDataBit1[j]);
        }
        for(int i = 0;i<actualLength[0];i++){
        	Integer.toHexString(pDataBit0[i]);
        }
        return 0;
    }




    /**
     * Succeeds only when escape returns 0 and the reply is exactly one byte equal to 0x02; any
     * other outcome returns 8.
     */
    public int  SLE4428Cmd_Verify1stPSC(byte pPSC1){

        byte uCardHandle = (byte)(this.slot == 0 ? 0x00 : 0x08);

            byte AbRxBuffer[] = new byte[1];
            int LengthReceived[] = {0};
            byte AbBlock[] = {};

            int returnValue = this.escape(AbBlock, 11, AbRxBuffer, LengthReceived);

            
            if(returnValue != 0
                    || LengthReceived[0] != 1
                    || AbRxBuffer[0] != 0x02
                    )
            {
                returnValue=8;
            }
            if(returnValue != 0){
                return returnValue;
            }

        return returnValue;

    }



    /**
     * Applies the same rule as the first verify: exactly one reply byte equal to 0x02, otherwise
     * 8.
     */
    public int  SLE4428Cmd_Verify2ndPSC(byte pPSC2){

        byte uCardHandle = (byte)(this.slot == 0 ? 0x00 : 0x08);

            byte AbRxBuffer[] = new byte[1];
            int LengthReceived[] = {0};
            byte AbBlock[] = {};

            int returnValue = this.escape(AbBlock, 11, AbRxBuffer, LengthReceived);

            
            if(returnValue != 0
                    || LengthReceived[0] != 1
                    || AbRxBuffer[0] != 0x02
                    )
            {
                returnValue = 8;
            }
            if(returnValue != 0){
                return returnValue;
            }

        return returnValue;

    }



    /**
     * pPSCError[0] is cleared first and set to 2 on any later failure, while the return value
     * carries the failing step's own code. Address 1021 holds the error counter, and it is erased
     * to 0xFF only after both verifies succeed.
     */
    public int SLE4428Cmd_VerifyPSCAndEraseErrorCounter(byte pbyPSC1, byte pbyPSC2, int[] pPSCError){
        int        returnValue;
        byte        byErrorCounter[] = new byte[1];
        byte        pbyData[] = new byte[1];
        int        actualLength[] = new int[1];
        if (pPSCError==null) {
            returnValue = 8;
            return returnValue;
        }else{
            pPSCError[0]=0x00;
        }
        returnValue = this.SLE4428Cmd_Read9Bits(1021, 1, byErrorCounter, pbyData, actualLength);
        if(returnValue != 0){
        	pPSCError[0] = 2;
            return returnValue;
        }
        else
        {
            // find the first set bit of the error counter
            byte byCounts = 0;
            while(byCounts < 8)
            {
                if((byErrorCounter[0] & (1 << byCounts)) != 0)
                {
                    break;
                }
                ++byCounts;
            }

            // A counter with no set bit gives 8 with no write attempted; for example, 0x00 means
            // no attempts remain.
            if(byCounts == 8){
            	pPSCError[0] = 2;
                return 8;
            }

            // Clears the lowest set bit; a counter of 0xF8, for example, becomes 0xF0 before the
            // write.
            byErrorCounter[0] = (byte)(byErrorCounter[0] & ~(1 << byCounts));

            returnValue = this.SLE4428Cmd_WriteErrorCounter(byErrorCounter[0]);
            if(returnValue != 0){
            	pPSCError[0] = 2;
                return returnValue;
            }
            else
            {
                returnValue = this.SLE4428Cmd_Verify1stPSC(pbyPSC1);
                if(returnValue != 0){
                	pPSCError[0] = 2;
                    return returnValue;
                }
                
                else
                {
                	returnValue = this.SLE4428Cmd_Verify2ndPSC(pbyPSC2);
                    if(returnValue != 0){
                    	pPSCError[0] = 2;
                        return returnValue;
                    }
                    else
                    {
                    	returnValue = this.SLE4428Cmd_WriteEraseWithoutPB(1021, (byte)0xFF);
                        if(returnValue != 0){
                        	pPSCError[0] = 2;
                            return returnValue;
                        }
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Succeeds only when the single reply byte is at least 0x5A. Because Java bytes are signed,
     * reply values 0x80–0xFF compare as negative and fail.
     */
    public int SLE4428Cmd_WriteEraseWithPB(int offset, byte pbyPB) {

        byte AbRxBuffer[] = new byte[1];
        byte CardHandle = (byte)(this.slot == 0 ? 0x00 : 0x08);
        int actualLength[] = {0};

        int returnValue = this.escape(new byte[]{}, 11, AbRxBuffer, actualLength);

        if (returnValue != 0
                || actualLength[0] != 1 
                || AbRxBuffer[0] < 0x5A)
        {
            returnValue = 8;
        }
        if(returnValue != 0){
            return returnValue;
        }

        return returnValue;

    }




    public int SLE4428Cmd_WriteEraseWithoutPB(int offset, byte pbyPB){


        int returnValue = 8;
        byte[] pbyData = new byte[1];

        int[] actualLength = {0};
        byte uCardHandle = (byte)(this.slot == 0 ? 0x00 : 0x08);
        // ORing with (byte)0xFF82, which is 0x82, gives the same handle byte as the read frames:
        // 0x82 or 0x8A.
        uCardHandle |= (byte)0xFF82;
        byte[] buf = {
         (byte)0x40
        ,(byte)uCardHandle
        ,(byte)0x01
        ,(byte)0x00
        ,(byte)0x00
        ,(byte)0x01
        ,(byte)0x03
        ,(byte)0x00
        ,(byte)(0x33 + ((offset & 0x0300)>>2))
        ,(byte)offset                                
        ,pbyPB
        };
        
        returnValue = this.escape(buf, buf.length, pbyData, actualLength);

        // Any escape error, a reply other than one byte, or a signed reply byte below 0x5A returns
        // 8.
        if (returnValue != 0
                || actualLength[0] != 1
                || pbyData[0] < 0x5A
                )
        {
            returnValue = 8;
        }

        return returnValue;

    }





    public int SLE4428Cmd_WriteErrorCounter(byte pbyData) {
        
        byte pbyData2[] = new byte[1];
        int actualLength[] = {0};

        byte CardHandle = (byte)(this.slot == 0 ? 0x00 : 0x08);
        CardHandle |= (byte)0xFF82;
        
        int returnValue = this.escape(new byte[]{}, 11, pbyData2, actualLength);

        
        // This command accepts a smaller reply than the erase commands: one byte of at least 0x04,
        // compared as a signed value.
        if (returnValue != 0
                || actualLength[0] != 1
                || pbyData2[0] < 0x04
                )
        {
            returnValue = 8;
        }
        if(returnValue != 0){
            return returnValue;
        }


        return returnValue;

    }





    public int SLE4428Cmd_WritePBWithDataComparison(int offset, byte pbyPB){
        
        byte pbyData2[] = new byte[1];
        int length[] = {0};
        
        byte CardHandle = (byte)(this.slot == 0 ? 0x00 : 0x08);
        CardHandle |= (byte)0xFF82;
        
        byte cmd[] = {
        (byte)0x40,
        (byte)CardHandle,
        (byte)0x01,
        (byte)0x00,
        (byte)0x00,
        (byte)0x01,
        (byte)0x03,
        (byte)0x00,
        (byte)(0x30 + ((offset & 0x0300)>>2)),(byte)offset,
        (byte)pbyPB
        };
        
        int returnValue = this.escape(cmd, cmd.length, pbyData2, length);

        
            // Shares the erase commands' rule: one reply byte of at least 0x5A (signed), otherwise
            // 8.
            if (returnValue != 0 || length[0] != 1 || pbyData2[0] < 0x5A )
            {
                returnValue = 8;
            }
            if(returnValue != 0){
                return returnValue;
            }

        return returnValue;

    }



}
