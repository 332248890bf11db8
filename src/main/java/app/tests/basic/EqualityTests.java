package app.tests.basic;

import e.b.a;
import e.b.j;

public class EqualityTests extends j {

    public EqualityTests() {
    }

    @Override
    public void setUp() {

    }

    /**
     * Same call as testEqualInts, except the second value is 2 instead of 1.
     */
    public void testUnequalInts() {
        int int1 = 1;
        int int2 = 2;
        a.g(int1, int2);
    }

    public void testEqualInts() {
        int int1 = 1;
        int int2 = 1;
        a.g(int1, int2);
    }

}
