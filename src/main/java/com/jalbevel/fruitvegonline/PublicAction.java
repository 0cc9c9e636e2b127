package com.jalbevel.fruitvegonline;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.content.Context;

/**
 * Printer set-up around each HPRT print job (WifiActivity, UsbActivity, BtActivity). The callers
 * run LanguageEncode, BeforePrintAction, PrintText, CutPaper, OpenCashdrawer, Initialize and
 * AfterPrintAction on the port they opened.
 */
public class PublicAction {

	/**
	 * ESC t 16 is the WPC1252 table; the receipts are Latin text, sent as windows-1252 to match.
	 */
	private static final byte LATIN_CODE_TABLE = 16;
	private static final String LATIN_CHARSET = "windows-1252";

	private Context context;
	private byte codeTable = LATIN_CODE_TABLE;
	private String charsetName = LATIN_CHARSET;

	public PublicAction(Context context) {
		this.context = context;
	}

	/**
	 * Picks the printer code table and the text encoding that go with it. The receipt text is
	 * built from Latin characters, so the Latin table is used.
	 */
	public void LanguageEncode() {
		codeTable = LATIN_CODE_TABLE;
		charsetName = LATIN_CHARSET;
	}

	/**
	 * Resets the printer (drops anything an earlier, broken job left) and selects the code table,
	 * so that PrintText encodes the text the way the printer reads it.
	 */
	public void BeforePrintAction() throws Exception {
		HPRTPrinterHelper.Initialize();
		HPRTPrinterHelper.SetCharacterSet(codeTable, charsetName);
	}

	/**
	 * The callers end the job with Initialize, which puts the printer back on its default table;
	 * the table is selected again so printer and helper stay in step on the still open port.
	 */
	public void AfterPrintAction() throws Exception {
		HPRTPrinterHelper.SetCharacterSet(codeTable, charsetName);
	}
}
