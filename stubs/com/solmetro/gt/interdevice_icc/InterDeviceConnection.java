// Stands in for the container SDK's internal connection to a paired device (no device is paired here).
package com.solmetro.gt.interdevice_icc;

public class InterDeviceConnection {
}
