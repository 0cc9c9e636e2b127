/*
 * Static lookup tables: currency prefixes, country names, UPI payment-link templates and display
 * device names.
 */
package com.jalbevel.fruitvegonline.db;

public class Constants {

    public static final String[] currency = {"", "Rs.", "₹.", "$.", "€.", "£.", "¥.", "RM.", "R.", "Fr."};

    public static final String[] COUNTRIES = new String[] {
           "", "Australia", "Canada",
            "China", "India", "Japan", "Malaysia",
            "Nepal","New Zealand",
            "Pakistan","Singapore","South Africa","Srilanka",
            "UAE","UK","US",
    };

    /**
     * Five UPI payment URI templates, each fixing the currency to INR; the angle-bracket parts for
     * payee address, payee name, amount and transaction id are placeholders rather than literal
     * values, and the variants differ only in which transaction-id parameters and extra fields
     * they carry.
     */
    public static final String[] upistringsArray = {
            "upi://pay?pa=<vpa>&pn=<vpn>&am=<amount>&cu=INR&tn=<txid>&tr=<txid>&tid=<txid>",
            "upi://pay?pa=<vpa>&pn=<vpn>&am=<amount>&cu=INR&tn=<txid>&tr=<txid>&tid=<txid>&mode=02&mc=0000&purpose=00",
            "upi://pay?pa=<vpa>&pn=<vpn>&am=<amount>&cu=INR&tn=<txid>",
            "upi://pay?pa=<vpa>&pn=<vpn>&am=<amount>&cu=INR&tr=<txid>",
            "upi://pay?pa=<vpa>&pn=<vpn>&am=<amount>&cu=INR&tid=<txid>"
    };

    public static final String[] displaydeviceArray = {
            "iMin"
    };

}
