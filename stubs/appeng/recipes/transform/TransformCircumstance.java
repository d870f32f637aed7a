// Stand-in for AE2's TransformCircumstance: what starts a transform, an explosion or items dropped into a fluid tag.
package appeng.recipes.transform;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public final class TransformCircumstance {
    public static final TransformCircumstance EXPLOSION = new TransformCircumstance(null);
    private final TagKey<Fluid> fluid;

    private TransformCircumstance(TagKey<Fluid> fluid) {
        this.fluid = fluid;
    }

    public static TransformCircumstance fluid(TagKey<Fluid> tag) {
        return new TransformCircumstance(tag);
    }

    public boolean isExplosion() {
        return this == EXPLOSION;
    }

    public boolean isFluid() {
        return fluid != null;
    }

    public boolean isFluid(FluidState state) {
        return fluid != null && state.is(fluid);
    }
}
