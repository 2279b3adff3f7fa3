package ru.prilevex.personal_music_quiz;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.CharacterCodingException;
import java.util.Arrays;
import java.util.Collections;

/** How the scan reads names: Id3Reader, TextEncoding and StringMatcher. */
public class TagsTest extends Harness {
    private static final byte[] NONE = new byte[0];

    @Before public void locale() {
        Main.resources = RuntimeEnvironment.getApplication().getResources();
    }

    Id3Reader reader(String name, byte[] head, byte[] tail) throws Exception {
        return new Id3Reader(mp3(tmp.getRoot(), name, head, tail, 60000));
    }

    static byte[] frame3(String id, String text) throws Exception {
        byte[] body = bytes(text, "ISO-8859-1");
        return join(bytes(id, "ISO-8859-1"), new byte[]{0, 0, (byte) (body.length + 1), 0}, body);
    }

    static byte[] b(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Test public void id3v1AndItsExtendedFormNameArtistAndTitle() throws Exception {
        Id3Reader v1 = reader("v1.mp3", NONE, id3v1("Song", "Singer", "ISO-8859-1"));
        assertEquals("Singer", v1.getArtist());
        assertEquals("Song", v1.getTitle());
        String artist = "An artist whose name is longer than thirty letters";
        byte[] extended = new byte[355];
        System.arraycopy(bytes("TAG+", "ISO-8859-1"), 0, extended, 0, 4);
        System.arraycopy(id3v1("Short", "Plain", "ISO-8859-1"), 0, extended, 227, 128);
        System.arraycopy(bytes("Long song", "ISO-8859-1"), 0, extended, 4, 9);
        System.arraycopy(bytes(artist, "ISO-8859-1"), 0, extended, 64, artist.length());
        Id3Reader plus = reader("plus.mp3", NONE, extended);
        assertEquals(artist, plus.getArtist());
        assertEquals("Long song", plus.getTitle());
    }

    @Config(qualifiers = "ru")
    @Test public void aRussianLocaleReadsPlainTagsAsCp1251() throws Exception {
        assertEquals("Кино", reader("ru.mp3", NONE, id3v1("Группа", "Кино", "CP1251")).getArtist());
    }

    @Test public void id3v2TagsOfEachVersionAndTextEncoding() throws Exception {
        Id3Reader v22 = reader("v22.mp3", tag(2, join(frame3("TT2", "Two two"), frame3("TP1", "Old tagger"))), NONE);
        assertEquals("Old tagger", v22.getArtist());
        assertEquals("Two two", v22.getTitle());
        assertEquals("Кино", reader("v23bom.mp3", tag(3, frame4("TPE1", 1, join(b(0xFF, 0xFE), bytes("Кино", "UTF-16LE")))), NONE).getArtist());
        assertEquals("Кино", reader("v23plain.mp3", tag(3, frame4("TPE1", 0, bytes("Кино", "CP1251"))), NONE).getArtist());
        assertEquals("Café", reader("v24latin.mp3", tag(4, frame4("TPE1", 0, bytes("Café", "ISO-8859-1"))), NONE).getArtist());
        assertEquals("Café", reader("v24le.mp3", tag(4, frame4("TPE1", 1, join(b(0xFF, 0xFE), bytes("Café", "UTF-16LE")))), NONE).getArtist());
        assertEquals("Café", reader("v24be.mp3", tag(4, frame4("TPE1", 1, join(b(0xFE, 0xFF), bytes("Café", "UTF-16BE")))), NONE).getArtist());
        assertEquals("Café", reader("v24u16.mp3", tag(4, frame4("TPE1", 2, bytes("Café", "UTF-16BE"))), NONE).getArtist());
        Id3Reader utf8 = reader("v24u8.mp3", tag(4, join(frame4("TIT2", 3, bytes("Été", "UTF-8")), frame4("TPE1", 3, bytes("Café", "UTF-8")))), NONE);
        assertEquals("Café", utf8.getArtist());
        assertEquals("Été", utf8.getTitle());
    }

    @Test public void longTagsAndFramesKeepTheirWholeText() throws Exception {
        String name = String.join("", Collections.nCopies(26, "Long name ")) + "X";
        byte[] text = bytes(name, "ISO-8859-1");
        assertEquals(name, reader("v22long.mp3", tag(2, join(bytes("TP1", "ISO-8859-1"), b(0, 1, 6, 0), text)), NONE).getArtist());
        assertEquals(name, reader("v24long.mp3", tag(4, join(bytes("TPE1", "ISO-8859-1"), b(0, 0, 2, 6, 0, 0, 0), text)), NONE).getArtist());
        byte[] artist = join(bytes("TPE1", "ISO-8859-1"), b(0, 0, 0, 200, 0, 0, 0), Arrays.copyOf(text, 199));
        Id3Reader v23 = reader("v23long.mp3", tag(3, join(frame4("TIT2", 0, Arrays.copyOf(text, 39)), artist)), NONE);
        assertEquals(name.substring(0, 199), v23.getArtist());
    }

    @Test public void withoutAUsableTagTheFileNameNamesArtistAndTitle() throws Exception {
        Id3Reader named = reader("Artist - Title.mp3", NONE, NONE);
        assertEquals("Artist", named.getArtist());
        assertEquals("Title.mp3", named.getTitle());
        Id3Reader blank = reader("Blank - Name.mp3", id3v23("   ", "Song"), NONE);
        assertEquals("Blank", blank.getArtist());
        assertEquals("Song", blank.getTitle());
        Id3Reader plain = reader("plain.mp3", NONE, NONE);
        assertEquals("plain.mp3", plain.getArtist());
        assertEquals("plain.mp3", plain.getTitle());
    }

    @Test public void textEncodingFollowsTheByteOrderMarkElseCp1251AndTrims() throws Exception {
        TextEncoding text = TextEncoding.INSTANCE;
        assertEquals("Ab", text.decode(join(b(0, 0, 0xFE, 0xFF), bytes("Ab", "UTF-32BE"))));
        assertEquals("Ab", text.decode(join(b(0xFF, 0xFE, 0, 0), bytes("Ab", "UTF-32LE"))));
        assertEquals("Ab", text.decode(join(b(0xFF, 0xFE), bytes("Ab", "UTF-16LE"))));
        assertEquals("Ab", text.decode(join(b(0xFE, 0xFF), bytes("Ab", "UTF-16BE"))));
        assertEquals("Café", text.decode(join(b(0xEF, 0xBB, 0xBF), bytes("Café", "UTF-8"))));
        assertEquals("Кино", text.decode(bytes(" \tКино\n\u0000", "CP1251")));
        assertEquals("яю", text.decode(b(0xFF, 0xFE)));
        assertEquals("", text.decode(bytes(" \n ", "CP1251")));
        assertEquals("", text.decode(null));
    }

    @Test(expected = CharacterCodingException.class)
    public void malformedTextIsRefused() throws Exception {
        TextEncoding.INSTANCE.decode(b(0xEF, 0xBB, 0xBF, 0xC3, 0x28));
    }

    @Test public void similarNamesAreGraded() {
        assertEquals(0, StringMatcher.matchScore("The Beatles", "beatles_the"));
        assertEquals(1, StringMatcher.matchScore("Beatles", "The Beatles"));
        assertEquals(2, StringMatcher.matchScore("The Beatles", "Beetles"));
        assertEquals(-1, StringMatcher.matchScore("The Beatles", "Rolling Stones"));
        assertEquals(-1, StringMatcher.matchScore("Abba", "Abba Gold"));
    }
}
