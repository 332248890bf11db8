package app.data.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import app.calllog.data.SecureLineDatabase;
import app.common.util.AppPreferences;
import app.contacts.model2.CallRecord;
import app.contacts.model2.CallState;
import app.contacts.model2.CallType;
import app.contacts.model2.ContactBean;
import app.contacts.model3.ContactInfo;
import app.database.DatabaseHelper;
import com.dravenex.sl2_bb.FreshProcess;

@RunWith(RobolectricTestRunner.class)
public class CallAndContactLookupTest {
    private static final long ME = 7, FRIEND = 42;

    @Before
    public void openDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        SecureLineDatabase.initialize(DatabaseHelper.getInstance(context));
        AppPreferences.setUserLoggedIn(context, true);
    }

    @After
    public void endProcess() {
        FreshProcess.reset();
    }

    @Test
    public void findsContactByIdAndVisibilityType() {
        ContactInfo info = new ContactInfo();
        info.setMemberId(FRIEND);
        info.setFirstName("Ada");
        ContactManager.getInstance().saveContactsBatch(false, ME, new ArrayList<>(Collections.singletonList(info)));

        ContactBean found = ContactManager.getInstance().getContactByIdAndType(FRIEND, ContactInfo.Visibility.Secure.ordinal());
        assertEquals("Ada", found.getFirstName());
    }

    @Test
    public void storesTheCallLocationOfAnUnknownNumber() {
        ContactBean caller = new ContactBean();
        caller.setMemberId(-1L);
        caller.setStandardId(-1L);
        caller.setFirstName("Lyon");
        CallRecord call = new CallRecord();
        call.setLineId("line-2");
        call.setCallType(CallType.MISSED_CALL);
        call.setCallStatus(CallState.ENDED);
        call.setStartDate(2000);
        call.setParticipants(new ArrayList<>(Collections.singletonList(caller)));
        CallRepository.getInstance().addOrUpdateCallLogs(ME, Collections.singletonList(call));

        assertEquals("Lyon", CallRepository.getInstance().getCalls(ME, null, false).get(0).getNickname());
    }
}
