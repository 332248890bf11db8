// Stands in for the container SDK's internal event from a paired device.
package com.solmetro.gt.interdevice_icc.event;

public class DeviceEvent {
}
