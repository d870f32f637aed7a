/*
 * Decides, mixin by mixin, whether the Mixin framework applies it, so integrations with optional
 * mods load only when the code they patch exists. Targets outside the listed package prefixes
 * always pass. For the rest, class files are looked up as class-loader resources, and for a few
 * mixins their field declarations are read with ASM, without loading the classes themselves.
 */
package com.example.ae2lightoptimizer.compat;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Guards optional integrations: a mixin targeting an optional mod is skipped
 * when its target class, or a field it relies on, is missing.
 */
public final class OptionalCompatMixinPlugin implements IMixinConfigPlugin {

    /**
     * Matched as prefixes of the target's binary name; a target that starts with none of these is
     * treated as required and never filtered.
     */
    private static final List<String> OPTIONAL_NAMESPACES = List.of(
            "com.moakiee.", "com.glodblock.", "com.lowdragmc.",
            "com.sorrowmist.", "com.fish_dan_.", "net.pedroksl.",
            "cn.dancingsnow.", "io.github.lounode.", "guideme."
    );

    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    /**
     * Returning null adds no mixins beyond the configuration's own list.
     */
    @Override public List<String> getMixins() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (OPTIONAL_NAMESPACES.stream().noneMatch(targetClassName::startsWith)) {
            return true;
        }
        // This mixin additionally needs Thunderbolt's high-capacity channel support class.
        if (mixinClassName.endsWith(".ThunderboltBorrowedCapacityMixin")
                && !present("com.moakiee.thunderbolt.core.channel.HighCapacityChannelSupport")) {
            return false;
        }
        // A missing target class or field skips only that mixin.
        if (!present(targetClassName)) {
            return false;
        }
        // Takes the simple name after the last dot; with no dot, lastIndexOf gives -1 and the
        // whole name is used.
        String mixin = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        // The listed mixins also need specific fields on the target, matched by name and
        // descriptor; any other mixin passes once its target class exists.
        return switch (mixin) {
            case "FactoryInductionTickerMixin" ->
                    hasFields(targetClassName, "host:Ljava/lang/Object;");
            case "HubSelfAssemblerRateMixin" ->
                    hasFields(targetClassName, "maxWorksInRound:I");
            case "HubExtendedAssemblerThreadMixin" ->
                    hasFields(targetClassName,
                            "host:Lappeng/blockentity/AEBaseBlockEntity;",
                            "myPattern:Lnet/minecraft/world/item/ItemStack;");
            default -> true;
        };
    }

    /**
     * Turns a binary class name into its class-file path, e.g. a.b.C becomes a/b/C.class.
     */
    private static String resource(String name) {
        return name.replace('.', '/') + ".class";
    }

    private static boolean present(String name) {
        return OptionalCompatMixinPlugin.class.getClassLoader()
                .getResource(resource(name)) != null;
    }

    private static boolean hasFields(String target, String... fields) {
        try (InputStream input = OptionalCompatMixinPlugin.class.getClassLoader()
                .getResourceAsStream(resource(target))) {
            if (input == null) return false;
            ClassNode metadata = new ClassNode();
            new ClassReader(input).accept(metadata,
                    ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            for (String field : fields) {
                if (metadata.fields.stream().noneMatch(candidate ->
                        field.equals(candidate.name + ":" + candidate.desc))) {
                    return false;
                }
            }
            return true;
        } catch (IOException | IllegalArgumentException ignored) {
            // An unreadable or malformed class file counts as lacking the fields, so the mixin is
            // skipped rather than failing the load.
            return false;
        }
    }

    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
