/*
 * Carries an optional member id; its action is the service name given to setAction followed by
 * GetVoiceConfiguration, which getAction returns.
 */
package b.a.a.a.a.f.config;

import app.chat.request.BaseRequest;

/**
 * Used to gather the voice configuration details.
 */
public class VoiceConfiguration extends BaseRequest
{
	public VoiceConfiguration()
	{

	}

	public VoiceConfiguration(long memberId)
	{
		setMemberId(memberId);
	}

	@Override
	public void setAction(String serviceName)
	{
		action = serviceName + "GetVoiceConfiguration";
	}

	@Override
	public String getAction()
	{
		return action;
	}
}
