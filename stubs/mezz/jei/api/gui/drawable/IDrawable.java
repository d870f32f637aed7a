// Stand-in for JEI's IDrawable: something JEI draws at a position.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface IDrawable {
    void draw(GuiGraphicsExtractor graphics, int xOffset, int yOffset);
}
