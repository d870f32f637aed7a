/*
 * Checks that the mixin config and the mod descriptor agree with the compiled mixin classes, and
 * exercises the decisions of OptionalCompatMixinPlugin. compiledMixins walks the compiled mixin
 * package with ASM and maps each class's dotted name, relative to the package, to the targets of
 * its @Mixin annotation. The first test compares that map against the config's "mixins" and
 * "client" lists. The other tests call shouldApplyMixin directly with a target name and a mixin
 * name. They cover targets that always apply, targets gated on whether a class is present, and
 * targets gated on a field with an exact descriptor.
 */
package com.example.ae2lightoptimizer.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

class MixinConfigTest {
    private static final String PACKAGE = "com.example.ae2lightoptimizer.mixin";
    /**
     * Descriptor form of the annotation type, as ASM stores it in AnnotationNode.desc, so it is
     * compared by exact string.
     */
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    /**
     * JUnit creates a new test instance for each test method by default, so each test gets its own
     * plugin.
     */
    private final OptionalCompatMixinPlugin plugin = new OptionalCompatMixinPlugin();

    private static ClassNode read(InputStream in) throws IOException {
        ClassNode node = new ClassNode();
        // SKIP_CODE leaves method bodies out, because only class-level annotations are read here.
        new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        return node;
    }

    /** The targets of a class's @Mixin annotation, or null when it carries none. */
    private static List<String> targets(ClassNode node) {
        // ASM leaves each annotation list null when the class has none of that visibility, and
        // @Mixin may sit in either list, so both are merged before searching.
        List<AnnotationNode> annotations = new ArrayList<>();
        if (node.visibleAnnotations != null) annotations.addAll(node.visibleAnnotations);
        if (node.invisibleAnnotations != null) annotations.addAll(node.invisibleAnnotations);
        for (AnnotationNode annotation : annotations) {
            if (!annotation.desc.equals(MIXIN)) continue;
            List<String> targets = new ArrayList<>();
            // AnnotationNode.values alternates names and values, so i steps by two and i + 1 holds
            // the value for the name at i. For example, [value, [Type], targets, [String]] is read
            // as two pairs.
            for (int i = 0; i < annotation.values.size(); i += 2) {
                Object value = annotation.values.get(i + 1);
                // "value" holds class literals as ASM Type objects, which getClassName turns into
                // dotted names, so Lfoo/Bar; becomes foo.Bar. "targets" already holds strings.
                // Both go into one list, so a mixin that uses both forms reports all of its
                // targets.
                if (annotation.values.get(i).equals("value")) ((List<?>) value).forEach(t -> targets.add(((Type) t).getClassName()));
                if (annotation.values.get(i).equals("targets")) ((List<?>) value).forEach(t -> targets.add((String) t));
            }
            // Only the first @Mixin found is used. A @Mixin with neither key yields an empty list,
            // which the caller treats differently from null.
            return targets;
        }
        return null;
    }

