// Stand-in for the unserved library com.tuenti.smsradar: an SMS reported by SmsRadar, read through
// the short names a(), b(), c(). Sms is the same record with a readable getter; every message the
// radar reports is an Sms, so it can be handed to callers of either name.
package com.tuenti.smsradar;

public class b_2 {

    private final String address;
    private final String msg;
    private final h type;

    b_2(String address, String msg, h type) {
        this.address = address;
        this.msg = msg;
        this.type = type;
    }

    /** The sender's number. */
    public String a() {
        return address;
    }

    /** The message text. */
    public String b() {
        return msg;
    }

    /** The kind of message. */
    public h c() {
        return type;
    }
}
