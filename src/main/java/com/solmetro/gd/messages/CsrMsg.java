/*
 * Four public String fields that start null; toString returns a fixed label without them.
 */
package com.solmetro.gd.messages;

public class CsrMsg
{
	@Override
	public String toString()
	{
		return "CSRMsg";
	}
	
    public String commonName;
    public String orgUnit;
    public String country;
    public String email;
    
}
