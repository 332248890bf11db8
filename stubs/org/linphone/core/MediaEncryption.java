// Stand-in for the Linphone SDK (org.linphone.core 4.x): media encryption kinds.
package org.linphone.core;

public enum MediaEncryption { None, SRTP, ZRTP, DTLS }
