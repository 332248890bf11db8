/*
 * Carries a password string in a public field; toString returns a fixed label without it.
 */
package com.solmetro.gd.messages;

public class PkcsPasswordMsg
{
	public PkcsPasswordMsg(String password1, String password2)
	{
		password = password2;
	}
	
	@Override
	public String toString()
	{
		return "PKCSPasswordMsg";
	}
	
    public String password;
    
}
