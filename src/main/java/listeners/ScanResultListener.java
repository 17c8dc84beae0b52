package listeners;

/**
 * Receives a code read by a scanner (camera, NFC tag, Bluetooth or external reader).
 */
public interface ScanResultListener {

    void onCodeReceived(String code);
}
