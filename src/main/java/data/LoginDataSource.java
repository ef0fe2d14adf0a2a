/*
 * login ignores both arguments and wraps a StringPair of a random UUID and a fixed name in
 * Result.Success. Any exception becomes Result.Error around an IOException, and logout does
 * nothing.
 */
package data;

import java.io.IOException;
import java.util.UUID;

import data.model.StringPair;

public class LoginDataSource {

    public Result<StringPair> login(String username, String password) {

        try {
            StringPair fakeUser = new StringPair(UUID.randomUUID().toString(), "Jane Doe");
            return new Result.Success<>(fakeUser);
        } catch (Exception e) {
            return new Result.Error(new IOException("Error logging in", e));
        }
    }

    public void logout() {
    }
}
