/*
 * Boots NeoForge in-process for the example and the tests, then hands out servers that share that
 * one boot. start merges the default and optional mod ids, and boot runs only on the first call.
 * boot makes the mod bus, constructs each listed mod on it, then posts the registry, capability,
 * payload, setup and client events. Each later host gets a fresh server, while the bus, registries
 * and client type maps stay static and shared. joinClient ties the client to a new server player.
 * The reload and tick methods then act the way a running game would.
 */
package com.example.host;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import appeng.core.AppEngMod;

import com.example.ae2lightoptimizer.AE2LightOptimizer;
import com.example.ae2lightoptimizer.client.AE2LightOptimizerClient;
import com.example.ae2lightoptimizer.hub.ui.HubUiClient;

import com.direwolf20.justdirethings.JustDireThings;
import com.glodblock.github.appflux.AppliedFlux;
import com.moakiee.ae2lt.AE2LightningTech;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterBlockStateModels;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterSpriteSourcesEvent;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Does NeoForge's part for the example and the tests: builds the mod bus, constructs the loaded mods, posts the
 * registry, capability, setup and client registration events, and runs a server with one level that one client
 * can join. The mods load once per JVM.
 */
public final class ExampleHost {
    /** The mods this host lists as loaded; a test may add optional ones. */
    public static final List<String> DEFAULT_MODS = List.of("ae2lpt", "ae2");
    /**
     * Holds the mod set from the first boot, or null before it. start compares each later request
     * with this set, because boot runs only once per JVM.
     */
    private static Set<String> booted;
    /**
     * Built once by boot and shared by every host; it is null until the first start.
     */
    private static IEventBus modBus;
    /**
     * Filled by the client listeners of RegisterBlockStateModels during boot. LinkedHashMap keeps
     * the order of registration, and main prints in that order.
     */
    private static final Map<Identifier, MapCodec<? extends CustomUnbakedBlockStateModel>> BLOCK_STATE_MODEL_TYPES = new LinkedHashMap<>();
    private static final Map<Identifier, MapCodec<? extends SpriteSource>> SPRITE_SOURCE_TYPES = new LinkedHashMap<>();
    /**
     * Every host gets a new server from this initializer, which runs before the constructor body
     * loads the configs.
     */
    private final MinecraftServer server = new MinecraftServer();

    private ExampleHost() {
        // A starting server loads the SERVER configs (no file here, so their defaults).
        for (ModConfig config : ModConfigs.getConfigSet(ModConfig.Type.SERVER)) {
            config.getSpec().acceptConfig(Map.of());
            // The Loading event goes to the bus of the mod that owns the config, after
            // acceptConfig has filled the spec, so listeners read the values that are set.
            config.getContainer().getEventBus().post(new ModConfigEvent.Loading(config));
        }
    }

    /** Loads the mods (once), then starts a new server. */
    public static synchronized ExampleHost start(String... optionalMods) {
        // The LinkedHashSet drops duplicates, and Set.equals ignores order. start("ae2") therefore
        // matches start(), but start("appflux") after start() throws.
        Set<String> mods = new LinkedHashSet<>(DEFAULT_MODS);
        mods.addAll(List.of(optionalMods));
        if (booted == null) {
            // Only the first call boots. A later call with the same set just wraps a new server
            // around the mods already loaded.
            boot(mods);
        } else if (!booted.equals(mods)) {
            throw new IllegalStateException("Mods already loaded as " + booted + " in this JVM");
        }
        return new ExampleHost();
    }

    private static void boot(Set<String> mods) {
        booted = mods;
        // ModList must report the set before any mod is constructed, since AE2LightOptimizer
        // checks isLoaded("ae2cs") in its constructor.
        ModList.get().setLoaded(mods);
        modBus = BusBuilder.builder().build();
        // Optional mods are constructed only when listed, and all of them share the one bus, so
        // their listeners are in place before any event below is posted.
        if (mods.contains("ae2")) new AppEngMod(modBus);
        if (mods.contains("appflux")) new AppliedFlux(modBus);
        if (mods.contains("justdirethings")) new JustDireThings(modBus);
        if (mods.contains("ae2lt")) new AE2LightningTech(modBus);
        // The mod under test and its client classes are always constructed, whatever the set,
        // because this host plays both the server side and the client side.
        new AE2LightOptimizer(modBus, new ModContainer("ae2lpt", modBus));
        new AE2LightOptimizerClient(modBus);
        new HubUiClient(modBus);
        // Posts one RegisterEvent per built-in registry after every mod has subscribed, so each
        // DeferredRegister sees its registry. The raw casts let the wildcard key and registry
        // types match.
        for (ResourceKey<?> key : BuiltInRegistries.keys()) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Registry<?> registry = BuiltInRegistries.get((ResourceKey) key);
            modBus.post(new RegisterEvent((ResourceKey) key, registry));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // runQueuedWork runs the enqueueWork tasks right away. Those tasks use objects that exist
        // only after the RegisterEvents above.
        modBus.post(new FMLCommonSetupEvent()).runQueuedWork();
        // The client registration events come after common setup. The two static maps passed in
        // collect whatever the listeners add.
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterBlockStateModels(BLOCK_STATE_MODEL_TYPES));
        modBus.post(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
        modBus.post(new RegisterSpriteSourcesEvent(SPRITE_SOURCE_TYPES));
    }

