/*
 * Request whose action is the service name given to setAction with GetBackOfficeConfiguration
 * appended; an optional member id goes through the inherited setter.
 */
package b.a.a.a.a.f.config;

import app.chat.request.BaseRequest;

/**
 * Used to gather the back office configuration details.
 */
public class BackOfficeConfiguration extends BaseRequest
{
	public BackOfficeConfiguration()
	{

	}

	public BackOfficeConfiguration(long memberId)
	{
		setMemberId(memberId);
	}

	@Override
	public void setAction(String serviceName)
	{
		action = serviceName + "GetBackOfficeConfiguration";
	}

	@Override
	public String getAction()
	{
		return action;
	}
}
