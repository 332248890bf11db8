/*
 * Lazily created singleton over the conversation and contacts tables, reached through
 * BackgroundExecutor. applyOperation maps an action name to an operation code and, for
 * "add_or_update_elem", inserts each item into the contacts table. getConversations rebuilds
 * Conversation objects from the stored rows. The public instance methods are synchronized on the
 * instance, but getInstance itself is not.
 */
package app.conversation2;

import android.content.ContentValues;
import android.content.Context;

import app.contacts.model3.ContactInfo;
import app.data.manager.BackgroundExecutor;
import app.data.schema.DatabaseSchema;
import app.log.Logger;

import java.util.ArrayList;

public class ConversationDatabase {

    private static ConversationDatabase instance;

    public static ConversationDatabase getInstance() {
        if (instance == null) {
            instance = new ConversationDatabase();
        }
        return instance;
    }

    /**
     * The action string selects a code from 0 to 3, and an unknown name gives -1. Only code 0 has
     * a case in the switch, so the other actions change nothing. The method returns -1 in every
     * case.
     */
    public synchronized int applyOperation(String action, int activeAccountId, ArrayList<ContentValues> items, Context context) throws Exception {
        int operation = -1;

        if ("add_elem".equals(action)) {
            operation = 1;
        } else if ("remove_elem".equals(action)) {
            operation = 2;
        } else if ("update_elem".equals(action)) {
            operation = 3;
        } else if ("add_or_update_elem".equals(action)) {
            operation = 0;
        }

        switch (operation) {
            case 0: {
                // A null item list is skipped without error.
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        insertValues(items.get(i), context);
                    }
                }
            }
        }

        return -1;
    }

    private static final String conversationTable = DatabaseSchema.TABLE_CONVERSATION.name();
    private static final String contactsTable = DatabaseSchema.TABLE_CONTACTS.name();

    /**
     * An insert error is logged with its message and not rethrown, so one failing row does not
     * stop the loop in applyOperation.
     */
    private void insertValues(ContentValues values, Context context) {
        try {
            BackgroundExecutor.getInstance().insertValuesIfAllowed(values, contactsTable);
        } catch (Exception e) {
            Logger.error(ConversationDatabase.class.getSimpleName(), e.getMessage());
        }
    }


    /**
     * Returns null when the executor gives no row list.
     */
    public synchronized ArrayList<ContactInfo> getContacts(Context context) {
        ArrayList<ContactInfo> result = new ArrayList<ContactInfo>();
        ArrayList<ContentValues> contacts = BackgroundExecutor.getInstance().getHistory(contactsTable);
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
            }
            return result;
        } else {
            return null;
        }

    }

    /**
     * Each stored row becomes one Conversation, in the same order. A null from getHistory is
     * passed on as null rather than as an empty list.
     */
    public synchronized ArrayList<Conversation> getConversations(Context context) {
        ArrayList<Conversation> result = new ArrayList<Conversation>();
        ArrayList<ContentValues> contacts = BackgroundExecutor.getInstance().getHistory(conversationTable);
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                result.add(new Conversation(contacts.get(i)));
            }
            return result;
        } else {
            return null;
        }
    }
}
