// Stand-in for the Linphone SDK (org.linphone.core 4.x): SIP transport kinds.
package org.linphone.core;

public enum TransportType { Udp, Tcp, Tls, Dtls }
