// Stand-in for info_on_death: a boss shown in a screen, made from its type. No model: it fills the entity's outline.
package com.wellevo.info_on_death.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityPortrait {
    private static final int COLOR = 0xFF3A2424;
    private final EntityType<?> type;
    private Entity entity;

    public EntityPortrait(ResourceLocation id) {
        this.type = ForgeRegistries.ENTITY_TYPES.getValue(id);
    }

    /** Whether the type exists and an entity of it could be made in the client's level. */
    public boolean present() {
        Minecraft mc = Minecraft.m_91087_();
        if (entity == null && type != null && mc != null && mc.f_91073_ != null) entity = type.m_20615_(mc.f_91073_);
        return entity != null;
    }

    /** The type's height in blocks, 0 for an unknown type. */
    public float height() { return type == null ? 0F : type.height(); }

    /** Ages the shown entity by a tick. */
    public void tick() {
        if (entity != null) entity.f_19797_++;
    }

    /** Draws the entity standing on y, centred on x, scale pixels a block; the stand-in ignores the angles. */
    public void render(GuiGraphics g, int x, int y, int scale, float bodyYaw, float headYaw, float pitch) {
        if (!present()) return;
        int halfWidth = Math.round(type.width() * scale / 2F);
        g.m_280509_(x - halfWidth, y - Math.round(type.height() * scale), x + halfWidth, y, COLOR);
    }
}
