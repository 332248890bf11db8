/*
 * Keeps the caller's code, lockId and checksum arrays, uncopied, as secret, salt and digest;
 * toString shows none of them.
 */
package com.solmetro.gd.messages;

public class RemoteUnlockRequest
{
    public RemoteUnlockRequest(char[] code, char[] lockId, char[] checksum)
    {
        secret = code;
        salt = lockId;
        digest = checksum;
    }

    public char[] secret;
    public char[] salt;
    public char[] digest;

    @Override
    public String toString()
    {
        return "RemoteUnlockRequest";
    }
}
