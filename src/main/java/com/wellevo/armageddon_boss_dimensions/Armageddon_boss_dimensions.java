package com.wellevo.armageddon_boss_dimensions;

import com.wellevo.armageddon_boss_dimensions.compat.CorpseCompat;
import com.wellevo.armageddon_boss_dimensions.compat.EnigmaticLegacyCompat;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(Armageddon_boss_dimensions.MODID)
public class Armageddon_boss_dimensions {
    public static final String MODID = "armageddon_boss_dimensions";

    public Armageddon_boss_dimensions() {
        // Register the FMLCommonSetupEvent listener and common config
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::setup);
        // The config is registered in the constructor, before any setup event fires.
        FMLJavaModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ArmageddonConfig.COMMON_SPEC);

        // Register the mod's instance management to the Forge event bus.
        MinecraftForge.EVENT_BUS.register(ArenaInstances.class);
        // Register boss-dimension commands
        MinecraftForge.EVENT_BUS.register(ArenaCommands.class);
        // Register the summon blocker
        MinecraftForge.EVENT_BUS.register(ArenaSummonBlocker.class);

        // Ensure arenas exist in the boss dimension
        MinecraftForge.EVENT_BUS.register(DimensionLoadEvents.class);

        // Register the arena protection events
        MinecraftForge.EVENT_BUS.register(ArenaProtectionEvents.class);

        // Register the boundary wall manager
        MinecraftForge.EVENT_BUS.register(ArenaBoundaryProtector.class);

        // Register the budgeted arena repair and cleanup worker
        MinecraftForge.EVENT_BUS.register(ArenaWorldWorker.class);
    }

    /**
     * Common setup may run in parallel with other mods. enqueueWork defers each task to the main
     * thread, after the parallel phase.
     */
    private void setup(final FMLCommonSetupEvent event) {
        // Enqueue network message registration
        event.enqueueWork(ModMessages::register);
        // Probe Enigmatic Legacy now.
        event.enqueueWork(EnigmaticLegacyCompat::isAvailable);
        // Same probe for the corpse compat.
        event.enqueueWork(CorpseCompat::isAvailable);
    }
}
