// Stand-in for the unserved library com.tuenti.smsradar: the kind of an SMS the radar reports.
// It reports incoming messages only.
package com.tuenti.smsradar;

public enum h {
    RECEIVED
}
