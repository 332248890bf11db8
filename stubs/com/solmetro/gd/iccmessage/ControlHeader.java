// Stand-in for the container SDK internal class com.solmetro.gd.iccmessage.ControlHeader (not served by any registry).
package com.solmetro.gd.iccmessage;

import com.solmetro.gd.iccprotocol.ProtocolVersion;

public class ControlHeader {
    private final boolean response;
    private final String packageName;
    private final String className;
    private final String targetClassName;
    private final ProtocolVersion version;
    private final String payload;
    public ControlHeader(boolean response, String packageName, String className, String targetClassName, ProtocolVersion version, String payload) {
    this.response = response;
    this.packageName = packageName;
    this.className = className;
    this.targetClassName = targetClassName;
    this.version = version;
    this.payload = payload;
    }
    public String getPackageName() { return packageName; }
    public String getAppId() { return packageName; }
    public String getPayload() { return payload; }
    public ProtocolVersion getVersion() { return version; }
    public ProtocolVersion getProtocol() { return version; }
}
