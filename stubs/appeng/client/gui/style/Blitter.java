// Stand-in for AE2's Blitter: a texture region and where it goes; blit draws nothing.
package appeng.client.gui.style;

import appeng.util.Icon;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class Blitter {
    private final Identifier texture;
    private final Icon icon;
    private int srcX, srcY, srcWidth, srcHeight;
    private int destX, destY, destWidth, destHeight;

    private Blitter(Identifier texture, Icon icon) {
        this.texture = texture;
        this.icon = icon;
    }

    public static Blitter texture(Identifier texture) {
        return new Blitter(texture, null);
    }

    public static Blitter icon(Icon icon) {
        return new Blitter(null, icon);
    }

    public Blitter copy() {
        return new Blitter(texture, icon).src(srcX, srcY, srcWidth, srcHeight).dest(destX, destY, destWidth, destHeight);
    }

    public Blitter src(int x, int y, int width, int height) {
        srcX = x;
        srcY = y;
        srcWidth = width;
        srcHeight = height;
        return this;
    }

    /** Keeps the source size. */
    public Blitter dest(int x, int y) {
        return dest(x, y, srcWidth, srcHeight);
    }

    public Blitter dest(int x, int y, int width, int height) {
        destX = x;
        destY = y;
        destWidth = width;
        destHeight = height;
        return this;
    }

    public void blit(GuiGraphicsExtractor graphics) {
    }
}
