// Stand-in for the Linphone SDK (org.linphone.core 4.x): AVPF modes.
package org.linphone.core;

public enum AVPFMode { Default, Disabled, Enabled }
