/*
 * Callbacks of a login task: zero or more progress tips, then exactly one of success or onError.
 */
package account;

/**
 * What a login task reports: progress tips, then success or the error. The error "firstLogin" says
 * the account has no profile yet.
 */
public interface LoginCallback {

    void onProgress(String tip);

    void onError(String msg);

    void success();
}
