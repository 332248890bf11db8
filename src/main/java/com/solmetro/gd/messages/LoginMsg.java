/*
 * Holds the caller's password array itself rather than a copy; toString returns a fixed label.
 */
package com.solmetro.gd.messages;

public class LoginMsg
{
	public LoginMsg(char[] password1, boolean flag)
	{
		password = password1;
	}
	
	@Override
	public String toString()
	{
		return "LoginMsg";
	}
	
    public char[] password;
    
}
