/*
 * Wraps a hardware interface as a card reader bound to one slot, with card status, power,
 * protocol, raw exchange and card-mode operations that each report an int status code.
 * Construction validates the device: attachHardware builds the protocol helper, ATR store and
 * activity monitor, then for USB devices checks the vendor id and queries the firmware version,
 * and clears its state and throws on rejection. Most public operations check isDeviceAvailable and
 * the initialized flag first, returning 9 or 4 before touching the command channel. Power-on
 * parses the returned bytes into the ATR store that getAtr and getAtrString read; power-off and
 * close clear it.
 */
package brisato.ccid;

import brisato.hw.HWType;
import brisato.hw.HardwareInterface;

import android.hardware.usb.UsbDevice;

/**
 *ccid reader
 *
 */
public class Reader 
{
	/**
	 * Slot status codes, matched against the low two bits of the reply's status byte in
	 * getCardStatus.
	 */
	public static final byte SLOT_STATUS_CARD_ABSENT    = 0x02;	
	public static final byte SLOT_STATUS_CARD_INACTIVE  = 0x01;	
	public static final byte SLOT_STATUS_CARD_ACTIVE    = 0x00;	
	/**
	 * Protocol codes written by getProtocol; NA is preset and stays when the reply byte is neither
	 * 0x00 nor 0x01.
	 */
	public static final byte CCID_PROTOCOL_NA			= 0x03;
	public static final byte CCID_PROTOCOL_T0          = 0x01;
	public static final byte CCID_PROTOCOL_T1          = 0x02;
	/**
	 * Card modes handed to switchMode; Reader4428 passes CardModeSLE4428 from both of its
	 * constructors.
	 */
	public static final byte CardModeSLE4428		= 0x03;
	public static final byte CardModeSLE4442		= 0x04;
	public static final byte CardModeASYNC			= 0x01;
	/**
	 * The only two actions setPower acts on; any other value returns its initial result of 8.
	 */
	public static final int CCID_POWEROFF			= -1;
	public static final int CCID_POWERON			= 0x01;
	/**
	 * Protected so subclasses can derive their card handle from it: 0x00 for slot 0, 0x08 for any
	 * other slot.
	 */
	protected byte slot;
	/**
	 * Set only for USB devices that pass the vendor check; switchMode tests it against the range
	 * 0x9520–0x9526.
	 */
	private int productId;
	private CcidProtocol commandChannel;
	private AtrInfo atrInfo;
	private UsbCcidDevice activityMonitor;
	/**
	 * Becomes true only when attachHardware accepts the device, and gates almost every public
	 * operation.
	 */
	private boolean initialized;
	private HardwareInterface hardware;

	public Reader(HardwareInterface interfaceDevice) throws IllegalArgumentException 
	{
		// The slot is set before attachHardware because the version query made during attachment
		// is sent on that slot.
		this.setSlot((byte) 0);
		this.attachHardware(interfaceDevice);
	}

	public Reader(HardwareInterface interfaceDevice, byte slot) throws IllegalArgumentException {
		this.setSlot(slot);
		this.attachHardware(interfaceDevice);
	}


	/**
	 * Sends an empty request with a declared length of 8 through writeMainBuffer and expects a 6-
	 * or 8-byte reply. It returns 9 without a device, 2 on a channel error or a wrong length, and
	 * 0 after copying receive bytes 6 and 7 into result. The result array therefore needs at least
	 * two elements.
	 */
	private int readVersion(byte[] result){
		
		int[] ReceivedLength = {0};
		byte[] pAbRxBuffer = new byte[18];
		byte[] pAbTxBuffer = {};
		String s;
		int returnValue;
		int len;
			
		if (!isDeviceAvailable())
			return 9;
		returnValue = commandChannel.writeMainBuffer
		            (hardware, slot
		            ,pAbTxBuffer
		            ,8
		            ,pAbRxBuffer
		            , ReceivedLength
		            );
			
		if (returnValue != 0)
		{
		    s = Integer.toString(returnValue);
		    return 2;
		}
		len = ReceivedLength[0];
		// Only replies of 6 or 8 bytes pass; a 7-byte reply, for example, returns 2.
		if((len!=8) && ((len!=6) ))
		     return 2;
		for(int i = 0; i<ReceivedLength[0]; i++){
		    Integer.toHexString((pAbRxBuffer[i]&0xFF));
		}

		result[0] = pAbRxBuffer[6];
		result[1] = pAbRxBuffer[7];    
		return 0;
	}
	    
