/*
 * Request for a member id whose action string is the service name passed to setAction plus
 * GetNotificationConfiguration; a prefix Svc gives SvcGetNotificationConfiguration.
 */
package b.a.a.a.a.f.config;

import app.chat.request.BaseRequest;

/**
 * Used to gather the notification configuration details.
 */
public class NotificationConfiguration extends BaseRequest
{
	public NotificationConfiguration()
	{

	}

	public NotificationConfiguration(long memberId)
	{
		setMemberId(memberId);
	}

	@Override
	public void setAction(String serviceName)
	{
		action = serviceName + "GetNotificationConfiguration";
	}

	@Override
	public String getAction()
	{
		return action;
	}
}
