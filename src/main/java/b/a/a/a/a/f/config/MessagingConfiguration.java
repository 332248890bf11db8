/*
 * Builds a request carrying an optional member id; setAction forms its action by appending
 * GetMessagingConfiguration to the supplied service name.
 */
package b.a.a.a.a.f.config;

import app.chat.request.BaseRequest;

/**
 * Used to gather the messaging configuration details.
 */
public class MessagingConfiguration extends BaseRequest
{
	public MessagingConfiguration()
	{

	}

	public MessagingConfiguration(long memberId)
	{
		setMemberId(memberId);
	}

	@Override
	public void setAction(String serviceName)
	{
		action = serviceName + "GetMessagingConfiguration";
	}

	@Override
	public String getAction()
	{
		return action;
	}
}
