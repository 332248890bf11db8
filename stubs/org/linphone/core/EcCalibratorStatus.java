// Stand-in for the Linphone SDK (org.linphone.core 4.x): echo canceller calibration results.
package org.linphone.core;

public enum EcCalibratorStatus { InProgress, Done, Failed, DoneNoEcho }
