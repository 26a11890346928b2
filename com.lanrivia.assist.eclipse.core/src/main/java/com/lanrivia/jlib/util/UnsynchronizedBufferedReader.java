package com.lanrivia.jlib.util;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A class for buffering a reader for reading character by character.
 * <p>This class is different than BufferedReader in that it is not
 * synchronized, so it is not safe for multiple threads.
 */
public class UnsynchronizedBufferedReader extends FilterReader {
    /**
     * Each refill pulls up to this many characters from the wrapped reader.
     */
    private static final int BUFFER_SIZE= 8 * 1024;

    private final char[] _buffer = new char[BUFFER_SIZE];
    private int _bufferPos = 0;
    private int _bufferEnd = 0;

    public UnsynchronizedBufferedReader(Reader in) {
        super(in);
    }

    /**
     * Tell whether mark/reset is supported---always returns false.
     */
    public boolean markSupported() {
        return false;
    }

    /**
     * The wrapped reader is reset first. The buffer is then emptied so the next read refills from
     * the reset position rather than returning stale characters.
     */
    public void reset() throws IOException {
        super.reset();
        _bufferPos= 0;
        _bufferEnd= 0;
    }

    /**
     * Copies one character at a time through read(). It returns -1 only when nothing was read,
     * otherwise the count so far; len 0 returns 0.
     */
    public int read(char[] cbuf, int off, int len) throws IOException {
        for (int i= 0; i < len; i++) {
            int ch= read();
            if (ch == -1) {
                return i == 0 ? -1 : i;
            }
            cbuf[i+off]= (char) ch;
        }
        return len;
    }

    public int read() throws IOException {
        if (_bufferPos < _bufferEnd) {
            return _buffer[_bufferPos++];
        } else {
            _bufferPos= 0;
            // super.read goes straight to the wrapped reader. Calling this class's own
            // read(char[], int, int) here would recurse back into read().
            _bufferEnd = super.read(_buffer, 0, BUFFER_SIZE);
            if (_bufferPos < _bufferEnd) {
                return _buffer[_bufferPos++];
            } else {
                return -1;
            }
        }
    }
}
