package app.contacts.test;

import app.log.Logger;
import test.annotation.TestAnnotation;
import test.assertion.AssertionHelper;

import java.lang.reflect.Method;

import static test.assertion.AssertionHelper.assertEquals;

/**
 * Tests a private static Logger method through reflection, so renaming it or changing its
 * parameter types breaks only these tests, at run time.
 */
public class ValidationTest
{

    /**
     * Test method: to test remove base64 encoded data from json message
     */
    @TestAnnotation
    public void testRemoveJsonFieldBase64Encoded()
    {
        // Any failure in the lookup, the access change or a call ends up as a test failure at the
        // catch below rather than propagating.
        try
        {
            // the method under test is private, so it is looked up by name
            Method method = Logger.class.getDeclaredMethod("u", new Class[]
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
            assertEquals("Failed removeJsonFieldBase64EncodedTest #1", correctProcessedMessage, processedMessage);

            // An empty value is expected to stay empty, not to become three dots.
            eventMessage = "{\"TrackingId\":\"257\",\"MessageId\":30665,\"FileId\":4598,\"ThumbnailBase64Encoded\":\"\",\"ReceiptTime\":\"2019-09-18T08:42:56.824041Z\",\"IsFailed\":false,\"FailureReason\":\"\",\"Success\":true,\"TimeStamp\":\"2019-09-18T08:42:56.7927699Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            processedMessage = method.invoke(null, new Object[] { eventMessage, "ThumbnailBase64Encoded" });
            correctProcessedMessage = "{\"TrackingId\":\"257\",\"MessageId\":30665,\"FileId\":4598,\"ThumbnailBase64Encoded\":\"\",\"ReceiptTime\":\"2019-09-18T08:42:56.824041Z\",\"IsFailed\":false,\"FailureReason\":\"\",\"Success\":true,\"TimeStamp\":\"2019-09-18T08:42:56.7927699Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            assertEquals("Failed removeJsonFieldBase64EncodedTest #2", correctProcessedMessage, processedMessage);

            // A one-character value is still expected to become three dots, so any non-empty value
            // is replaced.
            eventMessage = "{\"TrackingId\":\"257\",\"MessageId\":30665,\"FileId\":4598,\"ThumbnailBase64Encoded\":\"a\",\"ReceiptTime\":\"2019-09-18T08:42:56.824041Z\",\"IsFailed\":false,\"FailureReason\":\"\",\"Success\":true,\"TimeStamp\":\"2019-09-18T08:42:56.7927699Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            processedMessage = method.invoke(null, new Object[] { eventMessage, "ThumbnailBase64Encoded" });
            correctProcessedMessage = "{\"TrackingId\":\"257\",\"MessageId\":30665,\"FileId\":4598,\"ThumbnailBase64Encoded\":\"...\",\"ReceiptTime\":\"2019-09-18T08:42:56.824041Z\",\"IsFailed\":false,\"FailureReason\":\"\",\"Success\":true,\"TimeStamp\":\"2019-09-18T08:42:56.7927699Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            assertEquals("Failed removeJsonFieldBase64EncodedTest #3", correctProcessedMessage, processedMessage);

            // The named field is absent here, so the message must come back unchanged.
            eventMessage = "{\"FileName\":\"2da9ad86-a32b-4f9c-9ac1-11b4b8ea1c71.jpg\",\"ContentLength\":689773,\"ContentType\":\"image/jpeg\",\"Success\":true,\"TimeStamp\":\"2019-09-18T10:58:05.2797808Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            processedMessage = method.invoke(null, new Object[] { eventMessage, "ThumbnailBase64Encoded" });
            correctProcessedMessage = "{\"FileName\":\"2da9ad86-a32b-4f9c-9ac1-11b4b8ea1c71.jpg\",\"ContentLength\":689773,\"ContentType\":\"image/jpeg\",\"Success\":true,\"TimeStamp\":\"2019-09-18T10:58:05.2797808Z\",\"ErrorCode\":\"\",\"ErrorMessage\":\"\"}";
            assertEquals("Failed removeJsonFieldBase64EncodedTest #4", correctProcessedMessage, processedMessage);
        } catch (Exception exception) {
            // Turns any exception into a failure, with its message in the text.
            AssertionHelper.fail("Exception handled=" + exception.getMessage());
        }
    }

}