	private void attachHardware(HardwareInterface newDevice) throws IllegalArgumentException 
	{
		hardware = newDevice;
		initialized = false;
		
		// A null interface or one without a device object is rejected before any helper objects
		// are built.
		if (newDevice == null 
				|| newDevice.getmDevObj() == null)
			throw new IllegalArgumentException("Hardware Interface parameter is invalid");
		commandChannel = new CcidProtocol();
		atrInfo = new AtrInfo();
		activityMonitor = new UsbCcidDevice(null, null, (byte)0x60);
		
		
		HWType hwType = this.hardware.getHWType();
		byte pVersion[] = new byte[2];
		
		boolean isSupportDev = false;
		// The enum ordinal is mapped through getHwTypeOrdinals, and only code 2 (USB) has a case.
		// eEMPTY and eRS232 therefore leave isSupportDev false and end in the "reader not support"
		// exception.
		switch (getHwTypeOrdinals()[hwType.ordinal()]){
		case 2://usb
			final UsbDevice dev = (UsbDevice) hardware.getmDevObj();
        	
        	// A device with another vendor id leaves the switch with isSupportDev still false, so
        	// construction fails.
        	if (dev.getVendorId() != 1423)
        		break;
        	
        	this.productId = dev.getProductId();
        	
        	// For products 0x9520–0x9526 a failed version query is accepted if
        	// AtrInfo.isSupportedProduct approves the device. Because || short-circuits, that
        	// check runs only after readVersion fails; other products need readVersion to return
        	// 0.
        	if (productId >= 0x9520 
        		&& productId <= 0x9526)
        	{	//9520-9526
        		isSupportDev = readVersion(pVersion) == 0
        				|| AtrInfo.isSupportedProduct(hardware, dev.getProductId());
        	}
        	else
        	{
        		isSupportDev = readVersion(pVersion) == 0;
        	}
		}
		// On rejection the hardware, channel and ATR references are nulled before the throw, so
		// isDeviceAvailable reports false, and initialized remains false from its reset at the
		// top.
		if (isSupportDev){
			initialized = true;
		}
		else{
			hardware = null;
			commandChannel = null;
			atrInfo = null;
			throw new IllegalArgumentException("reader not support");
		}
		
	}


	/**
	 * True only while a hardware object is held and it reports a device set; rejection in
	 * attachHardware and destroy both null the hardware.
	 */
	private boolean isDeviceAvailable() 
	{
		if (hardware == null)
			return false;
		if (!hardware.IsDevSet())
			return false;
		return true;	
	}

		

	/*************************************** Public Functions ***************************************/

	public int close() 
	{
		int iResult;
		String strError;
		
		// Clears the stored ATR before queryCard, so the ATR is gone even if the call fails; the
		// activity monitor is reset only on success. This method returns 4 when uninitialized,
		// whereas connect returns 9.
		if (!isDeviceAvailable())
			return 9;			
		if (!initialized)
			return 4;
			
		atrInfo.clear();
		iResult = this.commandChannel.queryCard(
                hardware,slot);
		
		if (iResult != 0)
		{
			strError = Integer.toString(iResult);
			return iResult;
		}
		activityMonitor.reset();
		return iResult;
	}

