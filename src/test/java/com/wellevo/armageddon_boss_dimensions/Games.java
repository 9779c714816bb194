package com.wellevo.armageddon_boss_dimensions;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.main.IntegratedGame;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** Test helper: the integrated game for a test class (each test class runs in a JVM of its own). */
final class Games {
    static final EntityType<Pet> PET = EntityType.Builder.of(Pet::new, MobCategory.CREATURE).sized(0.6F, 0.85F).build("pet");

    static {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("test", "pet"), PET);
    }

    private Games() {}

    static IntegratedGame start(Class<?> testClass) {
        return IntegratedGame.start(Path.of("target", "games", testClass.getSimpleName()), "Dev");
    }

    static ServerLevel arena(IntegratedGame game) { return game.server.m_129880_(ArenaCommands.BOSS_DIM_KEY); }

    /** Ticks the game until done, and fails past maxTicks; returns the ticks it took. */
    static int tickUntil(IntegratedGame game, BooleanSupplier done, int maxTicks) {
        for (int ticks = 0; ticks <= maxTicks; ticks++) {
            if (done.getAsBoolean()) return ticks;
            game.tick();
        }
        return fail("not done within " + maxTicks + " ticks");
    }

    /** A pet, tamed by owner (null for none), placed in the level. */
    static Pet pet(Level level, UUID owner, double x, double y, double z) {
        Pet pet = PET.m_20615_(level);
        pet.owner = owner;
        pet.m_6034_(x, y, z);
        level.m_7967_(pet);
        return pet;
    }

    static final class Pet extends Mob implements OwnableEntity {
        UUID owner;

        Pet(EntityType<Pet> type, Level level) { super(type, level); }

        @Override public UUID m_21805_() { return owner; }
    }
}
