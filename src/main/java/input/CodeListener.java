package input;

/**
 * Receives a code typed by hand.
 */
public interface CodeListener {

    void onCodeScanned(String code);
}