	public int connect() 
	{	    
		byte CardStatus[] = new byte[1];
		int iResult;
		
		if (!isDeviceAvailable())
			return 9;
		if (!initialized)
			return 9;		
		// Only a status result of exactly 1 aborts the connect; codes such as 8 or 9 from
		// getCardStatus are ignored and connect still returns 0.
		iResult = this.getCardStatus(CardStatus);
		if (iResult == 1)
		{
			Integer.toHexString(iResult);
			return iResult;
		}
		activityMonitor.checkStatus();
		activityMonitor.reset();
	    return 0;
	}

	public void destroy() 
	{
		// Afterwards isDeviceAvailable is false, so most calls return 9; initialized and the
		// activity monitor are left as they were.
		this.atrInfo.clear();
		this.atrInfo = null;
		this.commandChannel = null;
		this.hardware = null;
	}

	/**
	 * Passes the caller's bytes unchanged to writeMainBuffer on the current slot; the one-element
	 * length array is handed to the channel, and Reader4428 reads it back as the received count.
	 * The monitor is polled before the null checks, which return 8 for any missing buffer.
	 */
	public int escape(byte pAbTxBuffer[], int TxBufferLength, byte pAbRxBuffer[], int pRxBufferLength[]) 
	{		
		if (!this.isDeviceAvailable())
	        return 9;		
		if (!this.initialized)
			return 4;

		activityMonitor.getStatus();
		if (pAbTxBuffer == null 
				|| pAbRxBuffer == null 
				|| pRxBufferLength == null)		
			return 8;
		return this.commandChannel.writeMainBuffer
			(hardware, slot
            ,pAbTxBuffer
	        ,TxBufferLength
	        ,pAbRxBuffer
            ,pRxBufferLength
            );
	}

	public byte[] getAtr() 
	{
		// Only initialization is checked; the value is whatever the last power-on parsed, and it
		// is cleared by power-off and close.
		if (!this.initialized)
			return null;
		return atrInfo.getAtr();
	}

	public String getAtrString() 
	{
		if (!this.initialized)
			return null;
		return atrInfo.getAtrString();
	}

	public int getCardStatus(byte[] CardStatus)
	{	    
	    byte[] RxBuffer = new byte[1];
	    byte status[] = new byte[1];
	    int iResult;
		if(!isDeviceAvailable())
			return 9;
		if (!this.initialized)
			return 4;
		if (CardStatus == null)
			return 8;
		
		// A transferData result of 2 is turned into success just below, so a status byte is still
		// classified in that case.
		iResult = this.commandChannel.transferData(
			hardware
			,this.slot
		    ,status
		    ,RxBuffer
		    );
		
		
		if (iResult == 2)
		{
			iResult = 0;			
		}
		
		this.activityMonitor.readLength();
		// Only the low two bits are classified; for example, a status byte of 0x42 gives 0x02,
		// which is absent. The value 3 matches no case and leaves CardStatus[0] unchanged.
		int byteStatus = (status[0] & 0x03);
		
		switch (byteStatus)
		{
		case Reader.SLOT_STATUS_CARD_ACTIVE:
			CardStatus[0] = Reader.SLOT_STATUS_CARD_ACTIVE;
			break;

		case Reader.SLOT_STATUS_CARD_INACTIVE:
			CardStatus[0] = Reader.SLOT_STATUS_CARD_INACTIVE;
			break;

		case Reader.SLOT_STATUS_CARD_ABSENT:
			CardStatus[0] = Reader.SLOT_STATUS_CARD_ABSENT;
			break;
		}
		return iResult;
	}

	public int getCmdFailCode() 
	{
		if (!this.isDeviceAvailable())
			return 9;		
		else
		if (!this.initialized)
			return 4;
		// Returns the channel's recorded status once the device and initialization checks pass.
		return this.commandChannel.getStatus();
	}

	public HardwareInterface getCurrentDev() 
	{
		return this.hardware;
	}

