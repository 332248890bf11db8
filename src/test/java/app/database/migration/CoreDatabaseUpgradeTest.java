package app.database.migration;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import app.cache.store.MemberStore;
import app.common.util.AppPreferences;
import app.database.access.CoreDatabaseAccess;
import app.member.MemberAccount;

/** An installed app's core database, opened by the new version (a class of its own: the process opens that database once). */
@RunWith(RobolectricTestRunner.class)
public class CoreDatabaseUpgradeTest {

    @Test
    public void aCoreDatabaseOfTheLastVersionKeepsItsMembersAndStoresTheirEmail() {
        Context context = RuntimeEnvironment.getApplication();
        // the member table as version 4 of the database left it, with one member
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("DATABASE_CORE"), null);
        old.execSQL("CREATE TABLE TABLE_MEMBER_ACCOUNTS (ID INTEGER PRIMARY KEY AUTOINCREMENT, MEMBER_ID INTEGER, CREATED_TIME INTEGER, MEMBER_TYPE TEXT,"
                + " GLOBAL_ID TEXT, FIRST_NAME TEXT, LAST_NAME TEXT, SIP_URL TEXT, SIP_PORT INTEGER, PRESENCE_STATUS INTEGER, LAST_SEEN INTEGER,"
                + " STATUS_MESSAGE TEXT, SIP_PROTOCOL TEXT, ORGANIZATION TEXT)");
        old.execSQL("INSERT INTO TABLE_MEMBER_ACCOUNTS (MEMBER_ID, MEMBER_TYPE, FIRST_NAME, LAST_NAME, SIP_PORT, PRESENCE_STATUS) VALUES (7, 0, 'Ann', 'Lee', 0, 0)");
        old.setVersion(4);
        old.close();
        CoreDatabaseAccess.initialize(CoreSqliteOpenHelper.getInstance(context));
        AppPreferences.setUserLoggedIn(context, true);

        MemberAccount ann = MemberStore.getInstance().getAllMembers().get(0);
        assertEquals("Ann Lee", ann.getFirstName() + " " + ann.getLastName());
        ann.setEmail("ann@example.com");
        MemberStore.getInstance().addOrUpdateMembers(new ArrayList<>(Collections.singletonList(ann)));
        assertEquals("ann@example.com", MemberStore.getInstance().getAllMembers().get(0).getEmail());
    }
}
