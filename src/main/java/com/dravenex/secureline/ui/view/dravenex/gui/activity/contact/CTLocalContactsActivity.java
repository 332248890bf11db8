/*
 * Deprecated screen that reads every row of the device's phone-number table and shows each one as
 * a plain text line in a list. onCreate sets the layout, finds the list view and loads it
 * synchronously on the calling thread.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.BaseConversationActivity;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

@Deprecated
public class CTLocalContactsActivity extends BaseConversationActivity {
    ListView listView;
    ArrayList<String> entries = new ArrayList<>();
    /**
     * Overwritten for each row, so after loading these fields hold the last row's values.
     */
    String displayName;
    String phoneNumber;
    String photoUri;

    /**
     * A null projection, selection and sort order returns all columns of every phone row. Each row
     * is one number, so a contact with two numbers gives two lines.
     */
    public void loadContacts(ContentResolver cr) {
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                null);

        while (cursor.moveToNext()) {
            displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
            // Line format is the number, a space, then the display name.
            entries.add(phoneNumber + " " + displayName);

        }
        cursor.close();
        // The adapter is built after the cursor is closed, from the strings already copied out.
        final ArrayAdapter adapter = new ArrayAdapter(CTLocalContactsActivity.this, android.R.layout.simple_list_item_1, entries);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_local_contacts);
        listView = findViewById(R.id.lv);
        loadContacts(getContentResolver());
    }

    /**
     * Clicks are not handled on this screen.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResponse(String event, Object requestPayload, Object response) throws Exception {

    }
}