	public int getProtocol(byte[] prot) 
	{
		byte pAbControlFIDI[] = new byte[7];
		byte RxBuffer[] = new byte[1];
		int[] buffLength = new int[1];
		int iResult;

		
		if (!isDeviceAvailable())
			return 9;		
		else
		if (!initialized)
			return 4;		
		
		else
		if (prot == null)
			return 8;
		// Preset so any failed call or unknown reply still leaves a defined code in prot[0].
		prot[0] = Reader.CCID_PROTOCOL_NA;
		iResult = this.commandChannel.readDataCommand 
		        (hardware
		        , slot
		        ,pAbControlFIDI
		        ,buffLength
	            ,RxBuffer
		 		);	
		if (iResult == 0)
		{
			// The reply values and the constants differ: reply 0x00 becomes T0 (0x01) and reply
			// 0x01 becomes T1 (0x02).
			switch (RxBuffer[0])
			{
			case 0x00:
				prot[0] = Reader.CCID_PROTOCOL_T0;
				break;

			case 0x01:
				prot[0] = Reader.CCID_PROTOCOL_T1;
				break;
			}
		}
		
    return       iResult;	
	}

	public int getSN(byte[] pInfo, byte[] Length)
	{		
		boolean result;
		String errorMessage;
        
		if( !isDeviceAvailable() ) 
			return 9;    
		if( !initialized )
			return 4;
		if (pInfo == null || Length == null)
			return 8;  										
		try 
		{
			// The interface fills pInfo and Length; both a thrown exception and a false result map
			// to 2.
			result = this.hardware.getSerialNumber(pInfo, Length);
		} 
		catch (Exception e) 
		{
			errorMessage = e.getMessage();
			return 2;
		}
		if (!result)
			return 2;		
		return 0;
	}

