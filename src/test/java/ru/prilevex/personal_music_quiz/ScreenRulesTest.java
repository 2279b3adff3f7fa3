/*
 * Checks the rules under the quiz and settings screens: Noty's beats, countdown and drawn score,
 * the ranges and stored sliders of ValuePicker, and the result comment and record over several
 * rounds. drawn captures Noty's text through a Canvas subclass. The other tests rely on Harness
 * for saved lists, starting and playing rounds.
 */
package ru.prilevex.personal_music_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules under the quiz screen and the settings: the staff's notes and points, the value rows, the result. */
public class ScreenRulesTest extends Harness {

    /** The texts the staff draws: the score first. */
    static List<String> drawn(Noty noty) {
        List<String> texts = new ArrayList<>();
        // Overriding drawText collects each string Noty draws, in order, without rendering
        // anything.
        noty.draw(new Canvas() {
            @Override public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test public void theCountdownSetsTheNoteAndAnAnswerAddsOrTakesItsSeconds() throws Exception {
        savedLists();
        start();
        Noty noty = new Noty(main);
        // Two beats. A right answer at the start stores 9 and the score shows 59. After 30
        // countdown ticks a beat is worth 5, and a wrong answer stores -5, leaving 29 with one
        // right sign and one wrong sign, and the staff full.
        noty.setBeatCount(2);
        noty.addBeat(true);
        assertEquals(9, noty.beats[0]);
        settle();
        assertEquals("59", drawn(noty).get(0));
        for (int tick = 0; tick < 30; tick++) noty.updateCountdown();
        assertEquals(5, noty.beats[1]);
        noty.addBeat(false);
        assertEquals(-5, noty.beats[1]);
        settle();
        assertEquals("29", drawn(noty).get(0));
        assertEquals(new Point(1, 1), noty.countSigns());
        assertTrue(noty.isFull());
    }

    @Test public void valueRowsTakeRangeAndDefaultFromResourcesAndStoreTheSlider() throws Exception {
        prefs().edit().putInt("vop", 7).commit();
        start();
        // "var" has range 3 to 5 and default 4, while the stored "vop" of 7 overrides its default.
        ValuePicker options = new ValuePicker("var", main), questions = new ValuePicker("vop", main);
        assertEquals(3, options.getMin());
        assertEquals(5, options.getMax());
        assertEquals(4, options.getFirstValue());
        assertEquals(7, questions.getFirstValue());
        questions.findViewById(R.id.znach).performClick();
        settle();
        RangeBar bar = (RangeBar) dialog().getCustomView();
        // The slider index is the value minus the minimum, so 12 - min selects 12.
        bar.setRightIndex(12 - questions.getMin());
        assertEquals(main.getString(R.string.vop) + " 12", dialogText(R.id.qSoob));
        press(dialog(), 0);
        assertEquals(12, prefs().getInt("vop", 0));
        assertEquals("12 \u25BC", ((android.widget.TextView) questions.findViewById(R.id.znach)).getText().toString());
        // A barTicks of 7 starts the right index at 7.
        assertEquals(7, new RangeBar(main, Robolectric.buildAttributeSet().addAttribute(R.attr.barTicks, "7").build()).getRightIndex());
        assertEquals("", new TextButton(main).getText().toString());
    }

    @Test public void theResultNamesTheBandAndKeepsTheRecordOnlyWhenBeaten() throws Exception {
        Map<String, String> artistOf = savedLists();
        start();
        // Rounds with 2, 0, 3, 4 and 5 right of five give 40, 0, 60, 80 and 100 percent. "rek3"
        // changes only when beaten, so after the 0 round it stays at 40.
        int[] right = {2, 0, 3, 4, 5};
        int[] comment = {R.string.res2, R.string.res1, R.string.res3, R.string.res4, R.string.res5};
        float[] record = {40, 40, 60, 80, 100};
        for (int round = 0; round < right.length; round++) {
            assertTrue(playRound(artistOf, right[round]).endsWith("\n\n" + main.getString(comment[round])));
            assertEquals(record[round], prefs().getFloat("rek3", 0), 0);
            press(dialog(), 1);
        }
        View start = screen().findViewById(R.id.start);
        assertTrue(start.isEnabled());
    }
}
