/*
 * Checks three string helpers of TextFormatUtils against fixed inputs and expected outputs:
 * pulling pin-sha256 values out of a header-style string, and two ways of masking digit runs. The
 * Robolectric runner with a plain Application runs them on the JVM with Android framework classes
 * available.
 */
package app.contacts.test;

import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;

import org.junit.Assert;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinAndMaskTest {

    @Test
    public void testExtractPinSha256() {
        // The five quoted pin values must come back in header order, without their quotes, with
        // the max-age directive ignored.
        List<String> expected = new ArrayList<>();
        expected.add("WtUdM26O+NQTd1tu4OiqBM6/CB9sbtUbbrHrt7ljl3R=");
        expected.add("NjALXF//P9tmRsX9E/iKpq+TXjZrs7WB45pCjZmWOUq=");
        expected.add("qbV/zntZKHO+sE/1Tax/FFxJZg/dicubGV6VNEwpUjs=");
        expected.add("OqrGJMo9O3FwA+iCqNFryzVCroX4v54NQtYQ8AaW1Vu=");
        expected.add("GFTHOHbuinr/N0XGwLeSB/Io06d36GMOKdWNapQTql3=");
        Assert.assertEquals("1 Failed. Is not equal.", expected, TextFormatUtils.extractPinSha256("pin-sha256='WtUdM26O+NQTd1tu4OiqBM6/CB9sbtUbbrHrt7ljl3R='; pin-sha256='NjALXF//P9tmRsX9E/iKpq+TXjZrs7WB45pCjZmWOUq='; pin-sha256='qbV/zntZKHO+sE/1Tax/FFxJZg/dicubGV6VNEwpUjs='; pin-sha256='OqrGJMo9O3FwA+iCqNFryzVCroX4v54NQtYQ8AaW1Vu='; pin-sha256='GFTHOHbuinr/N0XGwLeSB/Io06d36GMOKdWNapQTql3='; max-age=10;"));
        List<String> expected2 = new ArrayList<>();
        // Input without any pin-sha256 directive, whether padded, bare or empty, must give an
        // empty list rather than null.
        Assert.assertEquals("2 Failed. Is not equal.", expected2, TextFormatUtils.extractPinSha256("max-age=10;"));
        List<String> expected3 = new ArrayList<>();
        Assert.assertEquals("3 Failed. Is not equal.", expected3, TextFormatUtils.extractPinSha256(" max-age=10; "));
        List<String> expected4 = new ArrayList<>();
        Assert.assertEquals("4 Failed. Is not equal.", expected4, TextFormatUtils.extractPinSha256(""));
    }

    @Test
    public void testMaskSevenDigitRuns() {

        // The expected outputs turn an 11-digit run into seven X characters plus its last four
        // digits and keep a leading +. The 3-digit values and the digits after ",," stay as they
        // are.
        List<String> input = new ArrayList<>();
        List<String> output = new ArrayList<>();

        input.add("Mbn \"+15550104821\" details updated by \"Jane Doe\"");
        input.add("Extension=\"810\", FromMBN=\"+15550104821\"");
        input.add("Extension=\"15550107364\", FromMBN=\"+15550104821\"");
        input.add("phoneNumberToPlaceIntoDb:+15550107364");
        input.add("Placing Call extension = 15550107364");
        input.add("SIM Calling extension = 15550104821,,748");
        input.add("Plain text without any number");
        input.add("");
        // A null input must come back as null instead of throwing.
        input.add(null);

        output.add("Mbn \"+XXXXXXX4821\" details updated by \"Jane Doe\"");
        output.add("Extension=\"810\", FromMBN=\"+XXXXXXX4821\"");
        output.add("Extension=\"XXXXXXX7364\", FromMBN=\"+XXXXXXX4821\"");
        output.add("phoneNumberToPlaceIntoDb:+XXXXXXX7364");
        output.add("Placing Call extension = XXXXXXX7364");
        output.add("SIM Calling extension = XXXXXXX4821,,748");
        output.add("Plain text without any number");
        output.add("");
        output.add(null);

        for (int i = 0; i < input.size(); i++) {
            int n = i + 1;
            Assert.assertEquals("Failed case#" + n, output.get(i), TextFormatUtils.maskSevenDigitRuns(input.get(i)));
        }

    }

    @Test
    public void testMaskAllButLastFour() {

        List<String> input = new ArrayList<>();
        List<String> output = new ArrayList<>();

        // A 10-digit number keeps its last four digits and gets six X characters, so the mask
        // length follows the run length. 3-digit inputs and the part after ",," are left
        // untouched.
        input.add("+15550109038");
        input.add("15550109038");
        input.add("5550109038");
        input.add("000");
        input.add("800");
        input.add("15550109038,,748");
        input.add("");

        output.add("+XXXXXXX9038");
        output.add("XXXXXXX9038");
        output.add("XXXXXX9038");
        output.add("000");
        output.add("800");
        output.add("XXXXXXX9038,,748");
        output.add("");

        for (int i = 0; i < input.size(); i++) {
            int n = i + 1;
            Assert.assertEquals("Failed case#" + n, output.get(i), TextFormatUtils.maskAllButLastFour(input.get(i)));
        }

    }


}