	public int setPower(int Action) 
	{
		// Starts at 8 so an action other than power-on or power-off returns 8 without any device
		// traffic.
		int iResult = 8;
		byte[] pAbRxBuffer = new byte[0x40];
		int[] iReadCount = new int[1];
		
		byte[] RxBuffer = null;
		int count = 0;
		String strData;
		
		strData = Integer.toHexString(Action);
		
		if (!isDeviceAvailable())
			return 9;
		if (!initialized)
			return 4;		
		
		if (Action == Reader.CCID_POWERON)
		{
			// Reads up to 0x40 bytes on the slot; on success the received count is used to parse
			// the ATR. The power-on result is this call's status alone, because the follow-up
			// steps never change iResult.
			iResult = this.commandChannel.readMemoryCommand
					(hardware
					, slot
					,(byte)0x00
					,pAbRxBuffer
			        ,iReadCount
		            );
			
			if (iResult == 0)
			{
				this.atrInfo.parse(pAbRxBuffer, iReadCount[0]);
				strData = Integer.toString(iReadCount[0]);				
				strData = this.atrInfo.getAtrString();					
			    
				byte[] pSlotStatus 	= new byte[1];
				byte[] pByStatus 	= new byte[1];
				int[] pLength		= new int[1];
				
				byte[] pAbRxBuffer_S	= new byte[0x12C];
				byte[] pAbTxBuffer_S	= {};
				int returnValue;	
					
				if (!isDeviceAvailable())
					returnValue = 9;
					
				else					
				{
				// Requests a status block of up to 0x12C bytes; a channel error becomes 2 and
				// skips the follow-up command.
				returnValue = commandChannel.writeMainBuffer
				            (hardware, slot
				            ,pAbTxBuffer_S
				            ,8
				            ,pAbRxBuffer_S
				            , pLength
				            );
				
				if (returnValue == 0)
				{
					pByStatus[0] = pAbRxBuffer_S[32];
					pByStatus[0] = pAbRxBuffer_S[33];
					// Receive byte 34 is the value compared with 0x97 below to decide whether the
					// follow-up command is sent.
					pSlotStatus[0] = pAbRxBuffer_S[34];
				}
				else
				{
					strData = Integer.toString(returnValue);
					returnValue = 2;
				}	
				strData = Integer.toHexString(pSlotStatus[0]&0xFF);
				}
				
				if (returnValue == 0
					&& pSlotStatus[0] == (byte)0x97)
				{
					byte[] pCardType = {atrInfo.cardType};
					byte[] pAbRxBuffer_T = null;
			 		// For card type 0 a 5-byte command 0x96, 0x00, first, second, 0x00 is built
			 		// from ATR fields.
			 		if (atrInfo.cardType == 0)
			 		{
			 			count = 5;
			 			RxBuffer = new byte[5];
			 			pAbRxBuffer_T = new byte[5];
			 			RxBuffer[0] = (byte)0x96;	 		
			 			RxBuffer[1] = 0x00;	 			
			 			RxBuffer[2] = atrInfo.first;	 	
                        RxBuffer[3] = atrInfo.second;
                        RxBuffer[4] = 0x00;					                       
                        
			 			strData = Integer.toHexString(RxBuffer[0]);
			 			strData = Integer.toHexString(RxBuffer[1]);
			 			strData = Integer.toHexString(RxBuffer[2]);
			 			strData = Integer.toHexString(RxBuffer[3]);
			 			strData = Integer.toHexString(RxBuffer[4]);
			 		}
			 		else
			 		if (atrInfo.cardType == 1)
			 		{
			 			// For card type 1 a 7-byte command 0x96, 0x00, first, fourth, 0x00, third,
			 			// 0x00 is built.
			 			count = 7;
			 			RxBuffer = new byte[7];
			 			pAbRxBuffer_T = new byte[7];
                        
			 			RxBuffer[0] = (byte)0x96;	 		
			 			RxBuffer[1] = 0x00;	 			
			 			RxBuffer[2] = atrInfo.first; 			
			 			RxBuffer[3] = atrInfo.fourth; 			
			 			RxBuffer[4] = 0x00;  					
			 			RxBuffer[5] = atrInfo.third;  		
			 			RxBuffer[6] = 0x00;  
                        
			 			strData = Integer.toHexString(RxBuffer[0]);
			 			strData = Integer.toHexString(RxBuffer[1]);
			 			strData = Integer.toHexString(RxBuffer[2]);
			 			strData = Integer.toHexString(RxBuffer[3]);
			 			strData = Integer.toHexString(RxBuffer[4]);
			 			strData = Integer.toHexString(RxBuffer[5]);
			 			strData = Integer.toHexString(RxBuffer[6]);
			 		}	        
				
					int[] pLengthReceived = {0};
					// The card type travels in its own one-element array; this command's status is
					// only formatted as text and does not change setPower's result.
					strData = Integer.toHexString(this.commandChannel.writeDataCommand
						(hardware
						,this.slot
				        ,RxBuffer
				        ,count
				        ,pAbRxBuffer_T
				        ,pLengthReceived
			            ,pCardType			    
				        ));
				}
		               
				
			}
		}
		else if (Action == Reader.CCID_POWEROFF)
		{
			// Power-off clears the stored ATR even when queryCard fails.
			iResult = this.commandChannel.queryCard(
			        hardware,slot);
			this.atrInfo.clear();
		}

		// The activity monitor is reset only after a successful power-on or power-off.
		if (iResult == 0)
			this.activityMonitor.reset();
		return    iResult;	
	}

	public void setSlot(byte slot) 
	{
		// No check is made here; every later command, and a subclass's card handle, uses the new
		// slot.
		this.slot = slot;
	}