    /** The mod bus, for events NeoForge posts later (e.g. when packs are looked up). */
    public static IEventBus modBus() {
        return modBus;
    }

    /** The block-state model types the client registered, by the id a block-state JSON names as its "type". */
    public static Map<Identifier, MapCodec<? extends CustomUnbakedBlockStateModel>> blockStateModelTypes() {
        // Returns the live static map, not a copy.
        return BLOCK_STATE_MODEL_TYPES;
    }

    /** The sprite source types the client registered, by the id an atlas JSON names as a source's "type". */
    public static Map<Identifier, MapCodec<? extends SpriteSource>> spriteSourceTypes() {
        return SPRITE_SOURCE_TYPES;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        // The overworld is the only level this host's server has.
        return server.overworld();
    }

    public ServerPlayer newPlayer() {
        // The player is not added to the level here; joinClient does that.
        return new ServerPlayer(level());
    }

    /** The client joins as a new player of the level; what each side sends the other is handed over at once. */
    public ServerPlayer joinClient() {
        // Adds the server player to the level first, then builds the client side around it.
        ServerPlayer player = newPlayer();
        level().addFreshEntity(player);
        Minecraft client = Minecraft.getInstance();
        // Closes any open screen and replaces the client level and player. After several joins,
        // only the latest player has a client attached.
        client.setScreen(null);
        client.level = new ClientLevel();
        // The particle engine moves to the new level before the local player is made in it.
        client.particleEngine.setLevel(client.level);
        client.player = new LocalPlayer(client.level);
        // The game mode wraps the server player, and player.client points back to the local
        // player. These two links are how each side reaches the other directly.
        client.gameMode = new MultiPlayerGameMode(player);
        player.client = client.player;
        return player;
    }

    /** As when a server config file is edited: the values are read again and the mod is told. */
    public void reloadServerConfig(String fileName, Map<String, Object> values) {
        for (ModConfig config : ModConfigs.getConfigSet(ModConfig.Type.SERVER)) {
            // Configs are matched by file name. With no match nothing happens, and each match gets
            // the new values before its Reloading event is posted.
            if (!config.getFileName().equals(fileName)) continue;
            config.getSpec().acceptConfig(values);
            config.getContainer().getEventBus().post(new ModConfigEvent.Reloading(config));
        }
    }

    /** As /reload does: the datapacks' recipes replace the old ones and are synced to all players. */
    public OnDatapackSyncEvent reloadRecipes(Collection<RecipeHolder<?>> recipes) {
        // Recipes are replaced before the event is posted, so sync listeners read the new set. The
        // posted event is returned so a caller can inspect it.
        server.getRecipeManager().replaceRecipes(recipes);
        return NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));
    }

    public void tick(int ticks) {
        // Each tickServer call is one game tick, and a count of zero or less does nothing.
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    public void stop() {
        server.stopServer();
    }

    public static void main(String[] args) {
        // Boots with the default mods only. It then lists every built-in registry entry, each
        // screen's menu id and both client type maps, runs 20 ticks and stops.
        ExampleHost host = start();
        for (ResourceKey<?> key : BuiltInRegistries.keys()) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Registry<?> registry = BuiltInRegistries.get((ResourceKey) key);
            for (var id : registry.keySet()) {
                System.out.println(key.location().getPath() + " " + id);
            }
        }
        for (var type : MenuScreens.registeredTypes()) {
            System.out.println("screen " + BuiltInRegistries.MENU.getKey(type));
        }
        for (var id : BLOCK_STATE_MODEL_TYPES.keySet()) {
            System.out.println("block-state model type " + id);
        }
        for (var id : SPRITE_SOURCE_TYPES.keySet()) {
            System.out.println("sprite source type " + id);
        }
        host.tick(20);
        System.out.println("ticked " + host.server().getTickCount() + " server ticks");
        host.stop();
    }
}
