/*
 * Tests the pixel-size guard in OversizedItemViewport and its one-time debug report. The first
 * test calls the same check the mixin makes. It covers a zero or negative GUI scale, empty or
 * inverted extents, and extents too large for an int. The second test swaps the helper's private
 * static logger for a Proxy that records debug calls. It then reports two refusals and expects one
 * logged line.
 */
package com.example.ae2lightoptimizer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.gui.pip.OversizedItemRenderState;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

class OversizedItemViewportTest {
    /** The check OversizedItemViewportMixin makes at the head of PictureInPictureRenderer.prepare (not woven here). */
    private static boolean prepared(OversizedItemRenderState item, int guiScale) {
        // Passes the render state's corners and the GUI scale.
        return OversizedItemViewport.hasValidPixelSize(item.x0(), item.y0(), item.x1(), item.y1(), guiScale);
    }

    @Test
    void previewsWithoutAPositiveIntPixelSizeAreRefused() {
        // Worked: (26 − 10) × 2 = 32 pixels on each side, so the preview is accepted.
        assertTrue(prepared(new OversizedItemRenderState(10, 10, 26, 26), 2));
        assertFalse(prepared(new OversizedItemRenderState(10, 10, 26, 26), 0));
        assertFalse(prepared(new OversizedItemRenderState(10, 10, 26, 26), -3));
        // x0 equals x1, so the width is zero.
        assertFalse(prepared(new OversizedItemRenderState(10, 10, 10, 26), 2));
        // y1 is below y0, so the height is negative.
        assertFalse(prepared(new OversizedItemRenderState(10, 26, 26, 10), 2));
        // Extents past Integer.MAX_VALUE pixels, also where the int subtraction itself would wrap.
        assertTrue(prepared(new OversizedItemRenderState(0, 0, Integer.MAX_VALUE, 1), 1));
        assertFalse(prepared(new OversizedItemRenderState(0, 0, Integer.MAX_VALUE, 1), 2));
        // 2,000,000,000 − (−2,000,000,000) = 4,000,000,000, which is more than Integer.MAX_VALUE
        // (2,147,483,647).
        assertFalse(prepared(new OversizedItemRenderState(-2_000_000_000, 0, 2_000_000_000, 1), 1));
    }

    @Test
    void onlyTheFirstRefusalIsLogged() throws Exception {
        List<Object[]> lines = new ArrayList<>();
        // Records the arguments of every debug call. Boolean methods answer TRUE so level checks
        // pass, and other methods return null.
        Logger recorder = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] {Logger.class}, (proxy, method, args) -> {
            if (method.getName().equals("debug")) lines.add(args);
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        });
        // The helper's logger is looked up on first use; here it is set beforehand to read what it writes.
        Field reporter = OversizedItemViewport.class.getDeclaredField("reporter");
        reporter.setAccessible(true);
        // The field is static, so the target object is null.
        reporter.set(null, recorder);

        OversizedItemViewport.reportRejectedOnce(1, 2, 1, 9, 2);
        // A second refusal with different values must not add a line.
        OversizedItemViewport.reportRejectedOnce(3, 4, 3, 8, 0);
        assertEquals(1, lines.size());
        // Index 1 of the recorded arguments holds the varargs array of the five reported values.
        assertEquals(List.of(1, 2, 1, 9, 2), List.of((Object[]) lines.get(0)[1]));
    }
}
