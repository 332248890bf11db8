// Stand-in for the container SDK internal enum com.solmetro.gd.iccprotocol.CommandType (not served by any registry).
package com.solmetro.gd.iccprotocol;

public enum CommandType {
    CON_RESP,
    ACT_RESP,
    CSR_RESP,
    REAUTH_RESP,
    INTER_DEVICE_CON_RESP,
    ERROR
}
