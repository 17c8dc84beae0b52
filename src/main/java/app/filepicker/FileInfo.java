/*
 * Mutable holder for a document's URI, display name, date, size, title and MIME type.
 */
package app.filepicker;

import android.net.Uri;

import java.util.Date;

/**
 * Document descriptor.
 */
public class FileInfo
  {
    public Uri     uri;
    public String  name;
    public Date    date;
    public int     size;
    public String  title;
    public String  mimeType;
  }
