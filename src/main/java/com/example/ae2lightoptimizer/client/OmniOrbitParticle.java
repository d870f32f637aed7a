/*
 * Client-side particle that circles the centre of its owning block while that block is the Omni
 * connector with WIRELESS set. Each tick it re-reads the block state at its own cell. It asks
 * OmniOrbitMath for a tangent around the axis opposite the block's FACING, and scales that tangent
 * by SPEED into the velocity that the base tick then applies. It is removed when the block no
 * longer qualifies, when the tangent is zero, or when it leaves an inset box inside the cell.
 * Static counters tally creations and each kind of removal, and register binds the ORBIT particle
 * type to this class.
 */
package com.example.ae2lightoptimizer.client;

import com.example.ae2lightoptimizer.omni.OmniConnectorBlock;
import com.example.ae2lightoptimizer.omni.OmniContent;
import com.example.ae2lightoptimizer.omni.OmniOrbitMath;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SimpleAnimatedParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public final class OmniOrbitParticle extends SimpleAnimatedParticle {
    private static final double RADIUS = 0.33D;
    private static final double SPEED = 0.02D;
    /**
     * Lifetime is the circle length divided by the per-tick step: 2π×0.33 ≈ 2.073, divided by 0.02
     * ≈ 103.7, which rounds to 104 ticks.
     */
    private static final int LIFETIME = (int) Math.round((Math.PI * 2.0 * RADIUS) / SPEED);

    /**
     * BlockPos.containing floors the spawn coordinates, so a particle must be spawned inside the
     * connector's own cell to find its block.
     */
    private final BlockPos owner;
    /**
     * Public counters of particles created and of removals by cause; only this class increments
     * them.
     */
    public static volatile long created;
    public static volatile long stoppedUnformed;
    public static volatile long stoppedAtBoundary;

    public OmniOrbitParticle(
            final ClientLevel level, final double x, final double y, final double z,
            final double vx, final double vy, final double vz, final SpriteSet sprites
    ) {
        super(level, x, y, z, sprites, 0.0F);
        this.owner = BlockPos.containing(x, y, z);
        // The spawn velocity never moves the particle, because tick overwrites xd, yd and zd
        // before the base tick moves it.
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.gravity = 0.0F;
        // Zero gravity, friction 1.0 and no physics keep the velocity set in tick unchanged and
        // skip block collision.
        this.friction = 1.0F;
        this.hasPhysics = false;
        this.lifetime = LIFETIME;
        this.quadSize = 0.03F;
        this.setColor(0xFFFFFF);
        this.setFadeColor(0xFFFFFF);
        this.setSpriteFromAge(sprites);
        created++;
    }

    @Override
    public void tick() {
        final BlockState state = this.level.getBlockState(this.owner);
        // The particle stops as soon as its cell holds another block or WIRELESS turns false, and
        // this is counted as stoppedUnformed.
        if (!state.is(OmniContent.BLOCK.get()) || !state.getValue(OmniConnectorBlock.WIRELESS)) {
            stoppedUnformed++;
            this.remove();
            return;
        }

        final Direction axis = state.getValue(BlockStateProperties.FACING).getOpposite();
        final double centerX = this.owner.getX() + 0.5D;
        final double centerY = this.owner.getY() + 0.5D;
        final double centerZ = this.owner.getZ() + 0.5D;
        final var tangent = OmniOrbitMath.tangent(
                axis,
                this.x - centerX,
                this.y - centerY,
                this.z - centerZ
        );
        // A zero tangent gives no direction to move, so the particle is removed without bumping
        // any counter.
        if (tangent.x() == 0.0D && tangent.y() == 0.0D && tangent.z() == 0.0D) {
            this.remove();
            return;
        }

        // The tangent is recomputed from the current offset each tick, so the path follows the
        // circle in small straight steps. It must be set before super.tick, which moves the
        // particle by this velocity.
        this.xd = tangent.x() * SPEED;
        this.yd = tangent.y() * SPEED;
        this.zd = tangent.z() * SPEED;
        super.tick();
        final double inset = 0.02D;
        // The allowed box is 0.02 to 0.98 of the cell on every axis. An orbit of radius 0.33
        // around 0.5 spans about 0.17 to 0.83, so only drift off the circle trips this check.
        if (this.x < this.owner.getX() + inset || this.x > this.owner.getX() + 0.98D
                || this.y < this.owner.getY() + inset || this.y > this.owner.getY() + 0.98D
                || this.z < this.owner.getZ() + inset || this.z > this.owner.getZ() + 0.98D) {
            stoppedAtBoundary++;
            this.remove();
            return;
        }
        // Alpha fades over the last 15% of lifetime. With lifetime 104, fading covers 15.6 ticks;
        // at age 96 the factor is 8/15.6 ≈ 0.51, so alpha is about 0.44. Earlier ticks clamp to 1
        // and give full alpha 0.85.
        final float life = Math.min(1.0F, Math.max(0.0F, (this.lifetime - this.age) / (this.lifetime * 0.15F)));
        this.setAlpha(0.85F * life);
    }

    /**
     * Each sprite set gets a provider that ignores the particle type and random source and passes
     * the sprites to the constructor.
     */
    public static void register(final RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(OmniContent.ORBIT.get(),
                sprites -> (type, level, x, y, z, vx, vy, vz, random) ->
                        new OmniOrbitParticle(level, x, y, z, vx, vy, vz, sprites));
    }
}
