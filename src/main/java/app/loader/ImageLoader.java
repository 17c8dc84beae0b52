/*
 * Loads an SvgDocument for request id 1, from the SVG URI when the arguments give one and
 * otherwise from the bitmap URI; empty or absent names, or null arguments, leave a URI null. A
 * failure in either factory call is wrapped in LoaderException and delivered as an error, and null
 * is returned.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import svg.SvgDocument;

public class ImageLoader extends CallbackAsyncLoader {

    private android.net.Uri svgUri;
    private Uri bitmapUri;
    private boolean editionFlag;

    public ImageLoader(Context context, Bundle args, LoaderCallbacks callback) {
        super(context, callback, 1);

        if(args != null) {
            String svgFile = args.getString("arg_svg_filename");
            if(!TextUtils.isEmpty(svgFile)) {
                svgUri = Uri.parse(svgFile);
            }

            String bitmapFile = args.getString("arg_bitmap_filename");
            if(!TextUtils.isEmpty(bitmapFile)) {
                bitmapUri = Uri.parse(bitmapFile);
            }

            editionFlag = args.getBoolean("arg_edition_flag");
        }
    }



    @Override
    public Object loadData() {
        SvgDocument result = null;
        // With neither URI set, nothing is read and null comes back with no error, so the base
        // class reports it through onSuccess.
        try {
            if(svgUri != null) {
                result = SvgDocument.fromSvg(getContext().getContentResolver(), svgUri, editionFlag);
            } else if(bitmapUri != null) {
                result = SvgDocument.fromBitmap(getContext().getContentResolver(), bitmapUri);
            }
        } catch(Exception errorLoading) {
            deliverError(new LoaderException(errorLoading));
        }

        return result;

    }
}
