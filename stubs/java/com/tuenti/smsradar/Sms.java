// Stand-in for the unserved library com.tuenti.smsradar: an SMS reported by SmsRadar, with a
// readable getter (it is also a b_2, the name other callers use for it).
package com.tuenti.smsradar;

public class Sms extends b_2 {

    public Sms(String address, String msg, h type) {
        super(address, msg, type);
    }

    /** The message text. */
    public String getMsg() {
        return b();
    }
}
