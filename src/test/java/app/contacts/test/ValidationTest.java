package app.contacts.test;

import app.cache.util.CacheUtils;
import app.chat.member.model.Conversation;
import b.a.a.a.a.f.enums.ConversationType;
import app.error.codes.ServerErrorCode;
import app.member.model.TimeZoneInfo;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import org.junit.Assert;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import app.chat.request.ContactBatches;
import app.log.Logger;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Validation tests for error code lookup, timestamp parsing, phone number handling, URL and e-mail
// extraction, timezone offsets, text truncation and conversation matching.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidationTest {

    /**
     * A name that does not exist and a null name both have to come back as null rather than throw.
     * The known-name check chains on the lookup result, so if "SYS_1023" stopped resolving this
     * case would throw instead of comparing keys.
     */
    @Test
    public void testErrorCodeLookup(){
        Assert.assertTrue("ErrorCode enum lookup test - unknown error code",
                ServerErrorCode.fromNameOrNull("SYS_9999") == null);

        Assert.assertTrue("ErrorCode enum lookup test - null error code",
                ServerErrorCode.fromNameOrNull(null) == null);

        Assert.assertTrue("ErrorCode enum lookup test - known error code",
                ServerErrorCode.fromNameOrNull("SYS_1023").getMessageKey().
                        equals(ServerErrorCode.SYS_1023.getMessageKey()));
    }

    @Test
    public void testTimestampParsing(){
        // These cover fractions of one to seven digits, no fraction at all, and strings with and
        // without the trailing Z. One parser has to accept all of them.
        ArrayList<String> timestamps = new ArrayList<String>();
        timestamps.add("2016-05-12T10:05:05.1Z");
        timestamps.add("2016-05-12T10:05:05.01Z");
        timestamps.add("2016-05-12T10:05:05.10Z");
        timestamps.add("2016-11-07T08:34:21.8714862Z");
        timestamps.add("2016-11-07T08:34:21.8558614Z");
        timestamps.add("2016-05-12T10:05:05Z");
        timestamps.add("2016-05-12T10:05:05");
        timestamps.add("2016-11-07T07:52:03.7");
        timestamps.add("2016-11-08T12:02:35.87");
        // Only a ParseException is reported here, and the parsed values are never compared with
        // anything.
        for (int i = 0; i < timestamps.size(); i++) {
            try {
                CacheUtils.parseTimestampAuto(timestamps.get(i));
            } catch (ParseException e) {
                Assert.assertFalse("Can't parse: " + timestamps.get(i) + " " + e.getMessage(), true);
            }
        }
    }

    @Test
    public void testPhoneNumberConversion(){
        // The three lists are read in parallel by index, so every input must be added together
        // with its country code and its expected output.
        ArrayList<String> inputPhones = new ArrayList<String>();
        ArrayList<String> inputCountryCode = new ArrayList<String>();
        ArrayList<String> outputPhones = new ArrayList<String>();

        inputPhones.add("02079460945");         inputCountryCode.add("GB");
        outputPhones.add("+442079460945");
        inputPhones.add("4805550100");          inputCountryCode.add("US");
        outputPhones.add("+14805550100");


        inputPhones.add("+442079460945");       inputCountryCode.add("GB");
        outputPhones.add("+442079460945");
        inputPhones.add("+14805550100");        inputCountryCode.add("US");
        outputPhones.add("+14805550100");

        inputPhones.add("0931234567");          inputCountryCode.add("UA");
        outputPhones.add("+380931234567");
        // A seven-digit local number gets its area code from the first argument of
        // normalizeNumber. "+14805555555" gives 480, so "5550100" becomes "+14805550100".
        inputPhones.add("5550100");             inputCountryCode.add("US");
        outputPhones.add("+14805550100");

        // A short code stays as it is, and so does a number that already starts with "+", even
        // when its country differs from the given code.
        inputPhones.add("800");                     inputCountryCode.add("US");
        outputPhones.add("800");

        inputPhones.add("+35386211");                     inputCountryCode.add("US");
        outputPhones.add("+35386211");

        // Separators are dropped before normalizing, so "093-123-4567" gives the same result as
        // "0931234567".
        inputPhones.add("093-123-4567");            inputCountryCode.add("UA");
        outputPhones.add("+380931234567");


        //any alphanumeric numbers remain intact:
        inputPhones.add("6acc18a4-23ce-4259-b7f3-53b928668b43");   inputCountryCode.add("US");
        outputPhones.add("6acc18a4-23ce-4259-b7f3-53b928668b43");

        // If the "+14805555555" argument changes, the expected result for "5550100" must change
        // with it.
        for (int i=0; i<inputPhones.size(); i++){
            String resultChecked = VoiceCallUtils.normalizeNumber("+14805555555",
                    inputPhones.get(i), inputCountryCode.get(i));
            Assert.assertEquals(inputPhones.get(i) + ": not match!",  outputPhones.get(i), resultChecked);
        }
    }

    @Test
    public void testPhoneNumberEquality(){
        // The expected values show that "1" is inserted directly after a leading "+" or at the
        // start: "+0939999999" becomes "+10939999999" and "0939999999" becomes "10939999999".
        // Input that already starts with "1", short codes and alphanumeric ids stay unchanged.
        ArrayList<String> inputPhones = new ArrayList<String>();
        inputPhones.add("800");
        inputPhones.add("+0939999999");
        inputPhones.add("0939999999");
        inputPhones.add("+10939999999");
        inputPhones.add("10939999999");
        inputPhones.add("6acc18a4-23ce-4259-b7f3-53b928668b43");


        ArrayList<String> inputPhonesChecked = new ArrayList<String>();
        inputPhonesChecked.add("800");
        inputPhonesChecked.add("+10939999999");
        inputPhonesChecked.add("10939999999");
        inputPhonesChecked.add("+10939999999");
        inputPhonesChecked.add("10939999999");
        inputPhonesChecked.add("6acc18a4-23ce-4259-b7f3-53b928668b43");

        for (int i=0; i<inputPhones.size(); i++){
            String resultChecked = VoiceCallUtils.addCountryCodePrefix(inputPhones.get(i));
            Assert.assertTrue(inputPhonesChecked.get(i) + ": not equals",
                    inputPhonesChecked.get(i).equals(resultChecked));
        }
    }

    @Test
    public void testPhoneNumberDetection(){
        ArrayList<String> inputPhones = new ArrayList<String>();
        inputPhones.add("+380931234567");
        inputPhones.add("+38(093)123-45-67");
        inputPhones.add("380931234567");
        inputPhones.add("93-123-4567");

        // names contain numbers/plus/minus/parenthesis (but not exclusively)
        inputPhones.add("Alex 22");
        inputPhones.add("A1 test");
        inputPhones.add("+380931234567-Alex");
        inputPhones.add("Z1");
        inputPhones.add("Qwerty Asdfg +1480");

        // unicode symbols (alphabet letters)
        inputPhones.add("हिन्दी");
        inputPhones.add("تلفزيون بي بي سي عربي");
        inputPhones.add("גוגל");
        inputPhones.add("Вася");


        ArrayList<Boolean> inputPhonesChecked = new ArrayList<Boolean>();
        inputPhonesChecked.add(false); //phone number
        inputPhonesChecked.add(false); //phone number
        inputPhonesChecked.add(false); //phone number
        inputPhonesChecked.add(false); //phone number

        inputPhonesChecked.add(true);
        inputPhonesChecked.add(true);
        inputPhonesChecked.add(true);
        inputPhonesChecked.add(true);
        inputPhonesChecked.add(true);

        inputPhonesChecked.add(true);
        inputPhonesChecked.add(true);
        inputPhonesChecked.add(true);
        inputPhonesChecked.add(true);
        inputPhonesChecked.add(true);


        for (int i=0; i<inputPhones.size(); i++){
            boolean containsLetters = TextFormatUtils.containsLetters(inputPhones.get(i));
            Assert.assertEquals(inputPhones.get(i) + ": not match!", inputPhonesChecked.get(i), containsLetters);
        }
    }

    @Test
    public void testPhoneNumberMatching(){

        // A number with "+1" matches the same digits written with or without the "1"
        // ("+14805550100" against "4805550100").
        ArrayList<SimpleEntry<String, String>> positiveTests = new ArrayList<SimpleEntry<String, String>>();
        positiveTests.add(new SimpleEntry<String, String>("+14805550100", "+14805550100"));
        positiveTests.add(new SimpleEntry<String, String>("+14805550100", "14805550100"));
        positiveTests.add(new SimpleEntry<String, String>("+14805550100", "4805550100"));
        ArrayList<SimpleEntry<String, String>> negativeTests = new ArrayList<SimpleEntry<String, String>>();
        negativeTests.add(new SimpleEntry<String, String>("+14805550100", "+14805550111"));
        negativeTests.add(new SimpleEntry<String, String>("+14805550100", "805550111"));
        negativeTests.add(new SimpleEntry<String, String>("+14805550100", "5550111"));
        // A first number without "+" does not get this leniency: "14805550100" does not match
        // "4805550100". A seven-digit tail alone never counts as a match.
        negativeTests.add(new SimpleEntry<String, String>("14805550100", "4805550100"));
        negativeTests.add(new SimpleEntry<String, String>("14805550100", "5550100"));
        negativeTests.add(new SimpleEntry<String, String>("5550100", "5550111"));

        for(SimpleEntry<String, String> test: positiveTests){
            Assert.assertTrue("Numbers Are Not Match: \"" + test.getKey() + "\" and \"" + test.getValue() + "\"",
                    VoiceCallUtils.isSameNumber(test.getKey(), test.getValue()));
        }
        for(SimpleEntry<String, String> test: negativeTests){
            Assert.assertFalse("Numbers Are Match: \"" + test.getKey() + "\" and \"" + test.getValue() + "\"",
                    VoiceCallUtils.isSameNumber(test.getKey(), test.getValue()));
        }
    }

    @Test
    public void testUrlParsing(){
        ArrayList<String> inputStrings = new ArrayList<String>();
        inputStrings.add("https://qa1.msgco.example");
        inputStrings.add("https://app.msgco-net.example/");
        inputStrings.add("http://app.msgco-net.example/v2/MobileV3/");
        inputStrings.add("just string / ");
        inputStrings.add(" / str");
        // An explicit port is kept even when it is not the usual one for the scheme, as with https
        // and port 80.
        inputStrings.add("http://qa1.msgco-net.example:80/v2/MobileV3/");
        inputStrings.add("https://qa1.msgco-net.example:80/");
        inputStrings.add("https://qa1.msgco-net.example:80");
        // Input without a scheme is expected to give null, whether getUrlOrigin returns null or
        // throws.
        inputStrings.add("qa1.msgco-net.example:80");
        inputStrings.add("qa1.msgco-net.example");


        ArrayList<String> parsedStrings = new ArrayList<String>();
        parsedStrings.add("https://qa1.msgco.example");
        parsedStrings.add("https://app.msgco-net.example");
        parsedStrings.add("http://app.msgco-net.example");
        parsedStrings.add(null);
        parsedStrings.add(null);
        parsedStrings.add("http://qa1.msgco-net.example:80");
        parsedStrings.add("https://qa1.msgco-net.example:80");
        parsedStrings.add("https://qa1.msgco-net.example:80");
        parsedStrings.add(null);
        parsedStrings.add(null);

        for (int i=0; i<inputStrings.size(); i++){
            // Starting from null and ignoring MalformedURLException lets a thrown exception count
            // as a null result, which is what the null entries in parsedStrings expect.
            String resultChecked = null;
            try {
                resultChecked = TextFormatUtils.getUrlOrigin(inputStrings.get(i));
            } catch (MalformedURLException e) {
            }
            Assert.assertEquals(inputStrings.get(i) + ": not match!",  parsedStrings.get(i), resultChecked);
        }
    }

    @Test
    public void testEmailExtraction(){
        ArrayList<String> inputStrings = new ArrayList<String>();
        // The address has to come out without its surrounding text, angle brackets, parentheses
        // and trailing ";", "," "." or ":". The case of the local part is kept ("USER@...").
        inputStrings.add("email is <user@msgco.example>");
        inputStrings.add("user@msgco.example");
        inputStrings.add(" ext:USER@msgco.us.example:");
        inputStrings.add("email; user.name@msgco-us.example;");
        inputStrings.add("email, user_name@msgco-us.example,");
        inputStrings.add("email. user+name@msgco-us.example.");
        inputStrings.add("email. user-name@msgco-us.example.");
        inputStrings.add("\"Name Lastname (name.lastname@somecompany.com)\" <EX:/o=ExampleOrg/ou=First Administrative Group/cn=Recipients/cn=name>");
        inputStrings.add("\"Name Lastname (username@msgco.corporate.example)\" <EX:/o=ExampleOrg/ou=First Administrative Group/cn=Recipients/cn=name>");
        inputStrings.add("\"Name Lastname (username@i.ua)\" <EX:/o=ExampleOrg/ou=First Administrative Group/cn=Recipients/cn=name>");


        ArrayList<String> parsedStrings = new ArrayList<String>();
        parsedStrings.add("user@msgco.example");
        parsedStrings.add("user@msgco.example");
        parsedStrings.add("USER@msgco.us.example");
        parsedStrings.add("user.name@msgco-us.example");
        parsedStrings.add("user_name@msgco-us.example");
        parsedStrings.add("user+name@msgco-us.example");
        parsedStrings.add("user-name@msgco-us.example");
        parsedStrings.add("name.lastname@somecompany.com");
        parsedStrings.add("username@msgco.corporate.example");
        parsedStrings.add("username@i.ua");



        for (int i=0; i<inputStrings.size(); i++){
            Assert.assertTrue(inputStrings.get(i) + ": not correct extract", parsedStrings.get(i).equals(TextFormatUtils.extractEmail((inputStrings.get(i)))));            }

        // The input lists are reused here, so they are cleared first. Otherwise the earlier cases
        // would be compared by index against these expectations.
        inputStrings.clear();
        // None of these strings contains a usable address, and extractEmail is expected to return
        // each one unchanged rather than null or an empty string.
        inputStrings.add("email:@.");
        inputStrings.add("email=@msgco.example.");
        inputStrings.add("email=@msgco.example.");
        inputStrings.add("username@msgco..example");


        parsedStrings.clear();
        parsedStrings.add("email:@.");
        parsedStrings.add("email=@msgco.example.");
        parsedStrings.add("email=@msgco.example.");
        parsedStrings.add("username@msgco..example");



        for (int i=0; i<inputStrings.size(); i++){
            Assert.assertTrue(inputStrings.get(i) + ": not match output", parsedStrings.get(i).equals(TextFormatUtils.extractEmail((inputStrings.get(i)))));
        }
    }

    @Test
    public void testHostNameExtraction(){
        ArrayList<String> inputStrings = new ArrayList<String>();
        inputStrings.add("https://qa1.msgco.example");
        inputStrings.add("http://app51.msgco.example");
        inputStrings.add("https://app.msgco-net.example");



        ArrayList<String> parsedStrings = new ArrayList<String>();
        parsedStrings.add("qa1");
        parsedStrings.add("app51");
        parsedStrings.add("app");


        for (int i=0; i<inputStrings.size(); i++){
            String resultChecked = TextFormatUtils.extractSubdomain(inputStrings.get(i));
            Assert.assertEquals(inputStrings.get(i) + ": not match!",  parsedStrings.get(i), resultChecked);
        }
    }
    
    @Test
	public void testFalseAssertion() {
		Assert.assertFalse(false);        
	}

    @Test
    public void testSubjectNumberExtraction(){
        ArrayList<String> inputStrings = new ArrayList<String>();
        ArrayList<Integer> parsedNumbers = new ArrayList<Integer>(); // output numbers


        // Only a number in the last parentheses counts, and only when text comes before it.
        // "(123)" alone gives 0, while "(123) (3)" and "(123)(3)" give 3. A non-numeric group such
        // as "(a)" gives 0.
        inputStrings.add("conversation Subj(1)");
        parsedNumbers.add(1);

        inputStrings.add("conversation Subj");
        parsedNumbers.add(0);

        inputStrings.add("asdasd (asd)");
        parsedNumbers.add(0);

        inputStrings.add("(qwe)");
        parsedNumbers.add(0);

        inputStrings.add("(123)");
        parsedNumbers.add(0);

        inputStrings.add("(123) (a)");
        parsedNumbers.add(0);

        inputStrings.add("(123) (3)");
        parsedNumbers.add(3);

        inputStrings.add("(123)(3)");
        parsedNumbers.add(3);

        for (int i=0; i<inputStrings.size(); i++){
            int number = TextFormatUtils.parseNumberSuffix(inputStrings.get(i));
            Assert.assertEquals("Inp=" + inputStrings.get(i) + ". Out=" + parsedNumbers.get(i),
                    number, (int) parsedNumbers.get(i));
        }
    }


    @Test
    public void testTimezoneOffsetFormatting(){
        ArrayList<Integer> inputOffsets = new ArrayList<Integer>();
        ArrayList<String> parsedStrings = new ArrayList<String>();

        // The offsets are in minutes. The sign applies to the whole value, and hours and minutes
        // are each padded to two digits: -570 is 9 h 30 min, so it becomes "-09:30".
        inputOffsets.add(-11 * 60); // = -660
        parsedStrings.add("-11:00");

        inputOffsets.add(-10 * 60); // = -600
        parsedStrings.add("-10:00");

        inputOffsets.add(-9 * 60 - 30); // = -570
        parsedStrings.add("-09:30");

        inputOffsets.add(-9 * 60); // = -540
        parsedStrings.add("-09:00");

        inputOffsets.add(-8 * 60); // = -480
        parsedStrings.add("-08:00");

        inputOffsets.add(-7 * 60); // = -420
        parsedStrings.add("-07:00");

        inputOffsets.add(-6 * 60); // = -360
        parsedStrings.add("-06:00");

        inputOffsets.add(-5 * 60); // = -300
        parsedStrings.add("-05:00");

        inputOffsets.add(-4 * 60); // = -240
        parsedStrings.add("-04:00");

        inputOffsets.add(-3 * 60); // = -180
        parsedStrings.add("-03:00");

        inputOffsets.add(-2 * 60 - 30); // = -150
        parsedStrings.add("-02:30");

        inputOffsets.add(-2 * 60); // =  -120
        parsedStrings.add("-02:00");

        inputOffsets.add(-1 * 60); // = -60
        parsedStrings.add("-01:00");

        // Zero is written with "+", not "-".
        inputOffsets.add(0); // = 0
        parsedStrings.add("+00:00");

        // Minutes are not rounded to quarter hours, so 14 becomes "+00:14".
        inputOffsets.add(14); // = 14
        parsedStrings.add("+00:14");

        inputOffsets.add(1 * 60); // = 60
        parsedStrings.add("+01:00");

        inputOffsets.add(2 * 60); // = 120
        parsedStrings.add("+02:00");

        inputOffsets.add(3 * 60); // = 180
        parsedStrings.add("+03:00");

        inputOffsets.add(4 * 60); // = 240
        parsedStrings.add("+04:00");

        inputOffsets.add(4 * 60 + 30); // = 270
        parsedStrings.add("+04:30");

        inputOffsets.add(5 * 60); // = 300
        parsedStrings.add("+05:00");

        inputOffsets.add(5 * 60 + 30); // = 330
        parsedStrings.add("+05:30");

        inputOffsets.add(5 * 60 + 45); // = 345
        parsedStrings.add("+05:45");

        inputOffsets.add(6 * 60); // = 360
        parsedStrings.add("+06:00");

        inputOffsets.add(6 * 60 + 30); // = 390
        parsedStrings.add("+06:30");

        inputOffsets.add(7 * 60); // = 420
        parsedStrings.add("+07:00");

        inputOffsets.add(8 * 60); // = 480
        parsedStrings.add("+08:00");

        inputOffsets.add(8 * 60 + 30); // = 510
        parsedStrings.add("+08:30");

        inputOffsets.add(8 * 60 + 45); // = 525
        parsedStrings.add("+08:45");

        inputOffsets.add(9 * 60); // = 540
        parsedStrings.add("+09:00");

        inputOffsets.add(9 * 60 + 30); // = 570
        parsedStrings.add("+09:30");

        inputOffsets.add(10 * 60); // = 600
        parsedStrings.add("+10:00");

        inputOffsets.add(10 * 60 + 30); // = 630
        parsedStrings.add("+10:30");

        inputOffsets.add(11 * 60); // = 660
        parsedStrings.add("+11:00");


        inputOffsets.add(12 * 60); // = 720
        parsedStrings.add("+12:00");

        inputOffsets.add(12 * 60 + 45); // = 765
        parsedStrings.add("+12:45");

        inputOffsets.add(13 * 60); // = 780
        parsedStrings.add("+13:00");


        for (int i=0; i<inputOffsets.size(); i++){
            // A new TimeZoneInfo is made for each case so that no state carries over from the
            // previous offset.
            TimeZoneInfo timeZone = new TimeZoneInfo();
            timeZone.setOffsetMinutes(inputOffsets.get(i));
            Assert.assertEquals(
                    ("Inp=" + inputOffsets.get(i) + ". Out=" + parsedStrings.get(i)),
                    timeZone.formatOffset(),
                    parsedStrings.get(i));
        }
    }

    @Test
    public void testTextTruncation(){
        ArrayList<String> text = new ArrayList<String>();
        ArrayList<String> outText = new ArrayList<String>();
        ArrayList<String> suffix = new ArrayList<String>();
        ArrayList<Integer> maxLength = new ArrayList<Integer>();

        // The suffix is added after the cut and does not count toward maxLength. "Lorem ipsum
        // dolor" (17 chars) with 16 becomes "Lorem ipsum dolo..." (19 chars).
        text.add("Lorem ipsum dolor am");
        outText.add("Lorem ipsum dolor am");
        suffix.add("...");
        maxLength.add(160);

        // A length equal to maxLength is not cut and gets no suffix.
        text.add("Lorem ipsum dolor");
        outText.add("Lorem ipsum dolor");
        suffix.add("...");
        maxLength.add(17);

        text.add("Lorem ipsum dolor");
        outText.add("Lorem ipsum dolo...");
        suffix.add("...");
        maxLength.add(16);

        text.add("Lorem ipsum dolor");
        outText.add("Lorem ipsum dolo");
        suffix.add("");
        maxLength.add(16);

        // A maxLength of zero or less keeps none of the text, so only the suffix is left, or ""
        // when the suffix is empty.
        text.add("Lorem ipsum dolor");
        outText.add("...");
        suffix.add("...");
        maxLength.add(0);

        text.add("Lorem ipsum dolor");
        outText.add("");
        suffix.add("");
        maxLength.add(0);

        text.add("Lorem ipsum dolor");
        outText.add("...");
        suffix.add("...");
        maxLength.add(-1);

        text.add("Lorem ipsum dolor");
        outText.add("");
        suffix.add("");
        maxLength.add(-1);

        int casNumber = 0;
        for (int i=0; i<text.size(); i++){
            casNumber++;
            Assert.assertEquals("Case #" + casNumber + " is failed.", outText.get(i), TextFormatUtils.truncateWithSuffix(
                   text.get(i), maxLength.get(i), suffix.get(i))
            );
        }
    }

    @Test
    public void testCountryCodePrepend(){
        ArrayList<String> originalPhones = new ArrayList<String>();
        ArrayList<String> shortPhones = new ArrayList<String>();
        ArrayList<String> expectedLongPhones = new ArrayList<String>();

        // extractNumberPrefix returns the part of the second number that comes before the first.
        // "+380931234567" minus "931234567" gives "+380".
        originalPhones.add("931234567");
        shortPhones.add("+380931234567");
        expectedLongPhones.add("+380");

        originalPhones.add("+123456789");
        shortPhones.add("+123456789");
        expectedLongPhones.add(null);

        originalPhones.add("23456789");
        shortPhones.add("+123456789");
        expectedLongPhones.add("+1");

        // Identical numbers give null. A bare "+" in front, as in "123456789" against
        // "+123456789", also gives null rather than "+".
        originalPhones.add("123456789");
        shortPhones.add("+123456789");
        expectedLongPhones.add(null);

        for (int i=0; i<originalPhones.size(); i++){
            String phoneLong = VoiceCallUtils.extractNumberPrefix(originalPhones.get(i), shortPhones.get(i));
            // Both null counts as a pass. Exactly one null is a failure.
            if (phoneLong != null && expectedLongPhones.get(i) != null) {
                Assert.assertEquals(phoneLong + "!= " + expectedLongPhones.get(i), phoneLong, expectedLongPhones.get(i));
            } else
            if (phoneLong == null && expectedLongPhones.get(i) == null) {

            } else {
                Assert.assertTrue(
                        "Country code should be prepended original=" + originalPhones.get(i) +
                                ". final=" + shortPhones.get(i), false);
            }

        }
    }


	@Test
	public void testCallRoutingRules() {
		// conv is mutated between cases and never recreated, so each case depends on every setter
		// above it. Moving a case moves it into a different state.
		Conversation conv = new Conversation();
		conv.setMessageId(100L);
		conv.setFailed(false);
		conv.setSenderParticipantId(5L);

		boolean shouldShowChoiceDialog;

		// Case #1
		shouldShowChoiceDialog = conv.isMatching(
				true,
				false,
				false,
				ConversationType.OneToOne.ordinal(),
				5L,
				true
		);
		Assert.assertFalse("Case 1 failed", shouldShowChoiceDialog);


		// Case #3
		shouldShowChoiceDialog = conv.isMatching(
				false,
				true,
				false,
				ConversationType.OneToOne.ordinal(),
				5L,
				true
		);
		Assert.assertFalse("Case 3 failed", shouldShowChoiceDialog);

		// Case #4
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				false,
				ConversationType.OneToOne.ordinal(),
				5L,
				true
		);
		Assert.assertFalse("Case 4 failed", shouldShowChoiceDialog);

		// Case #5
		shouldShowChoiceDialog = conv.isMatching(
				true,
				false,
				false,
				ConversationType.OneToOne.ordinal(),
				5L,
				false
		);
		Assert.assertFalse("Case 5 failed", shouldShowChoiceDialog);

		// Case #6
		shouldShowChoiceDialog = conv.isMatching(
				false,
				true,
				false,
				ConversationType.OneToOne.ordinal(),
				5L,
				false
		);
		Assert.assertFalse("Case 6 failed", shouldShowChoiceDialog);

		// Case #7
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				false,
				ConversationType.OneToOne.ordinal(),
				5L,
				false
		);
		Assert.assertFalse("Case 7 failed", shouldShowChoiceDialog);

		// Cases 8 to 13 change only the message id and the failed flag. With no current
		// member set, every case up to 13 expects false.
		conv.setMessageId(null);
		conv.setFailed(true);

		// Case #8
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				true
		);
		Assert.assertFalse("Case 8 failed", shouldShowChoiceDialog);

		// Case #9
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				false
		);
		Assert.assertFalse("Case 9 failed", shouldShowChoiceDialog);

		conv.setMessageId(100L);
		conv.setFailed(false);

		// Case #10
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				true
		);
		Assert.assertFalse("Case 10 failed", shouldShowChoiceDialog);

		// Case #11
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				false
		);
		Assert.assertFalse("Case 11 failed", shouldShowChoiceDialog);

		conv.setMessageId(100L);
		conv.setFailed(true);

		// Case #12
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				true
		);
		Assert.assertFalse("Case 12 failed", shouldShowChoiceDialog);

		// Case #13
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				false
		);
		Assert.assertFalse("Case 13 failed", shouldShowChoiceDialog);

		// From here the current member is 5. In OneToOne, only the sender participant decides the
		// result: sender 5 gives true and sender 1 gives false, whatever the fifth and sixth
		// arguments are.
		conv.setMessageId(100L);
		conv.setFailed(false);
		// From here on, participant 5 is the current member
		conv.setCurrentMemberId(5L);

		// Case #14
		conv.setSenderParticipantId(5L);
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				true
		);
		Assert.assertTrue("Case 14 failed", shouldShowChoiceDialog);

		// Case #15
		conv.setSenderParticipantId(1L);
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				true
		);
		Assert.assertFalse("Case 15 failed", shouldShowChoiceDialog);

		// Case #16
		conv.setSenderParticipantId(5L);
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				1L,
				false
		);
		Assert.assertTrue("Case 16 failed", shouldShowChoiceDialog);

		// Case #17
		conv.setSenderParticipantId(1L);
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				1L,
				false
		);
		Assert.assertFalse("Case 17 failed", shouldShowChoiceDialog);

		// In Group, every case expects true except sender 1 with fifth argument 1 and sixth
		// argument false (case 21).
		conv.setSenderParticipantId(5L);

		// Case #18
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.Group.ordinal(),
				5L,
				true
		);
		Assert.assertTrue("Case 18 failed", shouldShowChoiceDialog);

		conv.setSenderParticipantId(1L);

		// Case #19
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.Group.ordinal(),
				5L,
				true
		);
		Assert.assertTrue("Case 19 failed", shouldShowChoiceDialog);

		conv.setSenderParticipantId(5L);

		// Case #20
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.Group.ordinal(),
				1L,
				false
		);
		Assert.assertTrue("Case 20 failed", shouldShowChoiceDialog);

		conv.setSenderParticipantId(1L);

		// Case #21
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.Group.ordinal(),
				1L,
				false
		);
		Assert.assertFalse("Case 21 failed", shouldShowChoiceDialog);

		conv.setSenderParticipantId(5L);

		// Case #22
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.Group.ordinal(),
				1L,
				true
		);
		Assert.assertTrue("Case 22 failed", shouldShowChoiceDialog);

		conv.setSenderParticipantId(1L);

		// Case #23
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.Group.ordinal(),
				1L,
				true
		);
		Assert.assertTrue("Case 23 failed", shouldShowChoiceDialog);


		// Dispatch follows the same pattern as Group: only case 27 (sender 1, fifth argument 1,
		// false) expects false.
		conv.setSenderParticipantId(5L);

		// Case #24
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.Dispatch.ordinal(),
				5L,
				true
		);
		Assert.assertTrue("Case 24 failed", shouldShowChoiceDialog);

		conv.setSenderParticipantId(1L);

		// Case #25
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.Dispatch.ordinal(),
				5L,
				true
		);
		Assert.assertTrue("Case 25 failed", shouldShowChoiceDialog);

		conv.setSenderParticipantId(5L);

		// Case #26
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.Dispatch.ordinal(),
				1L,
				false
		);
		Assert.assertTrue("Case 26 failed", shouldShowChoiceDialog);

		conv.setSenderParticipantId(1L);

		// Case #27
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.Dispatch.ordinal(),
				1L,
				false
		);
		Assert.assertFalse("Case 27 failed", shouldShowChoiceDialog);
	}

	@Test
	public void testExtensionParsing(){
		// The long form is E.164. The short form is the national form with its leading 0 kept for
		// GB and UA, so "+442079460945" gives "02079460945".
		ArrayList<String> inputPhones = new ArrayList<String>();
		ArrayList<String> inputCountryCode = new ArrayList<String>();
		ArrayList<String> outputPhonesLong = new ArrayList<String>();
        ArrayList<String> outputPhonesShort = new ArrayList<String>();


		inputPhones.add("02079460945");         inputCountryCode.add("GB");
		outputPhonesLong.add("+442079460945"); outputPhonesShort.add("02079460945");
		inputPhones.add("4805550100");          inputCountryCode.add("US");
		outputPhonesLong.add("+14805550100"); outputPhonesShort.add("4805550100");


		inputPhones.add("+442079460945");       inputCountryCode.add("GB");
		outputPhonesLong.add("+442079460945"); outputPhonesShort.add("02079460945");
		inputPhones.add("+14805550100");        inputCountryCode.add("US");
		outputPhonesLong.add("+14805550100"); outputPhonesShort.add("4805550100");

		inputPhones.add("0931234567");          inputCountryCode.add("UA");
		outputPhonesLong.add("+380931234567"); outputPhonesShort.add("0931234567");
		// A seven-digit US number with no area code does not count as valid. Both fields are then
		// compared as null instead of being read.
		inputPhones.add("5550100");             inputCountryCode.add("US");
		outputPhonesLong.add(null); outputPhonesShort.add(null);

		for (int i=0; i<inputPhones.size(); i++){
			VoiceCallUtils.ParsedNumber numberChecked =
                    VoiceCallUtils.prependCountryCode(inputCountryCode.get(i), inputPhones.get(i));
			// e164Number and nationalNumber are read only when isValid is set, so an invalid parse
			// is checked as null rather than through whatever those fields hold.
			Assert.assertEquals(inputPhones.get(i) + ": Result extension not match!",  outputPhonesLong.get(i),
					numberChecked.isValid ? numberChecked.e164Number : null);
            Assert.assertEquals(inputPhones.get(i) + ": National phone not match!",  outputPhonesShort.get(i),
                    numberChecked.isValid ? numberChecked.nationalNumber : null);
		}
	}


    @Test
    public void testPhoneNormalization() {

        // The two lists are parallel: entry i of normalized is the expected result for entry i of
        // origins. Only a leading plus is expected to go, e.g. "+35386211" becomes "35386211",
        // while dashes and other text stay as they are.
        final ArrayList<String> origins = new ArrayList<>();
        origins.add("800");
        origins.add(null);
        origins.add("+35386211");
        origins.add("093-555-0142");
        origins.add("6acc18a4-23ce-4259-b7f3-53b928668b43");

        final ArrayList<String> normalized = new ArrayList<>();
        normalized.add("800");
        normalized.add(null);
        normalized.add("35386211");
        normalized.add("093-555-0142");
        normalized.add("6acc18a4-23ce-4259-b7f3-53b928668b43");

        for (int i = 0; i < origins.size(); i++) {
            // Given
            String origin = origins.get(i);

            // When
            String actual = VoiceCallUtils.stripPlusPrefix(origin);

            // Then - remove + if it presents
            if (normalized.get(i) != null && origins.get(i) != null) {
                // Both the expected value and the input are non-null here, so the returned string
                // must equal the expected one.
                Assert.assertTrue(normalized.get(i) + ": not equals",
                        normalized.get(i).equals(actual));
            } else {
                // This branch passes only when the expected value and the input are both null.
                Assert.assertTrue(normalized.get(i) + ": not equals",
                        normalized.get(i) == null && origins.get(i) == null);
            }
        }

    }

    @Test
    public void testValidationCode() {

        final ArrayList<String> validationCodes = new ArrayList<>();
        validationCodes.add("Your SL2 validation code is 123456");
        validationCodes.add("Your SL2 validation code is 123456 ");
        for (final String code : validationCodes) {
            // Both inputs expect "123456", so a trailing space after the code must not matter.
            final String extracted = TextFormatUtils.extractCodeDigits(code, 6);
            Assert.assertEquals(code + ": not found", "123456", extracted);
        }

        // Each of these is reported with the word "found" on failure. A five-digit run, a code
        // split by a space, and an eleven-digit run inside quotes are all expected to yield no
        // six-digit code.
        final ArrayList<String> wrongValidationCodes = new ArrayList<>();
        wrongValidationCodes.add("Your SL2 validation code is 12345");
        wrongValidationCodes.add("Your SL2 validation code is 123 456");
        wrongValidationCodes.add("Mbn ' 40755501234' status 'Enabled' by 'Username'");
        wrongValidationCodes.add("Mbn '40755501234' status 'Enabled' by 'Username'");
        for (final String code : wrongValidationCodes) {
            final String extracted = TextFormatUtils.extractCodeDigits(code, 6);
            Assert.assertNull(code + ": found", extracted);
        }
    }
    @Test
    public void testListPartitioning() {
        // With a chunk size of 4, an empty source is expected to give an empty list of chunks.
        final List<Integer> empty = new ArrayList<>();
        final List<List<Integer>> res1 = new ArrayList<>();
        Assert.assertEquals("case : 1 not match!", res1, ContactBatches.partition(empty, 4));

        final List<Integer> items2 = Arrays.asList(1,2);
        // A resizable copy of the fixed-size Arrays.asList view is passed to partition.
        final List<Integer> sources2 = new ArrayList<>(items2);
        final List<List<Integer>> res2 = new ArrayList<>();
        res2.add(new ArrayList<> (Arrays.asList(1,2)));

        Assert.assertEquals("case : 2 not match!", res2, ContactBatches.partition(sources2, 4));

        final List<Integer> items3 = Arrays.asList(1,2,3,4);
        final List<Integer> sources3 = new ArrayList<>(items3);
        final List<List<Integer>> res3 = new ArrayList<>();
        res3.add(new ArrayList<> (Arrays.asList(1,2,3,4)));

        Assert.assertEquals("case : 3 not match!", res3, ContactBatches.partition(sources3, 4));

        final List<Integer> items4 = Arrays.asList(1,2,3,4,5);
        final List<Integer> sources4 = new ArrayList<>(items4);
        final List<List<Integer>> res4 = new ArrayList<>();
        res4.add(new ArrayList<> (Arrays.asList(1,2,3,4)));
        res4.add(new ArrayList<> (Arrays.asList(5)));

        Assert.assertEquals("case : 4 not match!", res4, ContactBatches.partition(sources4, 4));

        final List<Integer> items5 = Arrays.asList(1,2,3,4,5,6,7);
        final List<Integer> sources5 = new ArrayList<>(items5);
        final List<List<Integer>> res5 = new ArrayList<>();
        res5.add(new ArrayList<> (Arrays.asList(1,2,3,4)));
        res5.add(new ArrayList<> (Arrays.asList(5,6,7)));

        Assert.assertEquals("case : 5 not match!", res5, ContactBatches.partition(sources5, 4));


        final List<Integer> items6 = Arrays.asList(1,2,3,4,5,6,7,8);
        final List<Integer> sources6 = new ArrayList<>(items6);
        final List<List<Integer>> res6 = new ArrayList<>();
        res6.add(new ArrayList<> (Arrays.asList(1,2,3,4)));
        res6.add(new ArrayList<> (Arrays.asList(5,6,7,8)));

        Assert.assertEquals("case : 6 not match!", res6, ContactBatches.partition(sources6, 4));

        // Ten items in chunks of 4 give [1..4], [5..8], [9,10]. Order is kept, and only the last
        // chunk may be shorter.
        final List<Integer> items7 = Arrays.asList(1,2,3,4,5,6,7,8,9,10);
        final List<Integer> sources7 = new ArrayList<>(items7);
        final List<List<Integer>> res7 = new ArrayList<>();
        res7.add(new ArrayList<> (Arrays.asList(1,2,3,4)));
        res7.add(new ArrayList<> (Arrays.asList(5,6,7,8)));
        res7.add(new ArrayList<> (Arrays.asList(9,10)));

        Assert.assertEquals("case : 7 not match!", res7, ContactBatches.partition(sources7, 4));
    }
    @Test
    public void testNameFormatting() {
        final ArrayList<String> origins = new ArrayList<>();
        // Both "+" and "%20" are expected to become a space, including at the start and end, as in
        // "+Jon+Doe+" becoming " Jon Doe ". A hyphen is kept and the empty string stays empty.
        origins.add("Jonathan+D");
        origins.add("Jonathan%20D");
        origins.add("Jonathan");
        origins.add("+Jon-V");
        origins.add("+Jon+Doe+");
        origins.add("");

        final ArrayList<String> changed = new ArrayList<>();
        changed.add("Jonathan D");
        changed.add("Jonathan D");
        changed.add("Jonathan");
        changed.add(" Jon-V");
        changed.add(" Jon Doe ");
        changed.add("");

        for (int i = 0; i < origins.size(); i++) {
            // Given
            String origin = origins.get(i);
            String afterChange = changed.get(i);
            // When
            String actual = TextFormatUtils.decodeUrl(origin);
            // Then
            Assert.assertEquals(origins.get(i) + ": not match!", afterChange, actual);
        }
    }
    @Test
    public void testEmailValidation() {
        final ArrayList<String> positiveTestCases = new ArrayList<>();
        // Accepted forms include upper case, dot, plus, hyphen and underscore in the local part,
        // and domains with several labels.
        positiveTestCases.add("user@acme.example");
        positiveTestCases.add("USER@acme.us.example");
        positiveTestCases.add("user.name@acme.example");
        positiveTestCases.add("user+name@acme.example");
        positiveTestCases.add("user-name@acme.example");
        positiveTestCases.add("user_name@acme.example");
        positiveTestCases.add("username@acme.corporate.example");
        for (final String email : positiveTestCases) {
            // test correct emails
            Assert.assertTrue(email + ": not valid", TextFormatUtils.isValidEmail(email));
        }

        final ArrayList<String> negativeTestCases = new ArrayList<>();
        // test incorrect emails
        negativeTestCases.add("@");
        // Rejected forms are: an empty local part or domain, a leading dot, a trailing dot,
        // doubled dots, a one-letter last label, and "corporate" as the last label. The same word
        // is accepted when it is followed by ".example".
        negativeTestCases.add("@acme.example");
        negativeTestCases.add(".username@acme.example");
        negativeTestCases.add("username@acme.example.");
        negativeTestCases.add("username@acme..example");
        negativeTestCases.add("username@acme.c");
        negativeTestCases.add("username@acme.corporate");
        negativeTestCases.add("firstname.lastname@");
        for (final String email : negativeTestCases) {
            Assert.assertFalse(email + ": valid", TextFormatUtils.isValidEmail(email));
        }
    }

    @Test
    public void testGroupNameValidation() {
        final ArrayList<String> positiveTestCases = new ArrayList<>();
        // Letters, digits, single spaces and a hyphen are expected to pass.
        positiveTestCases.add("Group1");
        positiveTestCases.add("Group 2");
        positiveTestCases.add("Group 1");
        positiveTestCases.add("group Group");
        positiveTestCases.add("group-Group");
        for (int i = 0; i < positiveTestCases.size(); ++i) {
            // Then
            Assert.assertTrue(positiveTestCases.get(i) + ": not valid",
                    TextFormatUtils.isValidName(positiveTestCases.get(i)));
        }

        final ArrayList<String> negativeTestCases = new ArrayList<>();
        // test incorrect group names
        negativeTestCases.add("Gro+up1");
        negativeTestCases.add("Group: 2");
        negativeTestCases.add("Group _1");
        negativeTestCases.add("group1?");
        negativeTestCases.add("");
        for (int i = 0; i < positiveTestCases.size(); ++i) {
            // Then
            Assert.assertFalse(negativeTestCases.get(i) + ": valid",
                    TextFormatUtils.isValidName(negativeTestCases.get(i)));
        }
    }

    @Test
    public void testPhoneValidation() {
        final ArrayList<String> positiveTestCases = new ArrayList<>();
        // stripPhoneChars runs first, so the length check sees only the stripped form. The
        // shortest input, "9999999", has seven digits.
        positiveTestCases.add(TextFormatUtils.stripPhoneChars("+38(093)9999999"));
        positiveTestCases.add(TextFormatUtils.stripPhoneChars("38(093)9999999"));
        positiveTestCases.add(TextFormatUtils.stripPhoneChars("+38 (093) 999 99 99"));
        positiveTestCases.add(TextFormatUtils.stripPhoneChars("+38 (093) 999-99-99"));
        positiveTestCases.add(TextFormatUtils.stripPhoneChars("+38 (093) 999:99:99"));
        positiveTestCases.add(TextFormatUtils.stripPhoneChars("+38 (093) 999:99"));
        positiveTestCases.add(TextFormatUtils.stripPhoneChars("9999999"));
        positiveTestCases.add(TextFormatUtils.stripPhoneChars("+35386211"));

        for (final String phone : positiveTestCases) {
            // Then
            Assert.assertTrue(phone + ": not valid",
                    TextFormatUtils.isValidPhoneLength(phone));
        }

    }

    @Test
    public void testUrlValidation() {
        final ArrayList<String> positiveTestCases = new ArrayList<>();
        // The scheme is optional, and both https and http pass. A one-letter first label such as
        // "q" is also accepted.
        positiveTestCases.add("https://app51.acme.example");
        positiveTestCases.add("http://app51.acme.example");
        positiveTestCases.add("app51.acme.example");
        positiveTestCases.add("app4.acme.example");
        positiveTestCases.add("qa1.acme.example");
        positiveTestCases.add("q.acme.example");
        for (final String url : positiveTestCases) {
            // Then
            Assert.assertTrue(url + ": not valid", TextFormatUtils.isValidDomain(url));
        }

        final ArrayList<String> negativeTestCases = new ArrayList<>();
        // A comma in place of a dot, a trailing slash, no dots at all, and an ftp scheme are each
        // expected to fail.
        negativeTestCases.add("app51,acme.example");
        negativeTestCases.add("app51.acme.example/");
        negativeTestCases.add("app51acmeexample");
        negativeTestCases.add("ftp://app51.acme.example");
        negativeTestCases.add("https://app51,acme.example");

        for (final String url : negativeTestCases) {
            // Then
            Assert.assertFalse(url + ": valid", TextFormatUtils.isValidDomain(url));
        }
    }


    /**
     * Test method: to test remove base64 encoded data from json message
     */
    @Test
    public void testRemoveJsonFieldBase64Encoded()
    {
        // Any failure in the lookup, the access change or a call ends up as a test failure at the
        // catch below rather than propagating.
        try
        {
            // the method under test is private, so it is looked up by name
            Method method = Logger.class.getDeclaredMethod("truncateValueAfter", new Class[]
                    { String.class, String.class });

            // Without this, invoke on a private method throws IllegalAccessException.
            method.setAccessible(true);

            // The field value here is long; the expected result keeps every other field and all
            // punctuation exactly as given and puts three dots in its place.
            String eventMessage = "{\"TrackingId\":\"257\",\"MessageId\":30665,\"FileId\":4598,\"ThumbnailBase64Encoded\":\"iVBORw0KGgoAAAANSUhEUgAAASwAAAEsCAYAAAB5fY51AAAABGdBTUEAALGPC/xhBQAAAAlwSFlzAAAOwwAADsMBx2+oZAAAjRZJREFUeF7tnQd429bV9+uOdKS7zfu+nYmtYVteoigOTWqQAEhJHrI2CYCkJJIAKdmymzTNUpKm2Xvv2Wa2GU33TNP1tv063u6VNl1JM5q9Pe53/heARNu0LcmSrXHv8/wfUhQJgMA9P55zce65rxNNNNFEE0000UQTTTTRRBNNNNFEE0000UQTTTTRRBNNNNNNNNFEE0000UQTTTTRRBNtetui0dHR13d2dr4hEBh9ozuVepOiDL05oOtv8XeMvLU1lXpbKLb18ECn+fbqZPIda0lKdOidULAz9a6Avund60gtfcZ7dhdex//xPucz+Dy2g+1hu9g+9oP9Yb/YP44Dx4PjwvFZhymaaKIt1LaIMcZBFRgdfaMyNPTmUCx2OOCiJIaOaNFGPhSK5RYH48MlTYl0maIZq+VotkLS0l5Fz/hDfekaOZqpU1QjEIplmqR4OqRoQxK9L09DEl7H//E+vB+fw+exHWwP28X2sR/sD/vF/gE6HA+OC8eH48Tx4ritwxdNNNFEW0hl3Ksiz6bTNN++Xs2+jzygD7f1jxRH9E3lUnyoOhTPNQXjZkRJpDfI0XRvKJrRlVi6n56n5VgmG46mN0kx42MhzfhESDNPCGmZPOFv4xP4P96H9+Nz+Dy2g+3J8VQ7to/9YX/YbwvBawMdB44Hx8WPT3hboommv2ZdwnXmiRhDxLDQdmMg/9vf2hsSSQdXB7ZHwtuj8eNYO87fKFtV3+mZvVKNFmTBrrqNi2sY9zuPF0Z1nWdVnV2dFhw6/vaeiV9s7qyfNrPx6jmzvHHhNaS/xKY2QXYyzYnI2v7q/nBbtG4Gqxc1NRzDMH3WqqsQ0jR2rXfOc4yF7zhZW1plUrb0r1PP1utSPV4Xf9Vdd7ifdvNSZ/XlWU6/WNPlL31uqqHzp3+OXNzq9vOe+9y5dzyhZ6HtJtyx8W8v8PDOPpUr2nlV+rQvHrDeP3Oif/H+o7P2nVr/3wfv4t2tFTczfjd+PbtWWWVzYf73R8Y3u/C71RXuvxrvtvnDv/vBXnvPnoX9Xlvz8tO5ZerqDtNNHq/uTjYIsM3C8u9QX8L1RY4vMCvOb8Gzbdkw57Tm2+uH93+rcfd3p+9eFVyxX2Kd9UMt+rnC+4+0dYXWHnNH1p+4brHeuv1zZ/b/76flXNp4jevLvhxaL+LY3/bR8vxv+zxAnaqRXvPfOS++qu81UaL8IIXH9iH/sB7vfBAVuKWvY3sR3TzCwVcmnMfeXiFd7M/3A5+tb3CZ3wAkAyAtG2yvQS7eBv0v4oRmATAb2fHHDnMYT7f8VjX5+YmPgxUJp9XI7p9/EHO9Mz0pG4M5BkfrPv7gC4YLtNKvvugzE+evyCk2SzPfXrQ/3lhwMmPybTDhJBfLHCSDfsnAiRrnF++nk8RTbH7sTp1y6MgAjtg7TQ7D8XvrlQfqhF+nOrLl5Eq/aPLb/S2hsLGXIPzGFfRT4h5jMGcBRK0Bu7z3Utc/pZyztuYZ6K6Hbva2CWWRcoFlxYTu0/vj8DvfGa7XXKxcHF+LyivwK/0L8tN64h/5wznfrPlRjf7zqr0c7bD9P67Nxgh9hc2cKg9pa73vv3cX7n38m9Rq6D/69GTcpPXnYp+N0BCn7fL2rncHpXWx4D1s8TGa70L6u1ybt2uH3LPPcfjXxt9VdM1v/vW5pXvXY/+4fuOfb9r3fK/ceuOz+Sn7ttu6fj8v7jw0IaAHwfRnvX3Cs/ch2Kb3DeGbCn8z8q59d78/X8zW3tIqfF5d3Ff3dztqBw/yeJxddJ2zfrx2Q++LjPqd/7X/9vrH+t5wtHrf/fe5d7/p/fHjfq/d9Q84cP4tHPv3+8zvvL9v9+Iv/P3+kw/fyM3Z+ffhD+dT3j+5XfNn/7lbD//ff2Ue94xO7Xm3+7d7+zgFqgyJXSxsT/fnL9AKUnEPd+A+qzk2+EJh7fI6wv+Htoyne8cYtmzOGv/Z+WXL3OWm2z+H5/DUN1nSMo7Ts1z5Xq+W2s+v/d/v6r+/OJU99+Yv5y/1Tn/d37q73AR/HNT+L5+HR8b+nq/e5z2+4/3VL7t+v98T1z/ZZu97+3/25++W3l9p+7/ivu99+ZfD7cvT7rc/vPeyf/j3a+n+fv3fbbPf/f/W6zZsvRmqd/9evf/1//fz7/59R+8/fn7e+7sfvvt/f/+/+7s//+/8fb+dv++/+7//v+y/f/9+v///5/7g//8/2/O/9P2Tf9v3f/1/3Zb//fbr//8/v/pd+9K3z/5//3/3//8/P/+1/v/uvP/cn/n/jsM5/vz/+7//9W/sf+X/79f7//7/57//8xf//L///6Q/uvf//f/9//f/f/9///+///8///////////8=\",\"ReceiptTime\":\"2019-09-18T08:42:56.824041Z\",\"IsFailed\":false,\"FailureReason\":\"\",\"Success\":true,\"TimeStamp\":\"2019-09-18T08:42:56.7927699Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            // The receiver is null, which works only while the method stays static; the second
            // argument names the field whose value is to be replaced.
            Object processedMessage = method.invoke(null, new Object[] { eventMessage, "ThumbnailBase64Encoded" });
            String correctProcessedMessage = "{\"TrackingId\":\"257\",\"MessageId\":30665,\"FileId\":4598,\"ThumbnailBase64Encoded\":\"...\",\"ReceiptTime\":\"2019-09-18T08:42:56.824041Z\",\"IsFailed\":false,\"FailureReason\":\"\",\"Success\":true,\"TimeStamp\":\"2019-09-18T08:42:56.7927699Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            // The result is compared as a whole string, so any change in field order, spacing or
            // quoting fails this check.
            Assert.assertEquals("Failed removeJsonFieldBase64EncodedTest #1", correctProcessedMessage, processedMessage);

            // An empty value is expected to stay empty, not to become three dots.
            eventMessage = "{\"TrackingId\":\"257\",\"MessageId\":30665,\"FileId\":4598,\"ThumbnailBase64Encoded\":\"\",\"ReceiptTime\":\"2019-09-18T08:42:56.824041Z\",\"IsFailed\":false,\"FailureReason\":\"\",\"Success\":true,\"TimeStamp\":\"2019-09-18T08:42:56.7927699Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            processedMessage = method.invoke(null, new Object[] { eventMessage, "ThumbnailBase64Encoded" });
            correctProcessedMessage = "{\"TrackingId\":\"257\",\"MessageId\":30665,\"FileId\":4598,\"ThumbnailBase64Encoded\":\"\",\"ReceiptTime\":\"2019-09-18T08:42:56.824041Z\",\"IsFailed\":false,\"FailureReason\":\"\",\"Success\":true,\"TimeStamp\":\"2019-09-18T08:42:56.7927699Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            Assert.assertEquals("Failed removeJsonFieldBase64EncodedTest #2", correctProcessedMessage, processedMessage);

            // A one-character value is still expected to become three dots, so any non-empty value
            // is replaced.
            eventMessage = "{\"TrackingId\":\"257\",\"MessageId\":30665,\"FileId\":4598,\"ThumbnailBase64Encoded\":\"a\",\"ReceiptTime\":\"2019-09-18T08:42:56.824041Z\",\"IsFailed\":false,\"FailureReason\":\"\",\"Success\":true,\"TimeStamp\":\"2019-09-18T08:42:56.7927699Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            processedMessage = method.invoke(null, new Object[] { eventMessage, "ThumbnailBase64Encoded" });
            correctProcessedMessage = "{\"TrackingId\":\"257\",\"MessageId\":30665,\"FileId\":4598,\"ThumbnailBase64Encoded\":\"...\",\"ReceiptTime\":\"2019-09-18T08:42:56.824041Z\",\"IsFailed\":false,\"FailureReason\":\"\",\"Success\":true,\"TimeStamp\":\"2019-09-18T08:42:56.7927699Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            Assert.assertEquals("Failed removeJsonFieldBase64EncodedTest #3", correctProcessedMessage, processedMessage);

            // The named field is absent here, so the message must come back unchanged.
            eventMessage = "{\"FileName\":\"2da9ad86-a32b-4f9c-9ac1-11b4b8ea1c71.jpg\",\"ContentLength\":689773,\"ContentType\":\"image/jpeg\",\"Success\":true,\"TimeStamp\":\"2019-09-18T10:58:05.2797808Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            processedMessage = method.invoke(null, new Object[] { eventMessage, "ThumbnailBase64Encoded" });
            correctProcessedMessage = "{\"FileName\":\"2da9ad86-a32b-4f9c-9ac1-11b4b8ea1c71.jpg\",\"ContentLength\":689773,\"ContentType\":\"image/jpeg\",\"Success\":true,\"TimeStamp\":\"2019-09-18T10:58:05.2797808Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            Assert.assertEquals("Failed removeJsonFieldBase64EncodedTest #4", correctProcessedMessage, processedMessage);
        } catch (Exception exception) {
            // Turns any exception into a failure, with its message in the text.
            Assert.fail("Exception handled=" + exception.getMessage());
        }
    }
}
