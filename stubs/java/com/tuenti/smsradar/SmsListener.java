// Stand-in for the unserved library com.tuenti.smsradar: told of each new incoming SMS, on the
// main thread.
package com.tuenti.smsradar;

public interface SmsListener {
    void onSmsReceived(Sms sms);
}
