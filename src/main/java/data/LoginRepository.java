/*
 * Process-wide holder of the login state in front of a LoginDataSource. login forwards to the
 * source and records the returned StringPair only on Result.Success, and isLoggedIn tests that
 * value. logout clears it before calling the source's logout.
 */
package data;

import data.model.StringPair;

public class LoginRepository {

    private static volatile LoginRepository instance;

    private LoginDataSource dataSource;

    private StringPair loggedInUser = null;

    // private constructor : singleton access
    private LoginRepository(LoginDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their dataSource
     * argument.
     */
    public static LoginRepository getInstance(LoginDataSource dataSource) {
        if (instance == null) {
            instance = new LoginRepository(dataSource);
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return loggedInUser != null;
    }

    private void setLoggedInUser(StringPair loggedInUser) {
        this.loggedInUser = loggedInUser;
    }

    public Result<StringPair> login(String username, String password) {
        // handle login
        Result<StringPair> result = dataSource.login(username, password);
        if (result instanceof Result.Success) {
            setLoggedInUser(((Result.Success<StringPair>) result).getData());
        }
        return result;
    }

    public void logout() {
        // 清除用户信息
        loggedInUser = null;
        dataSource.logout();
    }
}
