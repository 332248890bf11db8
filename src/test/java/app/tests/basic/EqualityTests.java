/*
 * Two JUnit 3 tests check primitive int comparison: 1 and 2 must differ, and 1 must equal 1.
 */
package app.tests.basic;

import junit.framework.TestCase;

public class EqualityTests extends TestCase {

    public EqualityTests() {
    }

    /**
     * The fixture is empty because each test declares its own local values, so no state carries
     * between tests.
     */
    @Override
    public void setUp() {

    }

    public void testUnequalInts() {
        int int1 = 1;
        int int2 = 2;
        assertFalse(int1 == int2);
    }

    public void testEqualInts() {
        int int1 = 1;
        int int2 = 1;
        assertEquals(int1, int2);
    }

}
