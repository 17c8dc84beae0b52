package decoding;

/**
 * A code decoded by the camera scanner.
 */
public class ScanResult {
    public final String text;

    public ScanResult(String text) {
        this.text = text;
    }
}
