/*
 * Turns stored event log rows from EventLogStore into ConversationEvent objects, and adds new log
 * rows through the same store. Reading requires a logged-in user, while adding does not check
 * login. getInstance creates the shared instance on its first call.
 */
package app.data.manager;

import android.content.ContentValues;
import android.content.Context;

import app.calllog.data.EventLogStore;
import app.common.util.AppPreferences;
import app.contacts.model2.ConversationEvent;

import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;

public class PushDeviceManager {
    private static PushDeviceManager instance;

    private PushDeviceManager(){

    }

    public static PushDeviceManager getInstance(){
        if(instance == null){
            instance = new PushDeviceManager();
        }
        return instance;
    }

    /**
     * Returns a new list on every call, never null. It is empty when logged out or when the store
     * has no rows. Otherwise it holds one ConversationEvent per row, in the order the store
     * returns them.
     */
    public ArrayList<ConversationEvent> getEventLogs(){
        ArrayList<ConversationEvent> result = new ArrayList<>();
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        if(isLoggedIn){
            EventLogStore eventLogStore = EventLogStore.getInstance();
            ArrayList<ContentValues> contentValues = eventLogStore.getAllEventLogs();
            if(contentValues.size()>0){
                for(ContentValues values: contentValues){
                    ConversationEvent device = new ConversationEvent(values);
                    result.add(device);
                }
            }
        }
        return result;
    }

    public boolean addEventLog(String eventType, String eventDetails){
        // No login check. Returns the result of insertLogInfo for the event type and details.
        EventLogStore eventLogStore = EventLogStore.getInstance();
        return eventLogStore.insertLogInfo(eventType, eventDetails);
    }

}
