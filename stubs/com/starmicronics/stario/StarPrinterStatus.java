// Stand-in for Star Micronics' com.starmicronics.stario.StarPrinterStatus (StarIO is not served by
// any registry): the printer state flags the app reads.
package com.starmicronics.stario;

public class StarPrinterStatus {
	public boolean offline;
	public boolean receiptPaperEmpty;
	public boolean coverOpen;
}
