// Stand-in for the Linphone SDK (org.linphone.core 4.x): call end reasons.
package org.linphone.core;

public enum Reason { None, NoResponse, Forbidden, Declined, NotFound, NotAnswered, Busy, IOError, DoNotDisturb }
