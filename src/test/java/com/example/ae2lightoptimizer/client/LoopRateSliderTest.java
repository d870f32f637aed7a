/*
 * Unit tests for LoopRateSlider with no host. The slider reports value changes to the callback it
 * was constructed with, which appends them to sent. The tests drive it with presses, drags,
 * releases and wheel notches over a 1..16 range.
 */
package com.example.ae2lightoptimizer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import appeng.client.Point;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LoopRateSliderTest {
    private final List<Integer> sent = new ArrayList<>();
    private final LoopRateSlider slider = new LoopRateSlider(sent::add);

    /** At (10, 20), 84 long: the 15-pixel handle leaves a 69-pixel track for 1..16. */
    LoopRateSliderTest() {
        slider.setPosition(new Point(10, 20));
        slider.setSize(84, 12);
        slider.setRange(1, 16);
    }

    @Test
    void valueFollowsTheMouseAlongTheSliderAndOnlyChangesAreSent() {
        // A press at the slider's left end gives 1; that is already the value, so nothing is sent.
        slider.onMouseDown(new Point(10, 26), 0);
        assertEquals(1, slider.getValue());
        slider.onMouseDrag(new Point(10 + 44, 26), 0);
        // Moving only vertically, still within the 12-pixel thickness, keeps 9 and sends nothing.
        slider.onMouseDrag(new Point(10 + 44, 30), 0);
        // The right end, 84 pixels along, reaches 16.
        slider.onMouseDrag(new Point(10 + 84, 26), 0);
        slider.onMouseDrag(new Point(10 + 200, 26), 0);
        slider.onMouseUp(new Point(10 + 200, 26), 0);
        // After release, drags no longer move the value.
        slider.onMouseDrag(new Point(10, 26), 0);

        assertEquals(List.of(9, 16), sent, "1 was already the value; the drag past the end and after release change nothing");
        assertEquals(16, slider.getValue());
        assertFalse(slider.onMouseDown(new Point(10 + 44, 20 + 13), 0), "below the slider's 12-pixel thickness");
    }

    @Test
    void wheelMovesOneStepPerNotchWithinTheRange() {
        slider.setValue(5);
        // A negative notch raises the value: 5 becomes 6, and then two positive notches lower it
        // to 5 and 4.
        slider.onMouseWheel(new Point(40, 26), -1);
        slider.onMouseWheel(new Point(40, 26), 1);
        slider.onMouseWheel(new Point(40, 26), 1);
        slider.setValue(1);
        // From the minimum 1, a positive notch would give 0, so the value stays 1 and nothing is
        // sent.
        slider.onMouseWheel(new Point(40, 26), 1);

        assertEquals(List.of(6, 5, 4), sent, "setValue and a step past the minimum send nothing");
        assertEquals(1, slider.getValue());
    }
}
