/*
 * Reads the tag of an audio file to expose its artist and title. The constructor checks the file
 * once and stores two things. One is a version: -1 for none, 0 or 1 for a tag at the end of the
 * file, or otherwise the byte after a leading "ID3" marker. The other is the tag's raw bytes in
 * tagData. getArtist and getTitle switch on that version: fixed-width fields for 0 and 1,
 * three-letter frames for 2, four-letter frames for 3 and 4. When that yields nothing usable, they
 * fall back to the file name split at " - ".
 */
package ru.prilevex.personal_music_quiz;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

public final class Id3Reader {
    /**
     * Stays -1 when no tag is recognised, so both getters go straight to the file name fallback.
     */
    private int version;
    /**
     * Only the name, without directories; used solely by the fallbacks.
     */
    private String fileName;

    /**
     * The leading marker is tried first at offset 0. Only if it fails does the stream move toward
     * the end. Each later skip counts the bytes that the failed matches already consumed.
     */
    public Id3Reader(File file) {
        this.version = -1;
        this.fileName = file.getName();
        try (FileInputStream stream = new FileInputStream(file)) {
            if (matchesBytes(stream, (byte) 73, (byte) 68, (byte) 51)) { /* "ID3" header at the start */
                this.version = stream.read();
                // Skips the revision and flags bytes so the next four bytes are the tag size.
                stream.skip(2L);
                // The four size bytes are syncsafe: each holds 7 bits, the highest first. For
                // example, bytes 0, 0, 1, 0x2A give 128 + 42 = 170.
                int tagSize = 0;
                for (int i = 0; i < 4; i++) {
                    tagSize = (tagSize << 7) | (stream.read() & 0x7F);
                }
                // Reading at most what remains means a declared size larger than the file gives a
                // shorter tagData. The 10 header bytes are not included.
                tagData = readBytes(stream, Math.min(tagSize, stream.available()));
            } else {
                // Seeks to 355 bytes before the end, where the 227-byte extended tag (the 4-byte
                // "TAG+" marker plus 223 data bytes) stands before the 128-byte plain tag.
                stream.skip(stream.available() - 355L);
                if (matchesBytes(stream, (byte) 84, (byte) 65, (byte) 71, (byte) 43)) { /* "TAG+" */
                    this.version = 1;
                    tagData = readBytes(stream, 223);
                } else {
                    // After the failed 4-byte match the position is 351 bytes from the end, so
                    // skipping 223 lands on the last 128 bytes: "TAG" plus 125 data bytes.
                    stream.skip(223L);
                    if (matchesBytes(stream, (byte) 84, (byte) 65, (byte) 71)) { /* "TAG" */
                        this.version = 0;
                        tagData = readBytes(stream, 125);
                    }
                }
            }
        } catch (Throwable e) {
            // Any I/O failure leaves the constructor through sneakyThrow, with no object created.
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads numbers.length bytes and compares them. The bytes are consumed whether or not they
     * match, and the constructor's offsets depend on that.
     */
    public final boolean matchesBytes(FileInputStream stream, byte... numbers) {
        try {
            byte[] buffer = new byte[numbers.length];
            stream.read(buffer);
            return Arrays.equals(buffer, numbers);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Holds the data block of whichever tag was found. It stays null when none was, and every
     * reader checks that first.
     */
    private byte[] tagData;
    /**
     * A single read fills the array, and any unfilled tail stays zero.
     */
    public final byte[] readBytes(FileInputStream source, int size) {
        try {
            byte[] bytes = new byte[size];
            source.read(bytes);
            return bytes;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final String getArtist() {
        String text;
        switch (this.version) {
            case 1:
            case 0:
                text = readTextField(1);
                break;
            case 2:
                text = readFrameText("TP1");
                break;
            case 4:
            case 3:
                text = readFrameText4("TPE1");
                break;
            default:
                text = null;
        }
        // The fallback takes the text before the first " - ". For example "Alpha - Beta.mp3" gives
        // "Alpha", and a name without the separator is returned whole, extension included.
        if (isNullOrBlank(text)) {
            /* fall back to the "Artist - Title" file name */
            int separator = fileName.indexOf(" - ");
            return (separator < 0 ? fileName : fileName.substring(0, separator)).trim();
        }
        return text;
    }

    public final String getTitle() {
        String text;
        switch (this.version) {
            case 1:
            case 0:
                text = readTextField(0);
                break;
            case 2:
                text = readFrameText("TT2");
                break;
            case 4:
            case 3:
                text = readFrameText4("TIT2");
                break;
            default:
                text = null;
        }
        if (isNullOrBlank(text)) {
            /* fall back to the "Artist - Title" file name */
            int separator = fileName.indexOf(" - ");
            // Adding 3 skips the separator itself, so "Alpha - Beta.mp3" gives "Beta.mp3".
            return (separator < 0 ? fileName : fileName.substring(separator + 3)).trim();
        }
        return text;
    }


    /**
     * Finds the first occurrence of the three id bytes anywhere in tagData. The next three bytes
     * are the frame size, then one encoding byte, then the text.
     */
    public final String readFrameText(String frameId) {
        try {
            if (tagData == null || this.version != 2) {
                return null;
            }

            byte[] tag = tagData;
            if (tag.length < 3) {
                return null;
            }

            byte[] idBytes;
            try {
                Charset charset = Charset.forName("ISO-8859-1");

                idBytes = frameId.getBytes(charset); /* frame id bytes to find in tagData */
            } catch (Throwable unused) {
                return null;
            }

            /* position right after the 3-byte frame id */
            int start = 0;
            int size = tag.length - 3;
            // Stopping three bytes before the end keeps tag[j + 2] in bounds.
            for (int j = 0; j < size; j++) {
                if (tag[j] == idBytes[0]
                        && tag[j + 1] == idBytes[1]
                        && tag[j + 2] == idBytes[2]) {
                    start = j + 3;
                    break;
                }
            }
            // start stays 0 only when nothing matched, because any match sets it to at least 3.
            // The second test ensures that the three size bytes exist.
            if (start == 0 || start + 3 > tag.length) {
                return null;
            }

            /* 3-byte frame size, the highest byte first */
            int frameSize = 0;
            for (int k = 0; k < 3; k++, start++) {
                frameSize = (frameSize << 8) | (tag[start] & 0xFF);
            }
            // For example, size bytes 0, 0, 6 give frameSize 6, which leaves 5 text bytes.
            int len = frameSize - 1; /* without the encoding byte */

            /* skip the encoding byte, then look for a byte order mark */
            int pos = start + 1;
            // Together with the len check, this keeps the decode window inside tagData.
            if (len < 0 || len > tag.length - pos) {
                return null;
            }
            // bomLength is the number of byte order mark bytes skipped before decoding. It is 0 when
            // no mark is found.
            int bomLength = 2;
            Charset textCharset;
            // The bytes -1, -2 are FF FE, the little-endian byte order mark, and -2, -1 are FE FF,
            // the big-endian one. The mark itself is left out of the decoded range.
            if (len >= 2 && tag[pos] == -1 && tag[pos + 1] == -2) {
                textCharset = Charset.forName("UTF-16LE");
            } else if (len >= 2 && tag[pos] == -2 && tag[pos + 1] == -1) {
                textCharset = Charset.forName("UTF-16BE");
            } else {
                textCharset = Charset.forName(getLocaleCharset());
                bomLength = 0;
            }

            // CharsetDecoder.decode reports malformed input by default, so badly encoded text
            // throws here rather than being replaced.
            String text = textCharset.newDecoder().decode(ByteBuffer.wrap(tag, pos + bomLength, len - bomLength)).toString().trim();
            return text.length() > 0 ? text : null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Works like readFrameText with four-letter ids. After the size come two flag bytes and the
     * encoding byte, so the encoding sits at pos - 1.
     */
    public final String readFrameText4(String frameId) {
        try {
            if (tagData == null) {
                return null;
            }
            if (this.version < 3 || this.version > 4) {
                return null;
            }

            byte[] tag = tagData;
            if (tag.length < 4) {
                return null;
            }

            Charset charset = Charset.forName("ISO-8859-1");
            byte[] idBytes = frameId.getBytes(charset);

            /* position right after the 4-byte frame id */
            int start = 0;
            int size = tag.length - 4;
            for (int j = 0; j < size; j++) {
                if (tag[j] == idBytes[0]
                        && tag[j + 1] == idBytes[1]
                        && tag[j + 2] == idBytes[2]
                        && tag[j + 3] == idBytes[3]) {
                    start = j + 4;
                    break;
                }
            }
            if (start == 0 || start + 4 > tag.length) {
                return null;
            }

            /* 4-byte frame size, highest byte first: 8 bits a byte in version 3, 7 in version 4 */
            int frameSize = 0;
            for (int k = 0; k < 4; k++, start++) {
                // Version 4 sizes use 7 bits per byte. For example, bytes 0, 0, 1, 0 give 128 in
                // version 4 but 256 in version 3.
                frameSize = (frameSize << (this.version == 4 ? 7 : 8)) | (tag[start] & 0xFF);
            }
            int textLength = frameSize - 1;
            /* skip the two flag bytes and the encoding byte */
            int pos = start + 3;
            if (textLength < 0 || textLength > tag.length - pos) {
                return null;
            }

            String text;
            // In version 4 the encoding byte chooses the charset: 1 is UTF-16 with a mark, 2 is
            // UTF-16, 3 is UTF-8, and anything else uses the locale charset. Version 3 passes the
            // text bytes, without the encoding byte, to TextEncoding.INSTANCE.decode.
            if (this.version != 3) {
                int bomLength = 2;
                Charset textCharset;
                byte encoding = tag[pos - 1];
                if (encoding == 1) {
                    // Encoding 1 needs at least the two mark bytes. Without FF FE the text is read
                    // as big-endian, and the mark is skipped in both cases.
                    if (textLength < 2) {
                        return null;
                    }
                    if (tag[pos] == -1 && tag[pos + 1] == -2) {
                        textCharset = Charset.forName("UTF-16LE");
                    } else {
                        textCharset = Charset.forName("UTF-16BE");
                    }
                } else if (encoding == 2) {
                    // Java's UTF-16 decoder consumes a leading mark itself and reads big-endian
                    // without one, so no bytes are skipped here.
                    textCharset = Charset.forName("UTF-16");
                    bomLength = 0;
                } else if (encoding == 3) {
                    textCharset = Charset.forName("UTF-8");
                    bomLength = 0;
                } else {
                    textCharset = Charset.forName(getLocaleCharset());
                    bomLength = 0;
                }
                text = textCharset.newDecoder().decode(ByteBuffer.wrap(tag, pos + bomLength, textLength - bomLength)).toString().trim();
            } else {
                text = TextEncoding.INSTANCE.decode(Arrays.copyOfRange(tag, pos, textLength + pos));
            }

            return text.length() > 0 ? text : null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    /**
     * The callers pass n 0 for the title and 1 for the artist. n must be below the number of
     * widths.
     */
    public final String readTextField(int n) {
        try {
            if (tagData == null) {
                return null;
            }
            if (this.version < 0 || 1 < this.version) {
                return null;
            }

            // Requires the full data block: 223 bytes for the extended form and 125 for the plain
            // one.
            if (tagData.length < (this.version == 1 ? 223 : 125)) {
                return null;
            }

            int[] fieldWidths;
            if (this.version == 1) {
                // The extended widths add up to exactly the 223 bytes read by the constructor.
                fieldWidths = new int[]{60, 60, 60, 1, 30, 6, 6};
            } else {
                fieldWidths = new int[]{30, 30, 30, 4, 30, 1, 1, 1};
            }

            /* offset of field n */
            int k = 0;
            // The field offset is the sum of the preceding widths. For example, n = 1 gives offset
            // 60 in the extended form and 30 in the plain one.
            for (int i = 0; i < n; i++) {
                k += fieldWidths[i];
            }

            Charset charset = Charset.forName(getLocaleCharset());
            // String.trim removes every character up to U+0020, NUL included, so zero padding
            // after the text disappears.
            String text = charset.newDecoder().decode(ByteBuffer.wrap(tagData, k, fieldWidths[n])).toString().trim();
            return text.length() > 0 ? text : null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /*Default Locale Charset*/
    public final String getLocaleCharset() {
        Locale locale = Main.getCurrentLocale();

        String lang;
        lang = locale.getLanguage();


        // Czech and Polish map to ISO-8859-2, Russian to CP1251, and any other or null language to
        // ISO-8859-1. This charset decodes text that carries no mark or encoding byte.
        if (lang != null) {
            switch (lang) {
                case "cs":
                case "pl":
                    return "ISO-8859-2";
                case "ru":
                    return "CP1251";
                default:
                    break;
            }
        }
        return "ISO-8859-1";
    }

    /* null, empty or whitespace only */
    private static boolean isNullOrBlank(String text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Both tests are needed because Character.isWhitespace rejects the no-break space
            // (U+00A0) while isSpaceChar accepts it. A title made only of those characters still
            // counts as blank.
            if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                return false;
            }
        }
        return true;
    }

    /* rethrows a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original exception propagates unchanged.
        // T is inferred as RuntimeException at call sites, so no throws clause is needed. The
        // return type lets callers write "throw sneakyThrow(e)", which ends the path for the
        // compiler.
        throw (T) thrown;
    }

}
