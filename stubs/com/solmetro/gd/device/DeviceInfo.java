// Stand-in for the container SDK internal class com.solmetro.gd.device.DeviceInfo (not served by any registry).
package com.solmetro.gd.device;

public class DeviceInfo {
}
