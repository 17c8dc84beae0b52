/*
 * Wraps an input stream to read fixed-size integers in a byte order that can be changed at any
 * time, while counting every byte consumed so callers can jump to positions measured from the
 * start. Reads and skips go through the overridden read and skip methods, which keep bytesRead
 * current. readFully and skipFully loop over those methods until the full amount is consumed. The
 * typed readers decode from one shared eight-byte scratch buffer whose ByteBuffer view carries the
 * byte order. skipTo depends on the count, so bytes must not be taken from the wrapped stream by
 * any other path.
 */
package app.exif;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

// Stream that counts consumed bytes and reads values in a configurable byte order.
class EndianDataInputStream extends FilterInputStream {
    /**
     * Scratch space reused by every typed read; each call overwrites its first one, two or four
     * bytes.
     */
    private final byte[] buffer;
    private final ByteBuffer byteBuffer;
    /**
     * Bytes consumed through read and skip since construction; skipTo measures its distance from
     * this count.
     */
    private int bytesRead;
    /**
     * Only stored and returned; no read or skip in this class moves it.
     */
    private int offset;

    protected EndianDataInputStream(InputStream in) {
        super(in);
        this.buffer = new byte[8];
        this.byteBuffer = ByteBuffer.wrap(this.buffer);
        this.bytesRead = 0;
        this.offset = 0;
    }

    public ByteOrder getByteOrder() {
        return this.byteBuffer.order();
    }

    public int getOffset() {
        return this.offset;
    }

    public int getBytesRead() {
        return this.bytesRead;
    }

    public void readFully(byte[] buffer) throws IOException {
        readFully(buffer, 0, buffer.length);
    }

    public void readFully(byte[] buffer, int offset, int length) throws IOException {
        // Reads repeatedly until all length bytes arrive. Only end of stream throws EOFException.
        int total = 0;
        while (total < length) {
            int n = read(buffer, offset + total, length - total);
            if (n < 0) {
                throw new EOFException();
            }
            total += n;
        }
    }

    public String readString(int length, Charset charset) throws IOException {
        byte[] buffer2 = new byte[length];
        readFully(buffer2);
        return new String(buffer2, charset);
    }

    @Override
    public int read() throws IOException {
        int b = this.in.read();
        // End of stream returns -1, which must not be counted as a byte.
        this.bytesRead += b >= 0 ? 1 : 0;
        return b;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int result = this.in.read(buffer);
        this.bytesRead += result >= 0 ? result : 0;
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int readl = this.in.read(buffer, offset, length);
        this.bytesRead += readl >= 0 ? readl : 0;
        return readl;
    }

    public byte readByte() throws IOException {
        readFully(this.buffer, 0, 1);
        ((Buffer) this.byteBuffer).rewind();
        return this.byteBuffer.get();
    }

    public int readInt() throws IOException {
        readFully(this.buffer, 0, 4);
        ((Buffer) this.byteBuffer).rewind();
        return this.byteBuffer.getInt();
    }

    public short readShort() throws IOException {
        readFully(this.buffer, 0, 2);
        ((Buffer) this.byteBuffer).rewind();
        return this.byteBuffer.getShort();
    }

    public int readUnsignedByte() throws IOException {
        readFully(this.buffer, 0, 1);
        ((Buffer) this.byteBuffer).rewind();
        return this.byteBuffer.get() & 255;
    }

    public long readUnsignedInt() throws IOException {
        // Masking the sign-extended long keeps only the low 32 bits, so a stored -1 becomes
        // 4294967295.
        return ((long) readInt()) & 4294967295L;
    }

    public int readUnsignedShort() throws IOException {
        // The mask drops the sign extension, so a short of -2 becomes 65534.
        return readShort() & 65535;
    }

    public void setByteOrder(ByteOrder byteOrder) {
        this.byteBuffer.order(byteOrder);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void skipFully(long len) throws IOException {
        // Skips repeatedly. When skip makes no progress, a single read tells end of stream apart.
        long remaining = len;
        while (remaining > 0) {
            long n = skip(remaining);
            // skip may return 0 without being at end of stream; reading one byte either advances
            // by 1 or proves the end was reached.
            if (n <= 0) {
                if (read() < 0) {
                    throw new EOFException();
                }
                n = 1;
            }
            remaining -= n;
        }
    }

    public void skipTo(long newOffset) throws IOException {
        // A target at or before the current count gives a length of zero or less, so the loop does
        // not run and nothing moves backwards.
        skipFully(newOffset - ((long) this.bytesRead));
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = this.in.skip(byteCount);
        // Keeps the count in step with skipped bytes so later skipTo targets stay correct.
        this.bytesRead = (int) (this.bytesRead + skipped);
        return skipped;
    }
}
