// Stand-in for the container SDK internal interface com.solmetro.gd.icctransport.MessageSender (not served by any registry).
package com.solmetro.gd.icctransport;

import com.solmetro.gd.iccmessage.ControlHeader;
import com.solmetro.gd.iccprotocol.CommandType;
import com.solmetro.gd.iccprotocol.ProtocolVersion;
import java.util.HashMap;

public interface MessageSender {
    int send(String sessionId, ControlHeader control, String channel, ProtocolVersion version, CommandType type, HashMap<String, Object> data);
}
