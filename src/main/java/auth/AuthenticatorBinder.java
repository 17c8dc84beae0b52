/*
 * Account authenticator for AccountManager: addAccount creates the account named in the options
 * bundle and stores the token given there, and getAuthToken answers whatever token is cached for
 * the account and type. confirmCredentials and updateCredentials return null, editProperties
 * throws, and hasFeatures reports no features.
 */
package auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Authenticator of the "com.c2s.qc" accounts: an account is named after the user's UPN and keeps
 * the session cookie as its "Full access" token.
 */
public class AuthenticatorBinder extends AbstractAccountAuthenticator {

    /**
     * Used to reach AccountManager in addAccount and getAuthToken.
     */
    private final Context mContext;

    public AuthenticatorBinder(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Creates the account named by KEY_ACCOUNT_NAME in the options, with KEY_AUTHTOKEN as its
     * token, and answers its name and type.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Bundle result = new Bundle();
        // A null options bundle is treated like a missing name.
        String name = options == null ? null : options.getString(AccountManager.KEY_ACCOUNT_NAME);
        // A null or empty name is answered with ERROR_CODE_BAD_ARGUMENTS in the result bundle
        // instead of an exception.
        if (TextUtils.isEmpty(name)) {
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "no account name");
            return result;
        }
        Account account = new Account(name, accountType);
        AccountManager accountManager = AccountManager.get(mContext);
        // The account gets no password and no user data. The boolean result is not checked, so if
        // the account already exists it is kept and only its token is set.
        accountManager.addAccountExplicitly(account, null, null);
        // The token is stored under authTokenType and is null when options have no KEY_AUTHTOKEN.
        accountManager.setAuthToken(account, authTokenType, options.getString(AccountManager.KEY_AUTHTOKEN));
        result.putString(AccountManager.KEY_ACCOUNT_NAME, name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        return result;
    }

    /**
     * Answers the stored token; there is no password to sign in again with here.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        // peekAuthToken reads only the cached token and can give null; nothing here fetches a new
        // one.
        result.putString(AccountManager.KEY_AUTHTOKEN, AccountManager.get(mContext).peekAuthToken(account, authTokenType));
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // No check is done; the call returns null.
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The label is the token type string itself.
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Every feature query answers false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
