// Stand-in for Mojang's RenderPipeline: names a way of drawing (nothing is drawn here).
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
