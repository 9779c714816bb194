// Stand-in for Minecraft: an entity that can have an owner, such as a tamed pet.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    /** getOwnerUUID or null */
    UUID m_21805_();
}
