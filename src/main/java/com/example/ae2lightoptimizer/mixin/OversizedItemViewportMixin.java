/*
 * Skips preparing a picture-in-picture GUI render when it is an oversized item preview whose
 * corners and GUI scale fail OversizedItemViewport.hasValidPixelSize.
 */
package com.example.ae2lightoptimizer.mixin;

import com.example.ae2lightoptimizer.client.OversizedItemViewport;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.OversizedItemRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PictureInPictureRenderer.class)
public abstract class OversizedItemViewportMixin {
	@Inject(method = "prepare", at = @At("HEAD"), cancellable = true)
	private void ae2lf$skipEmptyItemPreview(PictureInPictureRenderState renderState, GuiRenderState guiRenderState, int guiScale, CallbackInfo ci) {
		if (renderState instanceof OversizedItemRenderState item
				&& !OversizedItemViewport.hasValidPixelSize(item.x0(), item.y0(), item.x1(), item.y1(), guiScale)) {
			// The rejection is handed to reportRejectedOnce with the same corners and scale, and
			// then prepare is cancelled at its head so none of the native preparation runs.
			OversizedItemViewport.reportRejectedOnce(item.x0(), item.y0(), item.x1(), item.y1(), guiScale);
			ci.cancel();
		}
	}
}
