// Stand-in for the container SDK internal class com.solmetro.gd.iccprotocol.CommandType (not served by any registry).
package com.solmetro.gd.iccprotocol;

public class CommandType {
}
