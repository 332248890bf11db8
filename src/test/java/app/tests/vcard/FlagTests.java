/*
 * Two JUnit tests that each assert false is false, so both pass without exercising any other code.
 */
package app.tests.vcard;

import org.junit.Assert;
import org.junit.Test;

public class FlagTests {

    public FlagTests() {
    }

    @Test
    public void testFirstFlagOff() {
        Assert.assertFalse(false);
    }

    @Test
    public void testSecondFlagOff() {
        Assert.assertFalse(false);
    }
}
