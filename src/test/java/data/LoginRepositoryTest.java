/*
 * Logs in and out through the repository, checking the logged-in flag after each step, and checks
 * that a later getInstance call, even with null, gives back an equal repository.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.model.StringPair;
import org.junit.Test;

public class LoginRepositoryTest {

    @Test
    public void logsInAndOut() {
        LoginRepository repository = LoginRepository.getInstance(new LoginDataSource());
        // Logs out first so the first assertion starts from a known state, whatever an earlier use
        // of the instance left behind.
        repository.logout();
        assertFalse(repository.isLoggedIn());
        Result<StringPair> result = repository.login("jane", "secret");
        assertTrue(result instanceof Result.Success);
        assertTrue(result.toString().startsWith("Success[data="));
        assertTrue(repository.isLoggedIn());
        repository.logout();
        assertFalse(repository.isLoggedIn());
        assertEquals(repository, LoginRepository.getInstance(null));
    }
}
