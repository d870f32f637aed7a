/*
 * Reads controller channel data by reflection and falls back to sentinel values when a lookup
 * fails. A per-class cache finds a static config method and a per-mode wireless capacity method
 * once. units gives a controller's base channel count, or -1 when unknown. edgeLimit caps a
 * non-world link between a wireless controller and a wireless receiver, returning -1 when no cap
 * applies and 0 when the capacity can't be read.
 */
package com.example.ae2lightoptimizer.hub.network;

import appeng.api.networking.IGridConnection;
import appeng.api.networking.pathing.ChannelMode;
import appeng.blockentity.networking.ControllerBlockEntity;

import java.lang.reflect.Method;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Reflective adapters for AE2 and AE2LT controllers. */
public final class HubControllerAdapters {
    private HubControllerAdapters() {
    }

    private static final class Api { Method config, wireless; }
    /**
     * One Api is cached per controller class; a field stays null when its lookup fails, and
     * callers treat null as unavailable.
     */
    private static final ClassValue<Api> API = new ClassValue<>() {
        protected Api computeValue(Class<?> type) {
            final Api api = new Api();
            // The config class is loaded without initializing it, through the controller class's
            // own loader.
            try { api.config = Class.forName("com.moakiee.ae2lt.config.AE2LTCommonConfig", false, type.getClassLoader()).getMethod("overloadedControllerChannelsPerController"); } catch (ReflectiveOperationException | LinkageError ignored) {}
            // Each name is tried in order; the first one found is used.
            for (final String name : new String[] { "getConnectionChannelCapacity", "getWirelessChannelCap" }) {
                try { api.wireless = type.getMethod(name, ChannelMode.class); break; } catch (ReflectiveOperationException | LinkageError ignored) {}
            }
            return api; }
    };

    /**
     * Owners that are not block entities get an id that matches none of the cases below.
     */
    private static String id(final Object owner) { return owner instanceof BlockEntity be ? BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock()).toString() : ""; }

    static long units(final BlockEntity owner) { return owner instanceof ControllerBlockEntity ? switch (id(owner)) {
        case "ae2:controller" -> 192L;
        case "ae2lt:overloaded_controller", "ae2lt:wireless_overloaded_controller", "ae2lt:advanced_wireless_overloaded_controller" -> {
            // A negative config value is clamped to 0, while a missing method or a non-Number
            // result yields -1.
            try { final var m = API.get(owner.getClass()).config; yield m == null ? -1L : (m.invoke(null) instanceof Number n ? Math.max(0, n.intValue()) : -1L); }
            catch (ReflectiveOperationException | LinkageError unavailable) { yield -1L; }
        } default -> -1L; } : -1L; }

    static boolean wireless(final Object owner) { return owner instanceof ControllerBlockEntity && switch (id(owner)) { case "ae2lt:wireless_overloaded_controller", "ae2lt:advanced_wireless_overloaded_controller" -> true; default -> false; }; }

    public static int edgeLimit(final IGridConnection connection, final ChannelMode mode) {
        // In-world connections and infinite mode get no cap, shown as -1.
        if (connection.isInWorld() || mode == ChannelMode.INFINITE) return -1;
        final Object a = connection.a().getOwner(), b = connection.b().getOwner();
        // The wireless controller may sit at either end, and end a is checked first.
        final Object wireless = wireless(a) ? a : wireless(b) ? b : null;
        final Object other = wireless == null ? null : (wireless == a ? b : a);
        if (other == null || !id(other).equals("ae2lt:wireless_receiver")) return -1;
        try { final var m = API.get(wireless.getClass()).wireless; return m == null ? 0 : (m.invoke(wireless, mode) instanceof Number n ? Math.max(0, n.intValue()) : 0); }
        catch (ReflectiveOperationException | LinkageError unavailable) { return 0; }
    }
}
