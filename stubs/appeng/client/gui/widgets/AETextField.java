// Stand-in for AE2's AETextField: an EditBox styled by the screen style.
package appeng.client.gui.widgets;

import appeng.client.gui.style.ScreenStyle;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class AETextField extends EditBox {
    public AETextField(ScreenStyle style, Font font, int x, int y, int width, int height) {
        // The style argument is ignored here; AE2's field takes its text and selection colours
        // from it.
        super(font, x, y, width, height, Component.empty());
    }
}
