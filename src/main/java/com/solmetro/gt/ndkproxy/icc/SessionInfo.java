package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gd.iccprotocol.ProtocolVersion;

/**
 * Responsible for retaining session information.
 *
 */
public final class SessionInfo {

    /**
     * Both fields are set only in the constructor and have no setters, so a SessionInfo never
     * changes once created.
     */
    private String sessionId;

    private ProtocolVersion protocolVersion;

    /**
     * Constructor
     *
     * @param sessionId the session id
     * @param protocolVersion the protocol version of the session
     */
    public SessionInfo(String sessionId, ProtocolVersion protocolVersion) {
        super();
        this.sessionId = sessionId;
        this.protocolVersion = protocolVersion;
    }

    /**
     * @return the protocolVersion
     */
    public ProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * @return the sessionId
     */
    public String getSessionId() {
        return sessionId;
    }
}
