/*
 * Checks quoted-printable decoding and vCard reading and writing on the JVM, using Robolectric
 * with a plain Application so Android classes are available. One test calls QuotedPrintable.decode
 * directly on UTF-8 text. Three tests feed version 2.1 cards with QUOTED-PRINTABLE fields to
 * VCardParser.parse and compare getters of the result with a hand-filled ParsedVCard. One test
 * builds contact objects and compares the output of VCardFactory.toDetailedVCard with an expected
 * card, line by line. Each test creates its own parser or inputs, so none depends on the order in
 * which they run.
 */
package app.tests.vcard;

import app.vcard2.ParsedVCard;
import app.vcard2.VCardFactory;
import app.vcard2.VCardParser;
import app.contacts.model2.CallMetadata;
import app.contacts.model2.ContactKind;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.MbnType;
import app.contacts.model3.MemberInfo;

import com.dravenex.secureline.ui.view.dravenex.util.QuotedPrintable;

import org.junit.Assert;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 *
 * Tests for various VCF parsing scenarios
 *
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VcfParserTests {

    @Test
    public void testQuotedPrintableNames() {

        // Inputs and expected outputs are parallel lists: entry i of one must decode to entry i of
        // the other, and the loop below relies on both having the same size.
        List<String> inputList = new ArrayList<>();
        List<String> outputList = new ArrayList<>();

        // Each =XX is one escaped byte; an emoji's bytes must come out as a two-char surrogate
        // pair in the Java string, so the decoder has to gather bytes first and only then build
        // characters with the given charset.
        inputList.add("=F0=9F=98=81=20=41=6C=65=78=F0=9F=A4=AF");
        outputList.add("\uD83D\uDE01 Alex\uD83E\uDD2F");

        inputList.add("=20=41=6C=65=78=F0=9F=A4=AF=20=F0=9F=A4=93=F0=9F=91=B9=F0=9F=A4=A1");
        outputList.add(" Alex\uD83E\uDD2F \uD83E\uDD13\uD83D\uDC79\uD83E\uDD21");

        // Mixed input: plain text such as the leading word and space must pass through unchanged
        // while only the escaped bytes are decoded.
        inputList.add("Position =F0=9F=A4=96");
        outputList.add("Position \uD83E\uDD16");

        // The two escaped bytes between "codificaci" and "n" must yield the single accented letter
        // in the expected value, showing that bytes are combined under UTF-8 rather than mapped
        // one byte to one char.
        inputList.add("Prueba de codificaci=C3=B3n QP!");
        outputList.add("Prueba de codificación QP!");

        for (int i = 0; i < inputList.size(); i++) {
            // The index in the message tells which pair failed, for example "Failed [3]" for the
            // accented sentence, the fourth entry.
            Assert.assertEquals("Failed [" + i + "]", outputList.get(i),
                    QuotedPrintable.decode(inputList.get(i), "UTF-8"));
        }

    }

    @Test
    public void testQuotedPrintableVcf() {
        ParsedVCard parsedVCardExpected = new ParsedVCard();
        parsedVCardExpected.setPhone("Eyydgdhdjsbsifjfjdjsjshs hi ushdhsjsbehsjshssbHdjddjsbsjjdhs hi idhshsishshsjsjdbd");
        parsedVCardExpected.setFormattedName("\uD83C\uDF08\uD83C\uDF08\uD83C\uDF08\uD83C\uDF08\uD83C\uDF08\uD83C\uDF08=");
        parsedVCardExpected.setName("Eyydgdhdjsbsifjfjdjsjshs \uD83C\uDF08hi ushdhsjsbehsjshssbHdjddjsbsjjdhs hi idhshsishshsjsjdbd");
        parsedVCardExpected.setOrganization("Eyydgdhdjsbsifjfjdjsjshs \uD83C\uDF08hi ushdhsjsbehsjshssbHdjddjsbsjjdhs hi idhshsishshsjsjdbd");

        VCardParser vCardParser = new VCardParser();
        // Long quoted-printable values here end each physical line with a bare "=", a soft line
        // break, and some characters have their bytes split across such a break, so the parser
        // must join continuation lines before decoding; the N value's components are separated by
        // semicolons, with the last three empty.
        String vCard = "BEGIN:VCARD\n" +
                "VERSION:2.1\n" +
                "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=45=79=79=64=67=64=68=64=6A=73=62=73=69=66=6A=66=6A=64=6A=73=6A=73=68=\n" +
                "=73=20=68=69=20=75=73=68=64=68=73=6A=73=62=65=68=73=6A=73=68=73=73=62=\n" +
                "=48=64=6A=64=64=6A=73=62=73=6A=6A=64=68=73=20=68=69=20=69=64=68=73=68=\n" +
                "=73=69=73=68=73=68=73=6A=73=6A=64=62=64;=F0=9F=8C=88=F0=9F=8C=88=F0=9F=8C=88=F0=9F=8C=88=F0=9F=8C=88=F0=9F=8C=\n" +
                "=88=3D;;;\n" +
                "FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=F0=9F=8C=88=F0=9F=8C=88=F0=9F=8C=88=F0=9F=8C=88=F0=9F=8C=88=F0=9F=8C=\n" +
                "=88=3D=20=45=79=79=64=67=64=68=64=6A=73=62=73=69=66=6A=66=6A=64=6A=73=\n" +
                "=6A=73=68=73=20=68=69=20=75=73=68=64=68=73=6A=73=62=65=68=73=6A=73=68=\n" +
                "=73=73=62=48=64=6A=64=64=6A=73=62=73=6A=6A=64=68=73=20=68=69=20=69=64=\n" +
                "=68=73=68=73=69=73=68=73=68=73=6A=73=6A=64=62=64\n" +
                "TEL;CELL:+15550100404\n" +
                "ORG;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=45=79=79=64=67=64=68=64=6A=73=62=73=69=66=6A=66=6A=64=6A=73=6A=73=68=\n" +
                "=73=20=F0=9F=8C=88=68=69=20=75=73=68=64=68=73=6A=73=62=65=68=73=6A=73=\n" +
                "=68=73=73=62=48=64=6A=64=64=6A=73=62=73=6A=6A=64=68=73=20=68=69=20=69=\n" +
                "=64=68=73=68=73=69=73=68=73=68=73=6A=73=6A=64=62=64\n" +
                "END:VCARD";

        // parse receives the whole card as one string with \n line ends.
        ParsedVCard parsedVCardActual = vCardParser.parse(vCard);
        // The expected and actual getters are compared pairwise; each message label is fixed text
        // that only identifies which of the four checks failed.
        Assert.assertEquals("Failed VcfParserTestQPEncoded1 LastName", parsedVCardExpected.getPhone(), parsedVCardActual.getPhone());
        Assert.assertEquals("Failed VcfParserTestQPEncoded1 FirstName", parsedVCardExpected.getFormattedName(),  parsedVCardActual.getFormattedName());
        Assert.assertEquals("Failed VcfParserTestQPEncoded1 OrgNameWithoutSubunits", parsedVCardExpected.getName(), parsedVCardActual.getName());
        Assert.assertEquals("Failed VcfParserTestQPEncoded1 Org", parsedVCardExpected.getOrganization(),  parsedVCardActual.getOrganization());

    }

    @Test
    public void testQuotedPrintableEmoji() {
        ParsedVCard parsedVCardExpected = new ParsedVCard();
        parsedVCardExpected.setFormattedName("\uD83D\uDE00\uD83D\uDC5A\uD83E\uDD8D\uD83E\uDD40\uD83E\uDD68\uD83D\uDD2A\uD83C\uDF97\uD83C\uDF83\uD83E\uDDF5\uD83E\uDDED\uD83C\uDFE5☄\uD83C\uDF08");

        VCardParser vCardParser = new VCardParser();
        // Here N starts with an empty component, so only its second component holds the encoded
        // emoji, and FN repeats the same bytes; the FN byte run breaks inside a character at the
        // end of both its first and second lines, so decoding must wait until all continuation
        // lines are joined.
        String vCard = "BEGIN:VCARD\n" +
                "VERSION:2.1\n" +
                "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:;=F0=9F=98=80=F0=9F=91=9A=F0=9F=A6=8D=F0=9F=A5=80=F0=9F=A5=A8=F0=9F=94=\n" +
                "=AA=F0=9F=8E=97=F0=9F=8E=83=F0=9F=A7=B5=F0=9F=A7=AD=F0=9F=8F=A5=E2=98=\n" +
                "=84=F0=9F=8C=88;;;\n" +
                "FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=F0=9F=98=80=F0=9F=91=9A=F0=9F=A6=8D=F0=9F=A5=80=F0=9F=A5=A8=F0=9F=94=\n" +
                "=AA=F0=9F=8E=97=F0=9F=8E=83=F0=9F=A7=B5=F0=9F=A7=AD=F0=9F=8F=A5=E2=98=\n" +
                "=84=F0=9F=8C=88\n" +
                "TEL;CELL:5550100505\n" +
                "END:VCARD";

        ParsedVCard parsedVCardActual = vCardParser.parse(vCard);
        // Only the formatted name is asserted, so N and TEL here just need to get through parse
        // without throwing.
        Assert.assertEquals("Failed VcfParserTestQPEncoded2 FirstName", parsedVCardExpected.getFormattedName(), parsedVCardActual.getFormattedName());

    }

    @Test
    public void testQuotedPrintableSingleEmoji() {
        ParsedVCard parsedVCardExpected = new ParsedVCard();
        // Short counterpart of the previous test: the value fits on one line, so it checks emoji
        // decoding without any soft line break.
        parsedVCardExpected.setFormattedName("\uD83D\uDE00\uD83D\uDC5A");

        VCardParser vCardParser = new VCardParser();
        String vCard = "BEGIN:VCARD\n" +
                "VERSION:2.1\n" +
                "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:;=F0=9F=98=80=F0=9F=91=9A;;;\n" +
                "FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=F0=9F=98=80=F0=9F=91=9A\n" +
                "TEL;CELL:5550100505\n" +
                "END:VCARD";

        ParsedVCard parsedVCardActual = vCardParser.parse(vCard);
        Assert.assertEquals("Failed VcfParserTestQPEncoded3 FirstName", parsedVCardExpected.getFormattedName(), parsedVCardActual.getFormattedName());
    }

    @Test
    public void testNoopFirst() {
        // Asserts false is false, so it always passes.
        Assert.assertFalse(false);
    }

    @Test
    public void testGeneratedVcard() {
        // Contact data comes from three inputs: the member's name, title and organization; its
        // mobile numbers; and extra metadata entries whose kind and subkind are stored as enum
        // ordinals.
        MemberInfo memberInfo = new MemberInfo();
        memberInfo.setFirstName("Robin");
        memberInfo.setLastName("Example");
        memberInfo.setTitle("Android Developer");
        memberInfo.setOrganization("Sample QA App1");

        final ArrayList<MobileNumber> groupMbnInfoList = new ArrayList<>();

        MobileNumber groupMbnInfo1 = new MobileNumber();
        groupMbnInfo1.setMbn("+15550100101");
        // Types are passed as ordinals, so the factory has to map the integers back in the same
        // enum order; here the messaging-only number is expected to gain a TEXT parameter.
        groupMbnInfo1.setType(MbnType.VoiceAndMessaging.ordinal());
        groupMbnInfoList.add(groupMbnInfo1);

        MobileNumber groupMbnInfo2 = new MobileNumber();
        groupMbnInfo2.setMbn("+15550100202");
        groupMbnInfo2.setType(MbnType.MessagingOnly.ordinal());
        groupMbnInfoList.add(groupMbnInfo2);

        // Metadata is added as phone, address, web page, home email, work email, address, but the
        // expected card lists both addresses first and the phone after the member's numbers, so
        // the factory groups lines by kind instead of keeping input order.
        ArrayList<CallMetadata> metadataList = new ArrayList<>();

        CallMetadata metadata1 = new CallMetadata();
        metadata1.setValue("+15550100303");
        metadata1.setType(ContactKind.Phone.ordinal());
        metadata1.setSubType(ContactKind.PhoneKind.Mobile.ordinal());
        metadataList.add(metadata1);

        CallMetadata metadata2 = new CallMetadata();
        metadata2.setValue("Metadata Address 1");
        metadata2.setType(ContactKind.Address.ordinal());
        metadata2.setSubType(ContactKind.AddressKind.Business.ordinal());
        metadataList.add(metadata2);

        CallMetadata metadata3 = new CallMetadata();
        metadata3.setValue("https://www.android.com");
        metadata3.setType(ContactKind.Internet.ordinal());
        metadata3.setSubType(ContactKind.EmailKind.WorkWebPage.ordinal());
        metadataList.add(metadata3);

        CallMetadata metadata4 = new CallMetadata();
        metadata4.setValue("robin@home.example");
        metadata4.setType(ContactKind.Internet.ordinal());
        metadata4.setSubType(ContactKind.EmailKind.HomeEmail.ordinal());
        metadataList.add(metadata4);

        CallMetadata metadata5 = new CallMetadata();
        metadata5.setValue("Robin.Example@work.example");
        metadata5.setType(ContactKind.Internet.ordinal());
        metadata5.setSubType(ContactKind.EmailKind.WorkEmail.ordinal());
        metadataList.add(metadata5);

        CallMetadata metadata6 = new CallMetadata();
        metadata6.setValue("1 Sample Street, Sampletown, 00000");
        metadata6.setType(ContactKind.Address.ordinal());
        metadata6.setSubType(ContactKind.AddressKind.Business.ordinal());
        metadataList.add(metadata6);

        String vCard = VCardFactory.toDetailedVCard(memberInfo, groupMbnInfoList, metadataList);

        // Expected order is fixed: N and FN from the name, then ADR, TEL, URL, EMAIL, TITLE, ORG
        // and REV; the REV line's value is never compared, only its form.
        String []expectedCardLines = ("BEGIN:VCARD\n" +
                "VERSION:2.1\n" +
                "N:Example;Robin\n" +
                "FN:Robin Example\n" +
                "ADR;WORK:;;Metadata Address 1\n" +
                "ADR;WORK:;;1 Sample Street, Sampletown, 00000\n" +
                "TEL;WORK:+15550100101\n" +
                "TEL;WORK;TEXT:+15550100202\n" +
                "TEL;WORK:+15550100303\n" +
                "URL:https://www.android.com\n" +
                "EMAIL;HOME:robin@home.example\n" +
                "EMAIL;WORK:Robin.Example@work.example\n" +
                "TITLE:Android Developer\n" +
                "ORG:Sample QA App1\n" +
                "REV:2018-08-13T18:51:51Z\n" +
                "END:VCARD").split("\n");

        // String.split drops trailing empty strings, so a final newline in the generated text does
        // not change the count.
        String[] cardLines = vCard.split("\n");

        // Checking the count first makes a missing or extra line fail here, instead of as a
        // shifted mismatch or an index error inside the loop.
        Assert.assertEquals(expectedCardLines.length, cardLines.length);

        for (int i=0; i<expectedCardLines.length; i++) {
            String expectedLine = expectedCardLines[i];
            String actualLine = cardLines[i];

            // The revision timestamp differs on every run, so only its format is checked
            if (expectedLine.contains("REV:") || actualLine.contains("REV:")) {
                // Anchored with ^ and $, so the actual line must be exactly REV: followed by a
                // four-digit year, two-digit month, day, hour, minute and second, and a trailing Z
                // marking UTC.
                Pattern pattern = Pattern.compile("^REV:\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}Z$");
                Assert.assertTrue("Actual Time is not matching the pattern=" + actualLine,
                        pattern.matcher(actualLine).matches());
            } else {
                // The message gives a one-based line number, i+1, so it matches how a reader
                // counts the card's lines.
                Assert.assertEquals("Err on line [" + (i+1) + "]. \nExpected=" + expectedLine + "\nActual=" + actualLine, expectedLine, actualLine);
            }

        }

    }

    @Test
    public void testNoopSecond() {
        Assert.assertFalse(false);
    }

}
