// Stand-in for AE2's AE2Button: a plain button drawn with AE2's button sprites (nothing is drawn).
package appeng.client.gui.widgets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class AE2Button extends Button {
    protected static final WidgetSprites SPRITES = new WidgetSprites(Identifier.parse("ae2:button"),
            Identifier.parse("ae2:button_disabled"), Identifier.parse("ae2:button_highlighted"), Identifier.parse("ae2:button_disabled"));

    public AE2Button(Component message, OnPress onPress) {
        super(0, 0, 16, 16, message, onPress);
    }
}
