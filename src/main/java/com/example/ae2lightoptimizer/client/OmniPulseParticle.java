/*
 * Client-side particle that drifts in a straight line at its spawn velocity inside its owning
 * block for 48 ticks, while that block is the Omni connector with ONLINE set. Each tick it checks
 * the block state first. It then moves through the base tick, is removed if it leaves a box inset
 * 0.06 from each cell face, and fades over the last 30% of its life. Static counters record
 * creations and removals, and register binds the PULSE particle type.
 */
package com.example.ae2lightoptimizer.client;

import com.example.ae2lightoptimizer.omni.OmniConnectorBlock;
import com.example.ae2lightoptimizer.omni.OmniContent;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SimpleAnimatedParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public final class OmniPulseParticle extends SimpleAnimatedParticle {
    private final BlockPos owner;
    public static volatile long created;
    public static volatile long stoppedOffline;
    public static volatile long stoppedAtBoundary;

    public OmniPulseParticle(
            final ClientLevel level, final double x, final double y, final double z,
            final double vx, final double vy, final double vz, final SpriteSet sprites
    ) {
        super(level, x, y, z, sprites, 0.0F);
        // The owner is the cell containing the spawn point, so spawns must fall inside the
        // connector's cell.
        this.owner = BlockPos.containing(x, y, z);
        // With gravity 0 and friction 1.0 this velocity stays constant, giving straight-line
        // motion.
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.gravity = 0.0F;
        this.friction = 1.0F;
        this.hasPhysics = false;
        this.lifetime = 48;
        this.quadSize = 0.035F;
        this.setColor(0xFFFFFF);
        this.setFadeColor(0xFFFFFF);
        this.setSpriteFromAge(sprites);
        created++;
    }

    @Override
    public void tick() {
        final BlockState state = this.level.getBlockState(this.owner);
        // The particle is removed and counted as stoppedOffline once its cell holds another block
        // or ONLINE is false.
        if (!state.is(OmniContent.BLOCK.get()) || !state.getValue(OmniConnectorBlock.ONLINE)) {
            stoppedOffline++;
            this.remove();
            return;
        }
        super.tick();
        final double inset = 0.06D;
        // The box runs from 0.06 to 0.94 of the cell. A pulse moving 0.02 per tick from the centre
        // reaches the 0.94 face after 22 ticks, before its 48-tick lifetime ends.
        if (this.x < this.owner.getX() + inset || this.x > this.owner.getX() + 0.94D
                || this.y < this.owner.getY() + inset || this.y > this.owner.getY() + 0.94D
                || this.z < this.owner.getZ() + inset || this.z > this.owner.getZ() + 0.94D) {
            stoppedAtBoundary++;
            this.remove();
        }
        // Fading covers 48×0.3 = 14.4 ticks. At age 40 the factor is 8/14.4 ≈ 0.56, so alpha is
        // about 0.39; before age 34 it clamps to 1, giving alpha 0.7.
        final float life = Math.min(1.0F, Math.max(0.0F, (this.lifetime - this.age) / (this.lifetime * 0.3F)));
        this.setAlpha(0.7F * life);
    }

    public static void register(final RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(OmniContent.PULSE.get(),
                sprites -> (type, level, x, y, z, vx, vy, vz, random) ->
                        new OmniPulseParticle(level, x, y, z, vx, vy, vz, sprites));
    }
}
