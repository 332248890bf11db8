// Stand-in for the Linphone SDK (org.linphone.core 4.x): account registration states.
package org.linphone.core;

public enum RegistrationState { None, Progress, Ok, Cleared, Failed }
