// Stand-in for Minecraft: what hurt an entity, and who caused it (null for none).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity attacker;

    public DamageSource(String type, Entity attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    /** getEntity: the attacker, or null */
    public Entity m_7639_() { return attacker; }

    public String type() { return type; }
}
