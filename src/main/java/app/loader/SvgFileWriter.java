/*
 * Serializes the given SvgDocument and writes it as UTF-8 to the file named by the
 * "arg_svg_filename" argument, reporting under request id 2. Any exception, a missing parent
 * directory included, goes to deliverError, which suppresses onSuccess. The same document object
 * is returned whether or not the write succeeded.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import svg.SvgDocument;
import svg.SvgSerializer;

public class SvgFileWriter extends CallbackAsyncLoader {

    private String svgPath;
    private SvgDocument document;

    public SvgFileWriter(Context context, SvgDocument document, Bundle args,
                         LoaderCallbacks callback) {
        super(context, callback, 2);

        this.document = document;
        if(args != null) {
            svgPath = args.getString("arg_svg_filename");
        }
    }

    @Override
    public Object loadData() {
        SvgSerializer serializer = new SvgSerializer();

        OutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            Uri fileUri = Uri.parse(svgPath);
            // The URI's path serves only for the File checks below; the write itself goes through
            // the content resolver with the full URI.
            File outputFile = new File(fileUri.getPath());
            // The parent directory must already exist; it is never created here, and a missing one
            // ends in FileNotFoundException.
            if (outputFile.getParentFile().exists()) {
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                }

                // Mode "wt" asks for truncation. Serialization runs first, so a serializer failure
                // leaves the previous file as it was.
                String svg = serializer.serialize(document);
                fos = getContext().getContentResolver().openOutputStream(fileUri, "wt");

                bos = new BufferedOutputStream(fos);
                bos.write(svg.getBytes(StandardCharsets.UTF_8));
                bos.flush();
            } else {
                throw new FileNotFoundException("parent path does not exists");
            }
        } catch (Exception exceptionWritingFile) {
            deliverError(exceptionWritingFile);
        } finally {
            // Close failures are ignored, so they never reach deliverError or change the returned
            // result.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignore) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        }
        return document;
    }
}
