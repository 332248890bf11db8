package app.tests.vcard;

import h.c.c_2;
import h.c.m;

public class FlagTests {

    public FlagTests() {
    }

    @m
    public void testFirstFlagOff() {
        c_2.F(false);
    }

    /**
     * Same body as testFirstFlagOff; both pass false.
     */
    @m
    public void testSecondFlagOff() {
        c_2.F(false);
    }
}
