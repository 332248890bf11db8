package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import app.contacts.model2.Conversation;

/**
 * A chat list long-press choice: the conversation and one of the action names of
 * CTChatListLongPressDialog.
 */
public class LongPressAction {

    private final Conversation conversation;
    private final String action;

    public LongPressAction(Conversation conversation, String action) {
        this.conversation = conversation;
        this.action = action;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public String getAction() {
        return action;
    }
}
