/*
 * Starts an integrated game after deleting its common config file, then checks what loading the
 * mod produced: the mod's loader context, a network channel with four message types in a fixed
 * order, both compat probes, the three arena commands, and a config file written with its
 * defaults. The config test then rewrites that file and reloads it through COMMON_SPEC. This shows
 * that the active arena follows a known name and falls back to Arena for an unknown one.
 */
package com.wellevo.armageddon_boss_dimensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.wellevo.armageddon_boss_dimensions.compat.CorpseCompat;
import com.wellevo.armageddon_boss_dimensions.compat.EnigmaticLegacyCompat;

import net.minecraft.client.main.IntegratedGame;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModLoadingTest {
    static final Path CONFIG = Path.of("target", "games", "ModLoadingTest", "config", "armageddon_boss_dimensions-common.toml");
    static IntegratedGame game;

    @BeforeAll static void start() throws Exception {
        // Deleting the file first makes the game start write a fresh one, so the second test reads
        // the defaults rather than whatever an earlier run left behind.
        Files.deleteIfExists(CONFIG);
        game = Games.start(ModLoadingTest.class);
    }

    @AfterAll static void stop() { game.stop(); }

    @Test void loaderConstructsTheModAndCommonSetupRegistersItsChannelAndProbes() {
        assertTrue(ModList.get().isLoaded(Armageddon_boss_dimensions.MODID));
        assertTrue(ModLoader.contexts().stream().anyMatch(c -> c.modId().equals(Armageddon_boss_dimensions.MODID)));
        SimpleChannel channel = ModMessages.INSTANCE;
        assertEquals("armageddon_boss_dimensions:messages", channel.name().toString());
        // The comparison is ordered, so the packet classes must come out of messages() in exactly
        // this sequence.
        assertEquals(List.of(ClientboundOpenPartyScreenPacket.class, ServerboundStartWarpPacket.class,
                        ServerboundStartSummonHerePacket.class, ServerboundPartyScreenPingPacket.class),
                channel.messages().values().stream().map(SimpleChannel.MessageBuilder::type).toList());
        assertTrue(CorpseCompat.isAvailable());
        assertTrue(EnigmaticLegacyCompat.isAvailable());
        assertTrue(game.server.getCommands().getDispatcher().getCommands().keySet()
                .containsAll(List.of("enterarena", "enterarena_bypass", "leavearena")));
    }

    @Test void configFileIsWrittenWithItsDefaultAndTheActiveArenaFollowsIt() throws Exception {
        String written = Files.readString(CONFIG);
        assertTrue(written.contains("[arena]"), written);
        assertTrue(written.contains("activeArena = \"Arena\""), written);
        assertEquals("Arena", ArenaRegistry.getActive().name());

        // Each rewrite starts from the text first read, so the second rewrite does not depend on
        // the first.
        Files.writeString(CONFIG, written.replace("\"Arena\"", "\"Classic\""));
        ArmageddonConfig.COMMON_SPEC.load(CONFIG);
        assertEquals("Classic", ArenaRegistry.getActive().name());

        Files.writeString(CONFIG, written.replace("\"Arena\"", "\"NoSuchArena\""));
        ArmageddonConfig.COMMON_SPEC.load(CONFIG);
        // An unknown name leaves Arena active; Classic, which was active before the reload, is not
        // kept.
        assertEquals("Arena", ArenaRegistry.getActive().name());
    }
}
