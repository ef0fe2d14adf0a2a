/*
 * Expects throwWrapped to throw a RuntimeException wrapping a plain Exception with the message
 * "Failed"; fail() raises an AssertionError, which is no RuntimeException, so it is not caught
 * here.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TimeDemoTest {

    @Test
    public void throwWrappedKeepsItsCause() {
        try {
            new TimeDemo().throwWrapped();
            fail();
        } catch (RuntimeException e) {
            assertEquals(Exception.class, e.getCause().getClass());
            assertEquals("Failed", e.getCause().getMessage());
        }
    }
}
