/*
 * Mutable message holding the user name, server address and provision code passed to the
 * constructor; toString returns a fixed label.
 */
package com.solmetro.gd.messages;

public class ProvisionMsg
{
    // Default values as null
    public String userName = null;
    public String serverAddress = null;
    /**
     * The constructor leaves profileId null; it stays null unless assigned directly.
     */
    public String profileId = null;
    public String provisionCode = null;

    public ProvisionMsg(String username, String serverAddress, String provisionCode)
    {
        this.userName = username;
        this.serverAddress = serverAddress;
        this.provisionCode = provisionCode;
    }

    @Override
    public String toString()
    {
        return "ProvisionMsg";
    }
}
