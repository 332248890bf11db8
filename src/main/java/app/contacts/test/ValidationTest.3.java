package app.contacts.test;

import app.chat.request.ContactBatches;

import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;

import h.c.m;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Test methods of the validation test class. They cover phone number normalization,
// validation code extraction, list partitioning, assertions, name formatting, email,
// group name, phone and URL validation.
public class ValidationTest {

    @m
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
                e.b.a.G(normalized.get(i) + ": not equals",
                        normalized.get(i).equals(actual));
            } else {
                // This branch passes only when the expected value and the input are both null.
                e.b.a.G(normalized.get(i) + ": not equals",
                        normalized.get(i) == null && origins.get(i) == null);
            }
        }

    }

    @m
    public void testValidationCode() {

        final ArrayList<String> validationCodes = new ArrayList<>();
        validationCodes.add("Your SL2 validation code is 123456");
        validationCodes.add("Your SL2 validation code is 123456 ");
        for (final String code : validationCodes) {
            // Both inputs expect "123456", so a trailing space after the code must not matter.
            final String extracted = TextFormatUtils.extractCodeDigits(code, 6);
            e.b.a.r(code + ": not found", "123456", extracted);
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
            e.b.a.D(code + ": found", extracted);
        }
    }
    @m
    public void testListPartitioning() {
        // With a chunk size of 4, an empty source is expected to give an empty list of chunks.
        final List<Integer> empty = new ArrayList<>();
        final List<List<Integer>> res1 = new ArrayList<>();
        e.b.a.p("case : 1 not match!", res1, ContactBatches.partition(empty, 4));

        final List<Integer> items2 = Arrays.asList(1,2);
        // A resizable copy of the fixed-size Arrays.asList view is passed to partition.
        final List<Integer> sources2 = new ArrayList<>(items2);
        final List<List<Integer>> res2 = new ArrayList<>();
        res2.add(new ArrayList<> (Arrays.asList(1,2)));

        e.b.a.p("case : 2 not match!", res2, ContactBatches.partition(sources2, 4));

        final List<Integer> items3 = Arrays.asList(1,2,3,4);
        final List<Integer> sources3 = new ArrayList<>(items3);
        final List<List<Integer>> res3 = new ArrayList<>();
        res3.add(new ArrayList<> (Arrays.asList(1,2,3,4)));

        e.b.a.p("case : 3 not match!", res3, ContactBatches.partition(sources3, 4));

        final List<Integer> items4 = Arrays.asList(1,2,3,4,5);
        final List<Integer> sources4 = new ArrayList<>(items4);
        final List<List<Integer>> res4 = new ArrayList<>();
        res4.add(new ArrayList<> (Arrays.asList(1,2,3,4)));
        res4.add(new ArrayList<> (Arrays.asList(5)));

        e.b.a.p("case : 4 not match!", res4, ContactBatches.partition(sources4, 4));

        final List<Integer> items5 = Arrays.asList(1,2,3,4,5,6,7);
        final List<Integer> sources5 = new ArrayList<>(items5);
        final List<List<Integer>> res5 = new ArrayList<>();
        res5.add(new ArrayList<> (Arrays.asList(1,2,3,4)));
        res5.add(new ArrayList<> (Arrays.asList(5,6,7)));

        e.b.a.p("case : 5 not match!", res5, ContactBatches.partition(sources5, 4));


        final List<Integer> items6 = Arrays.asList(1,2,3,4,5,6,7,8);
        final List<Integer> sources6 = new ArrayList<>(items6);
        final List<List<Integer>> res6 = new ArrayList<>();
        res6.add(new ArrayList<> (Arrays.asList(1,2,3,4)));
        res6.add(new ArrayList<> (Arrays.asList(5,6,7,8)));

        e.b.a.p("case : 6 not match!", res6, ContactBatches.partition(sources6, 4));

        // Ten items in chunks of 4 give [1..4], [5..8], [9,10]. Order is kept, and only the last
        // chunk may be shorter.
        final List<Integer> items7 = Arrays.asList(1,2,3,4,5,6,7,8,9,10);
        final List<Integer> sources7 = new ArrayList<>(items7);
        final List<List<Integer>> res7 = new ArrayList<>();
        res7.add(new ArrayList<> (Arrays.asList(1,2,3,4)));
        res7.add(new ArrayList<> (Arrays.asList(5,6,7,8)));
        res7.add(new ArrayList<> (Arrays.asList(9,10)));

        e.b.a.p("case : 7 not match!", res7, ContactBatches.partition(sources7, 4));
    }
    @m
    public void testAssertFalse() {
        e.b.a.x(false);
    }
    @m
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
            e.b.a.r(origins.get(i) + ": not match!", afterChange, actual);
        }
    }
    @m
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
            e.b.a.G(email + ": not valid", TextFormatUtils.isValidEmail(email));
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
            e.b.a.w(email + ": valid", TextFormatUtils.isValidEmail(email));
        }
    }

    @m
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
            e.b.a.G(positiveTestCases.get(i) + ": not valid",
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
            e.b.a.w(negativeTestCases.get(i) + ": valid",
                    TextFormatUtils.isValidName(negativeTestCases.get(i)));
        }
    }

    @m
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
            e.b.a.G(phone + ": not valid",
                    TextFormatUtils.isValidPhoneLength(phone));
        }

    }

    @m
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
            e.b.a.G(url + ": not valid", TextFormatUtils.isValidDomain(url));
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
            e.b.a.w(url + ": valid", TextFormatUtils.isValidDomain(url));
        }
    }
    
}
