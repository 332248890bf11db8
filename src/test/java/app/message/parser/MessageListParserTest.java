package app.message.parser;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import b.a.a.d.e.f.responses.MessageBundlesResponse;
import com.dravenex.sl2_bb.FreshProcess;

/** A parsed MBN page carries the numbers in the wrapped list the MBN selector shows. */
@RunWith(RobolectricTestRunner.class)
public class MessageListParserTest {

    @After
    public void endProcess() {
        FreshProcess.reset();
    }

    @Test
    public void parsedPageWrapsItsNumbers() {
        MessageBundlesResponse response = new MessageListParser().parse(
                "{\"Success\":true,\"Mbns\":{\"Items\":[{\"Id\":7,\"Mbn\":\"+15550100\",\"CreatedTime\":\"2024-01-02T03:04:05.000Z\",\"OrganizationId\":\"1\"}],\"PageIndex\":2}}");
        assertEquals(1, response.getBatch().getWrappedItems().size());
        assertEquals("+15550100", response.getBatch().getWrappedItems().get(0).getMbn());
        assertEquals(2, response.getBatch().getPageIndex());
    }

    @Test
    public void nullNumbersKeepTheErrorReply() {
        MessageBundlesResponse response = new MessageListParser().parse(
                "{\"Success\":false,\"Mbns\":null,\"ErrorCode\":\"SYS_999\",\"ErrorMessage\":\"Unknown member\"}");
        assertEquals("SYS_999", response.getErrorCode());
        assertEquals("Unknown member", response.getErrorMessage());
    }
}
