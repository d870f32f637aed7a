/*
 * Mixin accessor: casting a WidgetContainer to this interface returns its private widget and
 * composite widget maps, keyed by id. The field objects themselves are returned, so writing to
 * them changes the container.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.client.gui.ICompositeWidget;
import appeng.client.gui.WidgetContainer;

import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads a screen's widget maps, so that a screen can see whether its style already placed a widget under an id.
 */
@Mixin(value = WidgetContainer.class, remap = false)
public interface WidgetContainerAccessor {
    @Accessor("widgets")
    Map<String, AbstractWidget> ae2lightoptimizer$getWidgets();

    @Accessor("compositeWidgets")
    Map<String, ICompositeWidget> ae2lightoptimizer$getCompositeWidgets();
}
