/*
 * Carries a result code that counts as success only when it is 0 (it starts at -1) and an error
 * text that appendError extends, replacing a null text with an empty one first.
 */
package app.crashlog;

/**
 * Result code together with an accumulated error message
 */
public class OperationResult {

  public int resultCode = -1;

  public String resultError = "";

  public void appendError(final String error) {
    resultError = resultError == null ? "" : resultError;
    resultError += error;
  }

  public boolean isSuccess() {
    return resultCode == 0;
  }

  @Override
  public String toString() {
    return "resultCode:" + resultCode + ", resultError:'" + resultError + "'";
  }
}
