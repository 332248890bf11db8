package app.contacts.test;

import app.cache.util.CacheUtils;
import app.chat.member.model.Conversation;
import b.a.a.a.a.f.enums.ConversationType;
import app.error.codes.ServerErrorCode;
import app.member.model.TimeZoneInfo;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import e.b.a;
import h.c.m;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;

// Validation tests for error code lookup, timestamp parsing, phone number handling, URL and e-mail
// extraction, timezone offsets, text truncation and conversation matching.
public class ValidationTest {

    /**
     * A name that does not exist and a null name both have to come back as null rather than throw.
     * The known-name check chains on the lookup result, so if "SYS_1023" stopped resolving this
     * case would throw instead of comparing keys.
     */
    @m
    public void testErrorCodeLookup(){
        a.G("ErrorCode enum lookup test - unknown error code",
                ServerErrorCode.fromNameOrNull("SYS_9999") == null);

        a.G("ErrorCode enum lookup test - null error code",
                ServerErrorCode.fromNameOrNull(null) == null);

        a.G("ErrorCode enum lookup test - known error code",
                ServerErrorCode.fromNameOrNull("SYS_1023").getMessageKey().
                        equals(ServerErrorCode.SYS_1023.getMessageKey()));
    }

    @m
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
                a.w("Can't parse: " + timestamps.get(i) + " " + e.getMessage(), true);
            }
        }
    }

    @m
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
            a.r(inputPhones.get(i) + ": not match!",  outputPhones.get(i), resultChecked);
        }
    }

    @m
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
            a.G(inputPhonesChecked.get(i) + ": not equals",
                    inputPhonesChecked.get(i).equals(resultChecked));
        }
    }

    @m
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
            a.p(inputPhones.get(i) + ": not match!", inputPhonesChecked.get(i), containsLetters);
        }
    }

    @m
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
            a.G("Numbers Are Not Match: \"" + test.getKey() + "\" and \"" + test.getValue() + "\"",
                    VoiceCallUtils.isSameNumber(test.getKey(), test.getValue()));
        }
        for(SimpleEntry<String, String> test: negativeTests){
            a.w("Numbers Are Match: \"" + test.getKey() + "\" and \"" + test.getValue() + "\"",
                    VoiceCallUtils.isSameNumber(test.getKey(), test.getValue()));
        }
    }

    @m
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
            a.r(inputStrings.get(i) + ": not match!",  parsedStrings.get(i), resultChecked);
        }
    }

    @m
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
            a.G(inputStrings.get(i) + ": not correct extract", parsedStrings.get(i).equals(TextFormatUtils.extractEmail((inputStrings.get(i)))));            }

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
            a.G(inputStrings.get(i) + ": not match output", parsedStrings.get(i).equals(TextFormatUtils.extractEmail((inputStrings.get(i)))));
        }
    }

    @m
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
            a.r(inputStrings.get(i) + ": not match!",  parsedStrings.get(i), resultChecked);
        }
    }
    
    @m
	public void testFalseAssertion() {
		a.x(false);        
	}

    @m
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
            a.n("Inp=" + inputStrings.get(i) + ". Out=" + parsedNumbers.get(i),
                    number, parsedNumbers.get(i));
        }
    }


    @m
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
            a.r(
                    ("Inp=" + inputOffsets.get(i) + ". Out=" + parsedStrings.get(i)),
                    timeZone.formatOffset(),
                    parsedStrings.get(i));
        }
    }

    @m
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
            a.r("Case #" + casNumber + " is failed.", outText.get(i), TextFormatUtils.truncateWithSuffix(
                   text.get(i), maxLength.get(i), suffix.get(i))
            );
        }
    }

    @m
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
                a.r(phoneLong + "!= " + expectedLongPhones.get(i), phoneLong, expectedLongPhones.get(i));
            } else
            if (phoneLong == null && expectedLongPhones.get(i) == null) {

            } else {
                a.G(
                        "Country code should be prepended original=" + originalPhones.get(i) +
                                ". final=" + shortPhones.get(i), false);
            }

        }
    }


	@m
	public void testCallRoutingRules() {
		// conv is mutated between cases and never recreated, so each case depends on every setter
		// above it. Moving a case moves it into a different state.
		Conversation conv = new Conversation();
		conv.setMessageId(100L);
		conv.setRegularAccount(false);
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
		a.w("Case 1 failed", shouldShowChoiceDialog);


		// Case #3
		shouldShowChoiceDialog = conv.isMatching(
				false,
				true,
				false,
				ConversationType.OneToOne.ordinal(),
				5L,
				true
		);
		a.w("Case 3 failed", shouldShowChoiceDialog);

		// Case #4
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				false,
				ConversationType.OneToOne.ordinal(),
				5L,
				true
		);
		a.w("Case 4 failed", shouldShowChoiceDialog);

		// Case #5
		shouldShowChoiceDialog = conv.isMatching(
				true,
				false,
				false,
				ConversationType.OneToOne.ordinal(),
				5L,
				false
		);
		a.w("Case 5 failed", shouldShowChoiceDialog);

		// Case #6
		shouldShowChoiceDialog = conv.isMatching(
				false,
				true,
				false,
				ConversationType.OneToOne.ordinal(),
				5L,
				false
		);
		a.w("Case 6 failed", shouldShowChoiceDialog);

		// Case #7
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				false,
				ConversationType.OneToOne.ordinal(),
				5L,
				false
		);
		a.w("Case 7 failed", shouldShowChoiceDialog);

		// Cases 8 to 13 change only the message id and the regular-account flag. With no current
		// member set, every case up to 13 expects false.
		conv.setMessageId(null);
		conv.setRegularAccount(true);

		// Case #8
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				true
		);
		a.w("Case 8 failed", shouldShowChoiceDialog);

		// Case #9
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				false
		);
		a.w("Case 9 failed", shouldShowChoiceDialog);

		conv.setMessageId(100L);
		conv.setRegularAccount(false);

		// Case #10
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				true
		);
		a.w("Case 10 failed", shouldShowChoiceDialog);

		// Case #11
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				false
		);
		a.w("Case 11 failed", shouldShowChoiceDialog);

		conv.setMessageId(100L);
		conv.setRegularAccount(true);

		// Case #12
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				true
		);
		a.w("Case 12 failed", shouldShowChoiceDialog);

		// Case #13
		shouldShowChoiceDialog = conv.isMatching(
				false,
				false,
				true,
				ConversationType.OneToOne.ordinal(),
				5L,
				false
		);
		a.w("Case 13 failed", shouldShowChoiceDialog);

		// From here the current member is 5. In OneToOne, only the sender participant decides the
		// result: sender 5 gives true and sender 1 gives false, whatever the fifth and sixth
		// arguments are.
		conv.setMessageId(100L);
		conv.setRegularAccount(false);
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
		a.G("Case 14 failed", shouldShowChoiceDialog);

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
		a.w("Case 15 failed", shouldShowChoiceDialog);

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
		a.G("Case 16 failed", shouldShowChoiceDialog);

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
		a.w("Case 17 failed", shouldShowChoiceDialog);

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
		a.G("Case 18 failed", shouldShowChoiceDialog);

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
		a.G("Case 19 failed", shouldShowChoiceDialog);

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
		a.G("Case 20 failed", shouldShowChoiceDialog);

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
		a.w("Case 21 failed", shouldShowChoiceDialog);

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
		a.G("Case 22 failed", shouldShowChoiceDialog);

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
		a.G("Case 23 failed", shouldShowChoiceDialog);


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
		a.G("Case 24 failed", shouldShowChoiceDialog);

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
		a.G("Case 25 failed", shouldShowChoiceDialog);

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
		a.G("Case 26 failed", shouldShowChoiceDialog);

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
		a.w("Case 27 failed", shouldShowChoiceDialog);
	}

	@m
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
			a.r(inputPhones.get(i) + ": Result extension not match!",  outputPhonesLong.get(i),
					numberChecked.isValid ? numberChecked.e164Number : null);
            a.r(inputPhones.get(i) + ": National phone not match!",  outputPhonesShort.get(i),
                    numberChecked.isValid ? numberChecked.nationalNumber : null);
		}
	}

}
