// Stand-in for the container SDK internal class com.solmetro.gd.iccmessage.ControlHeader (not served by any registry).
package com.solmetro.gd.iccmessage;

public class ControlHeader {
}
