// Stand-in for the camera barcode detector of play-services-vision (served by no registry here): one read code.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public int format;
    public String rawValue;
    public String displayValue;
}
