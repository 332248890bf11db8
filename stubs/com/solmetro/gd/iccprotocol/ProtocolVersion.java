// Stand-in for the container SDK internal enum com.solmetro.gd.iccprotocol.ProtocolVersion (not served by any registry).
package com.solmetro.gd.iccprotocol;

public enum ProtocolVersion {
    V1,
    V2_1
}
