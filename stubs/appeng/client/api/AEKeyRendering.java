// Stand-in for AE2's AEKeyRendering: draws a key's icon in a GUI (nothing is drawn).
package appeng.client.api;

import appeng.api.stacks.AEKey;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class AEKeyRendering {
    private AEKeyRendering() {
    }

    public static void drawInGui(Minecraft minecraft, GuiGraphicsExtractor graphics, int x, int y, AEKey what) {
    }
}
