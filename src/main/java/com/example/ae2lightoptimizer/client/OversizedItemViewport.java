/*
 * Static checks on an item preview's bounds scaled by the GUI scale. hasValidPixelSize accepts
 * only a positive scale and a width and height whose scaled pixel counts fall between 1 and
 * Integer.MAX_VALUE. reportRejectedOnce logs the first rejected bounds at debug level and ignores
 * later calls, keeping a flag and a lazily fetched logger.
 */
package com.example.ae2lightoptimizer.client;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/** Guards item previews against viewport sizes that Minecraft cannot allocate. */
public final class OversizedItemViewport {
    private static boolean reportedInvalidSize;
    private static Logger reporter;

    private OversizedItemViewport() {
    }

    public static boolean hasValidPixelSize(
            final int minX, final int minY, final int maxX, final int maxY, final int guiScale
    ) {
        return guiScale > 0
                && isPositivePixelExtent(minX, maxX, guiScale)
                && isPositivePixelExtent(minY, maxY, guiScale);
    }

    private static boolean isPositivePixelExtent(
            final int start, final int end, final int guiScale
    ) {
        // Widening to long before multiplying stops int overflow. A span of 100000 at scale 30000
        // gives 3,000,000,000, which is rejected instead of wrapping negative; an end below start
        // gives a negative count and is also rejected.
        final long pixels = ((long) end - start) * guiScale;
        return pixels > 0L && pixels <= Integer.MAX_VALUE;
    }

    public static void reportRejectedOnce(
            final int minX, final int minY, final int maxX, final int maxY, final int guiScale
    ) {
        // The flag is never cleared, so only the first rejection in the process is ever logged.
        if (reportedInvalidSize) {
            return;
        }
        reportedInvalidSize = true;
        final Logger resolvedReporter = reporter != null
                ? reporter
                : LogUtils.getLogger();
        reporter = resolvedReporter;
        resolvedReporter.debug(
                "Skipping an item preview with a non-positive texture size; bounds=({}, {})-({}, {}), guiScale={}",
                minX,
                minY,
                maxX,
                maxY,
                guiScale
        );
    }
}
