// Stand-in for Minecraft's SimpleAnimatedParticle: a sprite particle with a colour; nothing is drawn.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;

public class SimpleAnimatedParticle extends Particle {
    protected final SpriteSet sprites;
    protected float quadSize;
    protected Identifier sprite;
    private int color;
    private int fadeColor;

    protected SimpleAnimatedParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites, float gravity) {
        super(level, x, y, z);
        this.sprites = sprites;
        // Keeps friction 0.98 and never fades colour, unlike the game's, with 0.91 friction and a
        // late fade.
        this.gravity = gravity;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFadeColor(int color) {
        this.fadeColor = color;
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        sprite = sprites.get(age, lifetime);
    }
}
