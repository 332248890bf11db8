package app.schedule;

import app.observer.ScheduledMessagesEventNotifier;
import app.member.model.BaseResponse;
import app.scheduledmessage.AddScheduledMessage;
import app.scheduledmessage.DeleteScheduledMessage;
import app.scheduledmessage.DisableScheduledMessage;
import app.scheduledmessage.EnableScheduledMessage;
import app.scheduledmessage.GetScheduledMessageDetails;
import app.scheduledmessage.ListScheduledMessages;
import app.scheduledmessage.UpdateScheduledMessage;
import app.scheduling.ScheduledCall;
import app.scheduling.ScheduledContact;
import app.scheduling.ScheduledMessageEntry;
import app.scheduling.ScheduledMessageList;
import app.scheduling.ScheduledMessageReceipt;
import app.scheduling.ScheduledRecipient;

/**
 * Runs the scheduled message requests and posts the outcome as success or failure events
 */
public class ScheduledMessageEvents
{
    private static ScheduledMessageEvents instance;

    /**
     * Created lazily on first call; every later call returns the same shared instance.
     */
    public  static ScheduledMessageEvents getInstance()
    {
        if(instance == null)
        {
            instance=new ScheduledMessageEvents();
        }
        return instance;
    }

    /**
     * Sends the add request on the caller's thread and posts EVENT_ADD_SCHEDULED_MESSAGE_SUCCESS
     * or _FAILURE, always with the returned entry as the payload.
     */
    public  void addScheduledMessage(final AddScheduledMessage request)
    {
        ScheduledMessageEntry scheduledMessageEntry= ScheduledMessageService.getInstance().addScheduledMessage(request);
        // The request is attached before the event is posted, so success and failure listeners
        // both receive it with the result.
        scheduledMessageEntry.setMessage(request);
        String response=null;
        // ScheduledMessageService never returns null for these calls, so the result is read
        // without a check. isSuccess() is tested before the error message and wins whenever it is
        // true.
        if(scheduledMessageEntry.isSuccess())
            response="1";
        else if(scheduledMessageEntry.getErrorMessage()!=null)
            response=scheduledMessageEntry.getErrorMessage();
        else
            response="Server Error";
        // Success only when isSuccess() is true or, failing that, when getErrorMessage() is
        // exactly "1". Any other message, and the "Server Error" fallback used when both are
        // unset, posts the failure event.
        if(response.equalsIgnoreCase("1"))
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_ADD_SCHEDULED_MESSAGE_SUCCESS", null, null,scheduledMessageEntry);
        }
        else
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_ADD_SCHEDULED_MESSAGE_FAILURE", null, null,scheduledMessageEntry);
        }
    }

    public  void deleteScheduledMessage(final DeleteScheduledMessage request)
    {
        ScheduledCall scheduledCall= ScheduledMessageService.getInstance().deleteScheduledMessage(request);
        String response=null;
        if(scheduledCall.isSuccess())
            response="1";
        else if(scheduledCall.getErrorMessage()!=null)
            response=scheduledCall.getErrorMessage();
        else
            response="Server Error";
        // Attached after the outcome is decided but before either event is posted, so both
        // listeners still see the originating request.
        scheduledCall.setCall(request);
        if(response.equalsIgnoreCase("1"))
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_DELETE_SCHEDULED_MESSAGE_SUCCESS", null, null,scheduledCall);
        }
        else
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_DELETE_SCHEDULED_MESSAGE_FAILURE", null, null,scheduledCall);
        }

    }

    public  void disableScheduledMessage(final DisableScheduledMessage request)
    {
        ScheduledContact scheduledContact= ScheduledMessageService.getInstance().disableScheduledMessage(request);
        String response=null;
        if(scheduledContact.isSuccess())
            response="1";
        else if(scheduledContact.getErrorMessage()!=null)
            response=scheduledContact.getErrorMessage();
        else
            response="Server Error";
        // Attached before posting, as in the other operations, so failure events also carry the
        // request.
        scheduledContact.setContact(request);
        if(response.equalsIgnoreCase("1"))
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_DISABLE_SCHEDULED_MESSAGE_SUCCESS", null, null,scheduledContact);
        }
        else
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_DISABLE_SCHEDULED_MESSAGE_FAILURE", null, null,scheduledContact);
        }
    }

    public  void enableScheduledMessage(final EnableScheduledMessage request)
    {
        ScheduledRecipient scheduledRecipient= ScheduledMessageService.getInstance().enableScheduledMessage(request);
        String response=null;
        if(scheduledRecipient.isSuccess())
            response="1";
        else if(scheduledRecipient.getErrorMessage()!=null)
            response=scheduledRecipient.getErrorMessage();
        else
            response="Server Error";
        // Attached before posting, so failure events also carry the request.
        scheduledRecipient.setRecipient(request);
        if(response.equalsIgnoreCase("1"))
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_ENABLE_SCHEDULED_MESSAGE_SUCCESS", null, null,scheduledRecipient);
        }
        else
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_ENABLE_SCHEDULED_MESSAGE_FAILURE", null, null,scheduledRecipient);
        }
    }

    public  void getScheduledMessageDetails(final GetScheduledMessageDetails request)
    {
        // Unlike the other operations, the request is not attached to this result before it is
        // posted.
        BaseResponse scheduledMessageInfo= ScheduledMessageService.getInstance().getScheduledMessageDetails(request);
        String response=null;
        if(scheduledMessageInfo.isSuccess())
            response="1";
        else if(scheduledMessageInfo.getErrorMessage()!=null)
            response=scheduledMessageInfo.getErrorMessage();
        else
            response="Server Error";
        if(response.equalsIgnoreCase("1"))
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_GET_SCHEDULED_MESSAGE_DETAILS_SUCCESS", null, null,scheduledMessageInfo);
        }
        else
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_GET_SCHEDULED_MESSAGE_DETAILS_FAILURE", null, null,scheduledMessageInfo);
        }
    }

    public  void listScheduledMessages(final ListScheduledMessages request)
    {
        ScheduledMessageList scheduledMessageList= ScheduledMessageService.getInstance().listScheduledMessages(request);
        // The summary is set from the request before the outcome check, so a failed listing still
        // carries it.
        scheduledMessageList.setSummary(request);
        String response=null;
        if(scheduledMessageList.isSuccess())
            response="1";
        else if(scheduledMessageList.getErrorMessage()!=null)
            response=scheduledMessageList.getErrorMessage();
        else
            response="Server Error";
        if(response.equalsIgnoreCase("1"))
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_LIST_SCHEDULED_MESSAGES_SUCCESS", null, null,scheduledMessageList);
        }
        else
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_LIST_SCHEDULED_MESSAGES_FAILURE", null, null,scheduledMessageList);
        }
    }

    public  void updateScheduledMessage(final UpdateScheduledMessage request)
    {
        ScheduledMessageReceipt scheduledMessageReceipt= ScheduledMessageService.getInstance().updateScheduledMessage(request);
        // Attached before the outcome check, so failure events also carry the request.
        scheduledMessageReceipt.setReceipt(request);
        String response=null;
        if(scheduledMessageReceipt.isSuccess())
            response="1";
        else if(scheduledMessageReceipt.getErrorMessage()!=null)
            response=scheduledMessageReceipt.getErrorMessage();
        else
            response="Server Error";
        if(response.equalsIgnoreCase("1"))
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_UPDATE_SCHEDULED_MESSAGE_SUCCESS", null, null,scheduledMessageReceipt);
        }
        else
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_UPDATE_SCHEDULED_MESSAGE_FAILURE", null, null,scheduledMessageReceipt);
        }
    }

}
