/*
 * Single shared entry point that forwards each call to MessageHistoryStore.getInstance(), keeping
 * no state of its own beyond the instance. Its method names differ from the store methods they
 * reach, so the target of each call is the guide to what it does.
 */
package app.messages.response;

import app.contacts.model2.AccountRecord;

public class MessageDataFacade {
    private static MessageDataFacade messageDataFacade;

    /**
     * Forwards to deleteEntry, removing the entry for this username and name pair instead of
     * writing one.
     */
    public void putString(String username, String name)
    {
        MessageHistoryStore.getInstance().deleteEntry(username, name);
    }

    /**
     * Created on the first call, with no locking around the null check.
     */
    public static MessageDataFacade getInstance() {
        if (messageDataFacade == null) {
            messageDataFacade = new MessageDataFacade();
        }
        return messageDataFacade;
    }

    public void saveEntry(AccountRecord accountRecord)
    {
        MessageHistoryStore.getInstance().insertEntry(accountRecord);
    }

    public long readLong(String username, String name)
    {
        return MessageHistoryStore.getInstance().getIdByUsernameAndUrl(username, name);
    }

    public long readLongByKey(String userEmail)
    {
        return MessageHistoryStore.getInstance().getIdByUrl(userEmail);
    }

    public String readString(String userEmail, String username)
    {
        return MessageHistoryStore.getInstance().getSecretByUsernameAndUrl(userEmail, username);
    }

    /**
     * Forwards to logAllEntries on the store.
     */
    public void clearAll()
    {
        MessageHistoryStore.getInstance().logAllEntries();
    }

    /**
     * Forwards to updateEntryId with the key and the new id.
     */
    public void putLong(String key, long val)
    {
        MessageHistoryStore.getInstance().updateEntryId(key, val);
    }

    public void putTriple(String username, String name, String conId)
    {
        MessageHistoryStore.getInstance().updateEntry(username, name, conId);
    }
}
