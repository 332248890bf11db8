/*
 * Turns each scheduled-message operation into a notification. Every public operation method hands
 * its request to the matching ScheduledMessageService method and reduces the returned result to a
 * status string. It then posts one event through ScheduledMessagesEventNotifier, whose name ends
 * in SUCCESS or FAILURE, with null for the two middle arguments and the result object as the last.
 * All seven operations share the same status rule, and each method returns only after the service
 * call and the event dispatch have returned.
 */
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
    /**
     * Shared instance, null until the first getInstance call creates it.
     */
    private static ScheduledMessageEvents instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * all callers share one ScheduledMessageEvents.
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
     * Posts EVENT_ADD_SCHEDULED_MESSAGE_SUCCESS or EVENT_ADD_SCHEDULED_MESSAGE_FAILURE with the
     * entry the service returned.
     */
    public  void addScheduledMessage(final AddScheduledMessage request)
    {
        ScheduledMessageEntry scheduledMessageEntry= ScheduledMessageService.getInstance().addScheduledMessage(request);
        // The request is attached before the status check, so the posted entry has had
        // setMessage(request) applied on both the success and the failure path.
        scheduledMessageEntry.setMessage(request);
        // Ends up as "1", the server's error text, or "Server Error", so it is never null when
        // compared below.
        String status=null;
        // ScheduledMessageService never returns null for these calls, so the result is read
        // without a check. isSuccess() is tested before the error message and wins whenever it is
        // true.
        if(scheduledMessageEntry.isSuccess())
            status="1";
        else if(scheduledMessageEntry.getErrorMessage()!=null)
            status=scheduledMessageEntry.getErrorMessage();
        else
            status="Server Error";
        // Success only when isSuccess() is true or, failing that, when getErrorMessage() is
        // exactly "1". Any other message, and the "Server Error" fallback used when both are
        // unset, posts the failure event.
        if(status.equalsIgnoreCase("1"))
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_ADD_SCHEDULED_MESSAGE_SUCCESS", null, null,scheduledMessageEntry);
        }
        else
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_ADD_SCHEDULED_MESSAGE_FAILURE", null, null,scheduledMessageEntry);
        }
    }

    /**
     * Follows the same flow as addScheduledMessage. For example, if the service caught an
     * exception, getErrorMessage() holds that exception's toString() text, which is not "1".
     * Unless isSuccess() is true, the failure event is then posted.
     */
    public  void deleteScheduledMessage(final DeleteScheduledMessage request)
    {
        ScheduledCall scheduledCall= ScheduledMessageService.getInstance().deleteScheduledMessage(request);
        String status=null;
        if(scheduledCall.isSuccess())
            status="1";
        else if(scheduledCall.getErrorMessage()!=null)
            status=scheduledCall.getErrorMessage();
        else
            status="Server Error";
        // Here the request is attached after the status is computed but still before either event
        // is posted, so the object posted on both paths has had setCall(request) applied.
        scheduledCall.setCall(request);
        if(status.equalsIgnoreCase("1"))
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_DELETE_SCHEDULED_MESSAGE_SUCCESS", null, null,scheduledCall);
        }
        else
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_DELETE_SCHEDULED_MESSAGE_FAILURE", null, null,scheduledCall);
        }

    }

    /**
     * Posts the outcome with the ScheduledContact the service returned, which is its fresh
     * fallback object when the server gave no reply.
     */
    public  void disableScheduledMessage(final DisableScheduledMessage request)
    {
        ScheduledContact scheduledContact= ScheduledMessageService.getInstance().disableScheduledMessage(request);
        String status=null;
        if(scheduledContact.isSuccess())
            status="1";
        else if(scheduledContact.getErrorMessage()!=null)
            status=scheduledContact.getErrorMessage();
        else
            status="Server Error";
        // As in deleteScheduledMessage, this is attached after the status is known and before
        // posting.
        scheduledContact.setContact(request);
        if(status.equalsIgnoreCase("1"))
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_DISABLE_SCHEDULED_MESSAGE_SUCCESS", null, null,scheduledContact);
        }
        else
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_DISABLE_SCHEDULED_MESSAGE_FAILURE", null, null,scheduledContact);
        }
    }

    /**
     * Returns nothing, so the caller learns the outcome only through the ENABLE success or failure
     * event.
     */
    public  void enableScheduledMessage(final EnableScheduledMessage request)
    {
        ScheduledRecipient scheduledRecipient= ScheduledMessageService.getInstance().enableScheduledMessage(request);
        String status=null;
        if(scheduledRecipient.isSuccess())
            status="1";
        else if(scheduledRecipient.getErrorMessage()!=null)
            status=scheduledRecipient.getErrorMessage();
        else
            status="Server Error";
        scheduledRecipient.setRecipient(request);
        if(status.equalsIgnoreCase("1"))
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_ENABLE_SCHEDULED_MESSAGE_SUCCESS", null, null,scheduledRecipient);
        }
        else
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_ENABLE_SCHEDULED_MESSAGE_FAILURE", null, null,scheduledRecipient);
        }
    }

    /**
     * Unlike the other operations, this method attaches no request to the result before posting.
     */
    public  void getScheduledMessageDetails(final GetScheduledMessageDetails request)
    {
        // The service returns a ScheduledMessageInfo. Holding it as BaseResponse is enough because
        // only isSuccess() and getErrorMessage() are read and the object is passed on unchanged.
        BaseResponse scheduledMessageInfo= ScheduledMessageService.getInstance().getScheduledMessageDetails(request);
        String status=null;
        if(scheduledMessageInfo.isSuccess())
            status="1";
        else if(scheduledMessageInfo.getErrorMessage()!=null)
            status=scheduledMessageInfo.getErrorMessage();
        else
            status="Server Error";
        if(status.equalsIgnoreCase("1"))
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
        // The request reaches the list through setSummary before the status check, as in add and
        // update.
        scheduledMessageList.setSummary(request);
        String status=null;
        if(scheduledMessageList.isSuccess())
            status="1";
        else if(scheduledMessageList.getErrorMessage()!=null)
            status=scheduledMessageList.getErrorMessage();
        else
            status="Server Error";
        if(status.equalsIgnoreCase("1"))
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
        scheduledMessageReceipt.setReceipt(request);
        String status=null;
        if(scheduledMessageReceipt.isSuccess())
            status="1";
        else if(scheduledMessageReceipt.getErrorMessage()!=null)
            status=scheduledMessageReceipt.getErrorMessage();
        else
            status="Server Error";
        // A receipt whose isSuccess() is false and whose error message is null gets "Server Error"
        // and so takes the failure branch.
        if(status.equalsIgnoreCase("1"))
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_UPDATE_SCHEDULED_MESSAGE_SUCCESS", null, null,scheduledMessageReceipt);
        }
        else
        {
            ScheduledMessagesEventNotifier.getInstance().onEvent("EVENT_UPDATE_SCHEDULED_MESSAGE_FAILURE", null, null,scheduledMessageReceipt);
        }
    }

}