	/**
	 * Reads the firmware version, then sends an 8-byte query whose failure returns 2. If direct
	 * switching is allowed, it builds a CardImage from the version and mode and, when the image is
	 * valid, uploads it and reads data back. An invalid image or a skipped upload still returns
	 * the query result of 0, and any exception returns 2.
	 */
	public int switchMode(byte cmdMode)
	{
		int len;
		int[] pRxBufferLength = new int[1];
		byte[] pAbRxBuffer = new byte[0x10];
		boolean supportDirectSwitch;
		byte[] pVersion = new byte[2];
		String strData = Integer.toString(cmdMode);
		int iResult;
		
		if (!isDeviceAvailable())
			return 9;
		if (!initialized)
			return 4;
		
		iResult = this.readVersion(pVersion);
		Integer.valueOf(iResult);
		//9520-9526: a failed version query is tolerated, the image upload is skipped
		if ((this.productId >= 0x9520 && this.productId <= 0x9526) && (iResult != 0))
		{
			iResult = 0;
			supportDirectSwitch = false;
		}
		else
			supportDirectSwitch = true;
			
		if (iResult != 0)
			return 2;					
		strData = Integer.toHexString(pVersion[0]);
		strData = Integer.toHexString(pVersion[0]);

	    byte pAbTxBuffer[] = {};
		int returnValue;

		returnValue = commandChannel.writeMainBuffer
		            (hardware, slot
		            ,pAbTxBuffer
		            ,8
		            ,pAbRxBuffer
		            ,pRxBufferLength
			        );
		if (returnValue != 0)
		{
			strData = Integer.toString(returnValue);					
			return 2;
		}
		 
	    Boolean.valueOf(supportDirectSwitch);  
	    
	    if (supportDirectSwitch)
	    {
	        try 
	        {
	      		CardImage image = new CardImage(pVersion, cmdMode);
	            if (image.isValid())
	  	        {
	    			byte[] pstData = new byte[0x100]; 
	    			byte[] pWholeData = new byte[0x800];
	    			if (!isDeviceAvailable())
	    				return returnValue;
	    			int imageLength = image.length;
	    			int pos = 0;
	    			int blockAddr = 0;
	    			// upload the image in blocks of 0x100 bytes
	    			do
	    			{
	    				for (int ii = 0x00; ii < 0x100; ii++)
	    					pstData[ii] = 0x00;
	    				
	    				// The last block takes the remainder. For example, an image of 0x250 bytes
	    				// goes out as 0x100, 0x100 and 0x50 bytes at block addresses 0, 1 and 2.
	    				int size = pos + 0x100 >= imageLength ? imageLength - pos : 0x100;
	    				System.arraycopy(image.data, pos, pstData, 0, size);
	    				
	    				if (isDeviceAvailable()) 
	    				{
	    				    int[] Ldw = new int[1];
	    					byte[] LdpAbTxBuffer = new byte[0x108];
	    					// Each frame is an 8-byte header (0x40, 0xC4, block address, five
	    					// zeros) followed by one zero-padded 0x100-byte block, 0x108 bytes in
	    					// all.
	    					LdpAbTxBuffer[0] =  (byte)0x40;
	    					LdpAbTxBuffer[1] =  (byte)0xC4;
	    					LdpAbTxBuffer[2] =  (byte)blockAddr;		
	    					LdpAbTxBuffer[3] =  (byte)0x00;		
	    					LdpAbTxBuffer[4] =  (byte)0x00;		
	    					LdpAbTxBuffer[5] =  (byte)0x00;		
	    					LdpAbTxBuffer[6] =  (byte)0x00;		
	    					LdpAbTxBuffer[7] =  (byte)0x00;		
	    					for(int i = 0; i< pstData.length; i++)
	    						LdpAbTxBuffer[i+8] = pstData[i];
	    					
	    					len = commandChannel.writeMainBuffer
	    					            (hardware, slot
	    					            ,LdpAbTxBuffer
	    					            ,0x108
	    					            ,null
	    					            ,Ldw
	    					        );
		    				if (len != 0)
		    				{
		    					strData = Integer.toString(len);
		    					return 2;
		    				}							
	    				}
	    				
				    	blockAddr = blockAddr +1;
				    	blockAddr = (byte)blockAddr;
				    	// The next offset is block address times 0x100. The loop ends when this
				    	// reaches or passes the image length, or 0x800, so at most 8 blocks are
				    	// sent. For 0x250 bytes it stops at 0x300 after three blocks.
				    	pos = blockAddr << 8;
	    			} while (pos <= imageLength && pos != imageLength && pos < 0x800);

	    			// read the data back until 0x800 bytes have arrived
					int pRxLen[] = new int[1];
					int readBlock = 0;
					int numberofAbRxBuffer = 0x00;
					while (true)
					{
					    for (int ii = 0x00; ii < 0x100; ii++)
					    	pstData[ii] = 0x00;
					    pRxLen[0] = 0x100;
					    
				    	if(!isDeviceAvailable())
				    		len = 9;
					    else
					    {
					        byte pAbTxBuffer_GET_FW[] = {};
					        // The length slot is set to 0x10A before each request, and its value
					        // after the call is the number of bytes appended to pWholeData.
					        pRxLen[0] += 10;
					        len = commandChannel.writeMainBuffer
					            (hardware, slot
					            ,pAbTxBuffer_GET_FW
					            ,8
					            ,pstData
					            ,pRxLen
					            );
					        if (len != 0)
					        	strData = Integer.toString(len);
					    }
					    if (len != 0)
					    	return 2;
					    for (int j = 0x00; j < pRxLen[0]; j++)
					    {
					    	pWholeData[numberofAbRxBuffer+j] = pstData[j];
					    }
			    		strData = Integer.toString(pRxLen[0]);
					    readBlock = readBlock +1;
					    readBlock = (byte)readBlock;
			    		numberofAbRxBuffer = numberofAbRxBuffer +pRxLen[0];  
		                // Success is returned once at least 0x800 bytes have been gathered; a
		                // missing device or channel error returns 2 instead.
		                if(numberofAbRxBuffer >= 0x800)
		                	return returnValue;
					}
	    	  } 
	    	}		              
	        
	        catch (Exception e) 
	        {
	                    strData = e.getMessage();
	                    return 2;
	        }  
	    }  
		 return returnValue ;
	}

	
	public int transmit(byte[] pAbTxBuffer, int TxBufferLength, byte[] pAbRxBuffer, int[] pRxBufferLength) 
	{
		int iResult;
		
		if (!isDeviceAvailable())
			return 9;
		else
		if (!initialized)
			return 4;
		if ((pAbTxBuffer == null ) 
				|| (pAbRxBuffer == null ) 
				|| (pRxBufferLength == null))
			return 8;		
		// Unlike escape, this path sends through transceiveWriteCommand with the channel's own
		// buffer and a 0x00 parameter, and polls the monitor afterwards.
		iResult = this.commandChannel.transceiveWriteCommand
                     (hardware
				    ,this.slot
                     ,(byte)0x00
                     ,commandChannel.buffer
                     ,pAbTxBuffer               
                     ,TxBufferLength          
                     ,pAbRxBuffer           
                     ,pRxBufferLength
                     );
		this.activityMonitor.getStatus();
		return iResult;	
	}


	static private int[] hwTypeOrdinals ;
	/**
	 * Lazily builds a table from HWType ordinal to a fixed code: eEMPTY 1, eUSB 2, eRS232 3. A
	 * constant missing from the enum is skipped through NoSuchFieldError, and any other ordinal
	 * maps to 0. Concurrent first calls may each build an identical table.
	 */
	static private int[] getHwTypeOrdinals() {
	if (hwTypeOrdinals != null) {
	return hwTypeOrdinals;
	}
	int[] result = new int[HWType.values().length];
	try {
	result[HWType.eEMPTY.ordinal()] = 1;
	} catch (NoSuchFieldError e) {
	}
	try {
	result[HWType.eRS232.ordinal()] = 3;
	} catch (NoSuchFieldError e) {
	}
	try {
	result[HWType.eUSB.ordinal()] = 2;
	} catch (NoSuchFieldError e) {
	}
	hwTypeOrdinals = result;
	return result;
}

}
