package app.crashlog;

import ga.c0_2;

import jb.k_2;
import jb.p_2;
import jb.x_2;

import log.LogRequest;

/**
 * The header values mark the uploaded object as a block blob with JSON content.
 */
public interface BlobUploader {
  @k_2({ "x-ms-blob-type: BlockBlob",
      "x-ms-blob-content-type: application/json" })
  @p_2
  public n8.e_2<c0_2> upload(@x_2 final String destination,
      @jb.a_2 final LogRequest request);
}
