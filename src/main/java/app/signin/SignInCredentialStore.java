/*
 * Reads a saved Google sign-in account from a private SharedPreferences file through a lazily
 * created singleton. getSignInAccount first reads the default account name, then the JSON stored
 * under "googleSignInAccount:<name>", and parses it. A missing name, missing JSON or unparseable
 * JSON gives null. Every preference read goes through readPreference under the instance lock.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import checks.NullChecks;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInCredentialStore
  {
    /**
     * Serialises getInstance so concurrent first calls create only one store.
     */
    private static final Lock sInstanceLock = new ReentrantLock();
    @GuardedBy("sLk")
    private static SignInCredentialStore sInstance;

    private final Lock lock = new ReentrantLock();

    @GuardedBy("mLk")
    private final SharedPreferences preferences;

    SignInCredentialStore(Context context)
      {
        this.preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
      }

    public static SignInCredentialStore getInstance(Context context)
      {
        NullChecks.checkNotNull(context);
        sInstanceLock.lock();

        SignInCredentialStore instance;

        try
          {
            // Only the first caller's context is used; later contexts are ignored.
            if (sInstance == null)
              sInstance = new SignInCredentialStore(context.getApplicationContext());

            instance = sInstance;
          }
        finally
          {
            sInstanceLock.unlock();
          }

        return instance;
      }

    private static final String buildKey(String key, String suffix)
      {
        // String.valueOf counts a null suffix as "null", matching what append writes; key "a" with
        // suffix "b" gives "a:b".
        int suffixLength = String.valueOf(suffix).length();
        StringBuilder builder = (new StringBuilder(key.length() + 1 + suffixLength)).append(key).append(":").append(suffix);
        return builder.toString();
      }

    public GoogleSignInAccount getSignInAccount()
      {
        String account_name = this.readPreference("defaultGoogleSignInAccount");

        String key = "googleSignInAccount";

        GoogleSignInAccount account = null;
        if (!TextUtils.isEmpty(account_name))
          {
            String account_json = this.readPreference(buildKey(key, account_name));

            // A name with no stored JSON leaves account null.
            if (account_json != null)
              {
                try
                  {
                    account = GoogleSignInAccount.fromJsonString(account_json);
                  }
                catch (JSONException e)
                  {
                    // Corrupt JSON is treated like no saved account.
                    account = null;
                  }
              }
          }

        return account;
      }

    protected final String readPreference(String key)
      {
        this.lock.lock();

        String value;
        try
          {
            // Yields null when the key is absent.
            value = this.preferences.getString(key, (String) null);
          }
        finally
          {
            this.lock.unlock();
          }

        return value;
      }
  }
