package org.dalmevia.vmdl.textedit;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Drops carriage return bytes so that line endings reach the editor as plain newlines.
 */
class TextEditInputStream extends FilterInputStream {

    private final TextEdit owner;

    TextEditInputStream(final TextEdit owner, final InputStream in)
            throws IOException {
        super(in);
        this.owner = owner;
    }

    /**
     * A carriage return is skipped by reading the next byte, so the end-of-stream -1 still passes
     * through.
     */
    public int read() throws IOException {
        int ret = super.in.read();
        if (ret == '\r') {
            return read();
        }
        return ret;
    }

    /**
     * Compacts the buffer in place: "a\r\nb" read as 4 bytes comes back as "a\nb" with 3; -1 skips
     * the loop. A chunk of carriage returns only is read past, so 0 comes back only when 0 was
     * asked.
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        final int asked = length;
        length = super.read(buffer, offset, length);
        for (int i = offset; i < offset + length; ++i) {
            if (buffer[i] == '\r') {
                if (i != offset + length - 1) {
                    System.arraycopy(buffer, i + 1, buffer, i, (offset + length)
                            - i - 1);
                }
                --length;
                --i;
            }
        }
        if (length == 0 && asked != 0) {
            return read(buffer, offset, asked);
        }
        return length;
    }

}
