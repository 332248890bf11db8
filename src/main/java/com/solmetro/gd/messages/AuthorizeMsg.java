/*
 * Mutable holder for a user name, a token and an authorized flag; toString returns a fixed label
 * without them.
 */
package com.solmetro.gd.messages;

public class AuthorizeMsg
{
    // Default values as null
    public String userName = null;
    public String authToken = null;

    public boolean authorized = false;

    @Override
    public String toString()
    {
        return "AuthorizeMsg";
    }
}
