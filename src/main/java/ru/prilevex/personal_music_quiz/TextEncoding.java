/*
 * Turns raw bytes into trimmed text. decode picks a charset from a leading byte-order mark, skips
 * the mark, decodes the rest and strips blank and control characters from both ends; without a
 * recognised mark it uses CP1251. startsWith does the prefix tests, and INSTANCE is the single
 * shared object.
 */
package ru.prilevex.personal_music_quiz;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/** Объект для декодирования текстов, заданных в различных кодировках */
public final class TextEncoding {
    /**
     * Декодирование текста из кодировке UTF-32, UTF-16 или UTF-8 с BOM
     * или однобайтовой, по умолчанию кодировкой CP1251.
     */
    public final String decode(byte[] bytes) throws CharacterCodingException {
        if (bytes == null) return "";
        int offset;
        String encoding;
        // The UTF-32LE mark begins with the UTF-16LE one, so the four-byte test is nested inside
        // the two-byte branch; otherwise UTF-32LE text would be read as UTF-16LE.
        if (startsWith(bytes, (byte) 0, (byte) 0, (byte) -2, (byte) -1)) {
            encoding = "UTF-32BE";
            offset = 4;
        } else // if not utf-32BE
            if (startsWith(bytes, (byte) -1, (byte) -2)) {
                if (startsWith(bytes, (byte) -1, (byte) -2, (byte) 0, (byte) 0)) {
                    encoding = "UTF-32LE";
                    offset = 4;
                } else {
                    encoding = "UTF-16LE";
                    offset = 2;
                }
            } else // if not utf-32LE and not utf-16LE
                if (startsWith(bytes, (byte) -2, (byte) -1)) {
                    encoding = "UTF-16BE";
                    offset = 2;
                } else // if not utf-32LE and not utf-16LE and not utf-16BE
                    if (startsWith(bytes, (byte) -17, (byte) -69, (byte) -65)) {
                        encoding = "UTF-8";
                        offset = 3;
                    } else {
                        encoding = "CP1251"; // default
                        // With no mark, nothing is skipped.
                        offset = 0;
                    }
        // A decoder from newDecoder reports bad input by throwing CharacterCodingException instead
        // of substituting characters.
        CharsetDecoder decoder = Charset.forName(encoding).newDecoder();
        String s = String.valueOf(
                decoder != null
                        ? decoder.decode(ByteBuffer.wrap(bytes, offset, bytes.length - offset))
                        : null
        );
        // обрезка пробельных и управляющих символов с обоих концов
        int start = 0;
        int end = s.length() - 1;
        boolean trimmingEnd = false;
        // One pass first advances start past characters up to ' ', then moves end back. "\t ab \n"
        // becomes "ab", and an all-blank string leaves start past end, which yields an empty
        // result.
        while (start <= end) {
            char c = trimmingEnd ? s.charAt(end) : s.charAt(start);
            boolean blank = c <= ' ';
            if (!trimmingEnd) {
                if (!blank) {
                    trimmingEnd = true;
                } else {
                    ++start;
                }
            } else {
                if (!blank) {
                    break;
                } else {
                    --end;
                }
            }
        }
        return s.subSequence(start, end + 1).toString();
    }

    public final boolean startsWith(byte[] bytes, byte... numbers) {
        // Only an array strictly longer than the prefix can match, so an array holding nothing but
        // a mark is decoded as CP1251.
        if (bytes.length <= numbers.length) return false;
        int index = 0;
        for (byte number : numbers) {
            if (bytes[index] != number) {
                return false;
            }
            ++index;
        }
        return true;
    }

    public static final TextEncoding INSTANCE = new TextEncoding();

    private TextEncoding() {
    }
}
