/*
 * Holds one parsed metadata block: the raw data bytes, up to five tag directories indexed by
 * directory id, a list of numbered blobs, the parsed entry list and a fixed byte order. Tags are
 * routed into the directory named by their own directory id, and that directory is created on
 * first use. getAllTags flattens every present directory in id order. equals compares byte order,
 * data, blobs and directories only, so two containers that differ in entries, version, range or
 * offsets still compare equal.
 */
package app.exif;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MetadataContainer {
    private static final byte[] ASCII_MAGIC = new byte[]{(byte) 65, (byte) 83, (byte) 67, (byte) 73, (byte) 73, (byte) 0, (byte) 0, (byte) 0};
    private static final byte[] JIS_MAGIC = new byte[]{(byte) 74, (byte) 73, (byte) 83, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
    private static final byte[] UNICODE_MAGIC = new byte[]{(byte) 85, (byte) 78, (byte) 73, (byte) 67, (byte) 79, (byte) 68, (byte) 69, (byte) 0};
    private List<ExifParser.Entry> entries;
    private byte[] data;
    /**
     * Slot i holds the directory whose id is i; a slot stays null until a tag or putDirectory
     * fills it.
     */
    private final DataHolder[] directories = new DataHolder[5];
    /**
     * Indexed by blob number; setBlob can leave null gaps in it.
     */
    private ArrayList<byte[]> blobs = new ArrayList<>();
    private int dataOffset = 0;
    /**
     * Both stay -1 until setRange is called.
     */
    private int rangeStart = -1;
    private int rangeEnd = -1;
    private short version = (short) 0;
    public int position = 0;
    private final ByteOrder byteOrder;//java.nio.ByteOrder字节顺序

    MetadataContainer(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
    }

    protected void putDirectory(DataHolder directory) {
        // The id is used directly as the array index, so an id outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        this.directories[directory.getId()] = directory;
    }

    protected ExifTag resolveTag(ExifTag tag) {
        if (tag != null) {
            return resolveTagAt(tag, tag.getDirectoryId());
        }
        return null;
    }

    protected ExifTag resolveTagAt(ExifTag tag, int dir) {
        // Returns null instead of creating a directory when the id fails ExifTag's validity check.
        if (tag == null || !ExifTag.isValidDirectory(dir)) {
            return null;
        }
        return getOrCreateDirectory(dir).setTag(tag);
    }

    protected List<ExifTag> getAllTags() {
        List<ExifTag> tags = new ArrayList<>();
        for (DataHolder d : this.directories) {
            if (d != null) {
                ExifTag[] ts = d.getAllTags();
                if (ts != null) {
                    for (ExifTag tag : ts) {
                        tags.add(tag);
                    }
                }
            }
        }
        // Yields null rather than an empty list when no directory holds tags, so callers must
        // check for null.
        return tags.size() == 0 ? null : tags;
    }

    protected ByteOrder getByteOrder() {
        return this.byteOrder;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof MetadataContainer) {
            MetadataContainer data2 = (MetadataContainer) obj;
            // Comparing ByteOrder by identity works because the class has only its two shared
            // constants.
            if (data2.byteOrder == this.byteOrder && data2.blobs.size() == this.blobs.size()) {
                if (Arrays.equals(data2.data, this.data)) {
                    for (int i = 0; i < this.blobs.size(); i++) {
                        if (!Arrays.equals((byte[]) data2.blobs.get(i), (byte[]) this.blobs.get(i))) {
                            return false;
                        }
                    }
                    for (int i2 = 0; i2 < 5; i2++) {
                        DataHolder dir1 = data2.getDirectory(i2);
                        DataHolder dir3 = getDirectory(i2);
                        // Passes when both slots hold the same object or are both null; otherwise
                        // the other container's directory must be non-null and equal.
                        if (dir1 != dir3 && (dir1 == null || !dir1.equals(dir3))) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    protected byte[] getData() {
        return this.data;
    }

    protected DataHolder getDirectory(int i) {
        if (ExifTag.isValidDirectory(i)) {
            return this.directories[i];
        }
        return null;
    }

    /**
     * Unlike getDirectory, this does not validate the index, so callers must pass one in range.
     */
    protected DataHolder getOrCreateDirectory(int i) {
        DataHolder directory = this.directories[i];
        if (directory != null) {
            return directory;
        }
        directory = new DataHolder(i);
        this.directories[i] = directory;
        return directory;
    }

    public List<ExifParser.Entry> getEntries() {
        return this.entries;
    }

    protected byte[] getBlob(int i) {
        return (byte[]) this.blobs.get(i);
    }

    protected int getBlobCount() {
        return this.blobs.size();
    }

    protected ExifTag getTag(short tag, int dir) {
        // Also indexes without a range check, so dir must be a valid directory id.
        DataHolder d = this.directories[dir];
        if (d == null) {
            return null;
        }
        return d.getTag(tag);
    }

    protected boolean hasData() {
        return this.data == null ? false : true;
    }

    protected boolean hasBlobs() {
        return this.blobs.size() != 0;
    }

    protected void removeTag(short tag, int dir) {
        DataHolder d = this.directories[dir];
        if (d != null) {
            d.removeTag(tag);
        }
    }

    protected void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Takes the end before the start.
     */
    protected void setRange(int end, int start) {
        this.rangeEnd = end;
        this.rangeStart = start;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    protected void setDataOffset(int offset) {
        this.dataOffset = offset;
    }

    public void setEntries(List<ExifParser.Entry> entries) {
        this.entries = entries;
    }

    protected void setBlob(int i, byte[] buf) {
        // An existing index is replaced; otherwise the list is padded, e.g. with two blobs stored,
        // setBlob(4, b) adds null at 2 and 3 and then b at 4.
        if (i < this.blobs.size()) {
            this.blobs.set(i, buf);
            return;
        }
        for (int j = this.blobs.size(); j < i; j++) {
            this.blobs.add(null);
        }
        this.blobs.add(buf);
    }
}
