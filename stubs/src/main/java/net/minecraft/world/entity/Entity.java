// Stand-in for Minecraft: anything that lives in a level. No physics: an entity stays where it is put.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private UUID uuid = UUID.randomUUID();
    private boolean removed;
    private boolean shiftKeyDown;
    private CompoundTag persistentData = new CompoundTag();
    /** fallDistance */
    public float f_19789_;
    /** tickCount */
    public int f_19797_;
    /** hasImpulse */
    public boolean f_19812_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    /** getYRot */
    public float m_146908_() { return yRot; }

    /** getXRot */
    public float m_146909_() { return xRot; }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** setUUID */
    public void m_20084_(UUID id) { uuid = id; }

    /** level */
    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    /** getType */
    public EntityType<?> m_6095_() { return type; }

    /** isAlive */
    public boolean m_6084_() { return !removed; }

    /** isRemoved */
    public boolean m_213877_() { return removed; }

    /** discard: removes it from its level. */
    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }

    /** getBoundingBox: from the type's width and height, standing on its position. */
    public AABB m_20191_() {
        double half = type.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }

    /** setDeltaMovement */
    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    /** distanceToSqr */
    public double m_20275_(double ox, double oy, double oz) {
        return (x - ox) * (x - ox) + (y - oy) * (y - oy) + (z - oz) * (z - oz);
    }

    /** getPosition (no movement between ticks in the stand-in, so no interpolation) */
    public Vec3 m_20318_(float partialTick) { return new Vec3(x, y, z); }

    /** teleportTo within its level */
    public void m_6021_(double nx, double ny, double nz) { m_6034_(nx, ny, nz); }

    /** setPos */
    public void m_6034_(double nx, double ny, double nz) {
        x = nx;
        y = ny;
        z = nz;
    }

    /** moveTo */
    public void m_7678_(double nx, double ny, double nz, float nYRot, float nXRot) {
        m_6034_(nx, ny, nz);
        yRot = nYRot;
        xRot = nXRot;
    }

    /** getName */
    public Component m_7755_() { return type.m_20676_(); }

    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }

    /** setShiftKeyDown */
    public void m_20260_(boolean value) { shiftKeyDown = value; }

    /** isSpectator */
    public boolean m_5833_() { return false; }

    /** Forge: one tag per entity, kept for its life and across a change of level. */
    public CompoundTag getPersistentData() { return persistentData; }

    /** tick */
    public void tick() { f_19797_++; }

    /**
     * Forge's changeDimension: the teleporter gives the arrival point and places the entity. The stand-in
     * moves this same entity object into the destination, where it joins as a fresh arrival.
     */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        if (removed) return null;
        ServerLevel from = (ServerLevel) level;
        PortalInfo info = teleporter.getPortalInfo(this, destination, l -> new PortalInfo(new Vec3(x, y, z), deltaMovement, yRot, xRot));
        Function<Boolean, Entity> reposition = portal -> {
            from.removeEntity(this);
            m_7678_(info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_, info.f_77678_, info.f_77679_);
            deltaMovement = info.f_77677_;
            return destination.m_7967_(this) ? this : null;
        };
        return teleporter.placeEntity(this, from, destination, yRot, reposition);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "', " + level + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