    /** Every compiled class of the mixin package carrying @Mixin, by its name relative to the package. */
    private static Map<String, List<String>> compiledMixins() throws Exception {
        // The package resource is turned into a Path and walked as a directory tree of compiled
        // class files.
        Path root = Path.of(MixinConfigTest.class.getClassLoader().getResource(PACKAGE.replace('.', '/')).toURI());
        Map<String, List<String>> mixins = new TreeMap<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                try (InputStream in = Files.newInputStream(file)) {
                    List<String> targets = targets(read(in));
                    // A relative path such as compat/ThunderboltSupplyMixin.class becomes
                    // compat.ThunderboltSupplyMixin.class, using the platform separator. The
                    // suffix is cut on the next line, giving the form the config lists names in,
                    // relative to its package.
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    // Classes without @Mixin return null and are skipped. Set equality below
                    // ignores ordering, so the TreeMap only keeps keys sorted for readability.
                    if (targets != null) mixins.put(name.substring(0, name.length() - ".class".length()), targets);
                }
            }
        }
        return mixins;
    }

    private static JsonObject config() throws IOException {
        // The config is read from the class loader root and decoded as UTF-8.
        try (InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream("ae2lpt.mixins.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static List<String> list(JsonObject config, String key) {
        // Gson returns null for a missing array key, so a config without the key fails here with
        // an exception rather than yielding an empty list.
        return config.getAsJsonArray(key).asList().stream().map(e -> e.getAsString()).toList();
    }

    @Test
    void theConfigListsEveryCompiledMixinOnceWithClientTargetsInTheClientList() throws Exception {
        String mods = new String(MixinConfigTest.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8);
        // This is a plain substring check, so the spacing around "=" must match exactly.
        assertTrue(mods.contains("config = \"ae2lpt.mixins.json\""));
        JsonObject config = config();
        assertEquals(PACKAGE, config.get("package").getAsString());
        assertEquals(OptionalCompatMixinPlugin.class.getName(), config.get("plugin").getAsString());

        List<String> common = list(config, "mixins");
        List<String> client = list(config, "client");
        Map<String, List<String>> compiled = compiledMixins();
        List<String> listed = new ArrayList<>(common);
        listed.addAll(client);
        // A TreeSet collapses duplicates, whether inside one list or across both. A name listed
        // under both keys would give sizes 3 versus 2.
        assertEquals(listed.size(), new TreeSet<>(listed).size(), "a name is listed twice");
        // Every listed name is a compiled @Mixin class and every compiled one is listed.
        assertEquals(compiled.keySet(), new TreeSet<>(listed));
        // compiled.get(name) is non-null here only because the set equality above has already
        // passed. "Client code" means any target containing ".client.", for example
        // net.minecraft.client.Minecraft.
        for (String name : common) {
            assertTrue(compiled.get(name).stream().noneMatch(t -> t.contains(".client.")), name + " targets client code");
        }
        for (String name : client) {
            // allMatch is true on an empty list, so a client-listed mixin with no targets passes
            // this check.
            assertTrue(compiled.get(name).stream().allMatch(t -> t.contains(".client.")), name + " targets common code");
        }
    }

    @Test
    void aeAndMinecraftTargetsAlwaysApplyEvenWhereTheClassIsUnknown() {
        // These target classes need not exist, because these namespaces are approved without
        // loading anything.
        assertTrue(plugin.shouldApplyMixin("appeng.me.GridNode", PACKAGE + ".OmniNodeEnergyMixin"));
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.item.crafting.RecipeMap", PACKAGE + ".LegacyRecipeLookupMixin"));
        // Not gated at all: a field-checked mixin name on a non-optional target is not read.
        assertTrue(plugin.shouldApplyMixin("appeng.NotThere", PACKAGE + ".HubSelfAssemblerRateMixin"));
    }

    @Test
    void anOptionalModMixinAppliesOnlyWhenItsTargetClassIsPresent() {
        // These approvals depend on the named classes being loadable. The Absent names under the
        // same namespace check that a missing class turns the mixin off.
        assertTrue(plugin.shouldApplyMixin("com.moakiee.thunderbolt.core.channel.HighCapacityChannelSupport", PACKAGE + ".compat.ThunderboltSupplyMixin"));
        assertTrue(plugin.shouldApplyMixin("com.moakiee.thunderbolt.core.channel.BorrowedCapacityCalculator", PACKAGE + ".compat.ThunderboltBorrowedCapacityMixin"));
        assertFalse(plugin.shouldApplyMixin("com.moakiee.thunderbolt.core.channel.Absent", PACKAGE + ".compat.ThunderboltSupplyMixin"));
        // A mixin outside the compat subpackage is gated the same way by its target's namespace.
        assertFalse(plugin.shouldApplyMixin("net.pedroksl.advanced_ae.Absent", PACKAGE + ".HubAdvancedQuantumClusterMixin"));
        // A namespace prefix counts only as a whole package name.
        assertTrue(plugin.shouldApplyMixin("com.moakieeX.Absent", PACKAGE + ".compat.ThunderboltSupplyMixin"));
    }

    @Test
    void namedFieldsAreReadFromTheTargetClassFileByExactDescriptor() {
        // This fixture class has to declare fields whose names and descriptors match what each
        // mixin name is checked for. A field with the right name but a different type counts as
        // missing.
        String fields = "guideme.fixture.AssemblerFields";
        assertTrue(plugin.shouldApplyMixin(fields, PACKAGE + ".HubExtendedAssemblerThreadMixin"));
        assertTrue(plugin.shouldApplyMixin(fields, PACKAGE + ".HubSelfAssemblerRateMixin"));
        // host is declared, but as an AEBaseBlockEntity where this mixin needs an Object.
        assertFalse(plugin.shouldApplyMixin(fields, PACKAGE + ".FactoryInductionTickerMixin"));
        // A present stand-in without the field.
        assertFalse(plugin.shouldApplyMixin("com.moakiee.thunderbolt.core.channel.HighCapacityChannelSupport", PACKAGE + ".HubSelfAssemblerRateMixin"));
    }
}
