// Stand-in for Minecraft: what kind of creature a type is.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, MISC
}
