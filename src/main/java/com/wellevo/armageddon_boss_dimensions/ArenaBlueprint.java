package com.wellevo.armageddon_boss_dimensions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Generates the arena as structure block infos: a round floored pit under a barrier roof,
 * a pillared deepslate wall with a barrier ring above it, and tiered blackstone stands
 * around the outside.
 */
public final class ArenaBlueprint {
    /** Columns from the centre that the pit floor occupies (inclusive). */
    public static final int PIT_RADIUS = 26;
    /** Wall columns up to this radius are capped with barriers up to the ceiling. */
    public static final int BARRIER_RADIUS = 28;
    /** Outermost radius of the wall; the stands lie beyond it. */
    public static final int WALL_RADIUS = 29;
    /** Radius of the whole footprint. */
    public static final int OUTER_RADIUS = 32;
    public static final int FOUNDATION_LAYER = 0;
    public static final int FLOOR_LAYER = 1;
    public static final int WALL_TOP = 16;
    public static final int INTERIOR_TOP = 31;
    public static final int CEILING_LAYER = 32;
    /** 2 * OUTER_RADIUS + 1 columns across, and layers 0 through CEILING_LAYER high. */
    public static final Vec3i SIZE = new Vec3i(2 * OUTER_RADIUS + 1, CEILING_LAYER + 1, 2 * OUTER_RADIUS + 1);
    private static final int BOSS_DROP_RANGE = 56;
    private static final int PILLARS = 24;
    private static final double PILLAR_HALF_WIDTH = 1.3;
    private static final int STAND_STEP = 2;
    private static final int MAX_STAND_TIER = 3;

    private static final BlockState BARRIER = Blocks.f_50375_.m_49966_();
    private static final BlockState DEEPSLATE_BRICKS = Blocks.f_152589_.m_49966_();
    private static final BlockState CRACKED_DEEPSLATE_BRICKS = Blocks.f_152594_.m_49966_();
    private static final BlockState DEEPSLATE_TILES = Blocks.f_152559_.m_49966_();
    private static final BlockState POLISHED_DEEPSLATE = Blocks.f_152555_.m_49966_();
    private static final BlockState CHISELED_DEEPSLATE = Blocks.f_152593_.m_49966_();
    private static final BlockState GILDED_BLACKSTONE = Blocks.f_50706_.m_49966_();
    private static final BlockState BLACKSTONE = Blocks.f_50730_.m_49966_();
    private static final BlockState POLISHED_BLACKSTONE = Blocks.f_50734_.m_49966_();
    private static final BlockState POLISHED_BLACKSTONE_BRICKS = Blocks.f_50735_.m_49966_();
    private static final BlockState CHISELED_POLISHED_BLACKSTONE = Blocks.f_50737_.m_49966_();
    private static final BlockState SEAT_SLAB = Blocks.f_50738_.m_49966_()
            .m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM);
    private static final BlockState SEA_LANTERN = Blocks.f_50386_.m_49966_();
    private static final BlockState SMOOTH_STONE = Blocks.f_50470_.m_49966_();
    private static final BlockState POLISHED_ANDESITE = Blocks.f_50387_.m_49966_();

    private ArenaBlueprint() {
    }

    /** Every block of the arena at its local position; cells outside the circle carry no entry. */
    public static List<StructureTemplate.StructureBlockInfo> build() {
        // The capacity is a rough estimate, and trimToSize drops the unused slack.
        ArrayList<StructureTemplate.StructureBlockInfo> blocks = new ArrayList<>(40000);
        int span = OUTER_RADIUS * 2;
        for (int x = 0; x <= span; x++) {
            for (int z = 0; z <= span; z++) {
                int dx = x - OUTER_RADIUS;
                int dz = z - OUTER_RADIUS;
                int distanceSq = dx * dx + dz * dz;
                // Only cells within the outer circle get blocks, so the square's corners stay
                // empty.
                if (distanceSq <= square(OUTER_RADIUS)) {
                    column(blocks, x, z, dx, dz, distanceSq);
                }
            }
        }
        blocks.trimToSize();
        return blocks;
    }

    private static void column(List<StructureTemplate.StructureBlockInfo> out, int x, int z, int dx, int dz,
            int distanceSq) {
        // Every column inside the circle gets a foundation block, whichever zone it is in.
        add(out, x, FOUNDATION_LAYER, z, foundation(dx, dz));
        // Pit: floor plus the barrier roof.
        if (distanceSq <= square(PIT_RADIUS)) {
            add(out, x, FLOOR_LAYER, z, pitFloor(dx, dz));
            add(out, x, CEILING_LAYER, z, BARRIER);
            // Returning here leaves pit columns empty between floor and roof.
            return;
        }
        double radius = Math.sqrt(distanceSq);
        boolean pillar = isPillar(dx, dz, radius);
        // Wall ring, with barriers stacked to the ceiling on its inner part.
        if (distanceSq <= square(WALL_RADIUS)) {
            for (int y = FLOOR_LAYER; y <= WALL_TOP; y++) {
                add(out, x, y, z, wall(y, dx, dz, pillar));
            }
            if (distanceSq <= square(BARRIER_RADIUS)) {
                for (int y = WALL_TOP + 1; y <= INTERIOR_TOP; y++) {
                    add(out, x, y, z, BARRIER);
                }
                add(out, x, CEILING_LAYER, z, BARRIER);
            } else {
                // The outer wall ring, beyond BARRIER_RADIUS, gets a single cap block one layer
                // above WALL_TOP instead of barriers.
                add(out, x, WALL_TOP + 1, z, pillar ? SEA_LANTERN : POLISHED_DEEPSLATE);
            }
            return;
        }
        // Stands: each ring outward rises one tier, topped with a seat.
        int tier = Math.max(1, Math.min(MAX_STAND_TIER, (int) Math.ceil(radius) - WALL_RADIUS));
        int top = WALL_TOP + STAND_STEP * tier;
        for (int y = FLOOR_LAYER; y <= top; y++) {
            add(out, x, y, z, stand(y, top, dx, dz, pillar));
        }
        // Lanterns sit only on pillars of the outermost tier.
        add(out, x, top + 1, z, pillar && tier == MAX_STAND_TIER ? SEA_LANTERN : SEAT_SLAB);
    }

    private static BlockState foundation(int dx, int dz) {
        return noise(dx, dz, 7) % 100 < 18 ? POLISHED_DEEPSLATE : DEEPSLATE_BRICKS;
    }

    private static BlockState pitFloor(int dx, int dz) {
        // The radius is truncated, so 25.9 counts as 25, and radii 25 and 26 form the deepslate
        // rim.
        int radius = (int) Math.sqrt(dx * dx + dz * dz);
        if (radius <= 1) {
            return GILDED_BLACKSTONE;
        }
        if (radius <= 4) {
            return CHISELED_POLISHED_BLACKSTONE;
        }
        if (radius <= 6) {
            return POLISHED_BLACKSTONE;
        }
        if (radius >= 25) {
            return POLISHED_DEEPSLATE;
        }
        // Two andesite rings across the floor.
        if (radius != 12 && radius != 13 && radius != 19 && radius != 20) {
            if (isSpoke(dx, dz)) {
                return POLISHED_BLACKSTONE;
            }
            return noise(dx, dz, 3) % 100 < 14 ? POLISHED_ANDESITE : SMOOTH_STONE;
        }
        return POLISHED_ANDESITE;
    }

    private static BlockState wall(int y, int dx, int dz, boolean pillar) {
        if (pillar) {
            if (y == WALL_TOP) {
                return GILDED_BLACKSTONE;
            }
            // On a pillar, y 1, 2 and WALL_TOP - 1 are polished deepslate, the layers between are
            // chiseled, and WALL_TOP is the gilded cap.
            if (y > 2 && y != WALL_TOP - 1) {
                return CHISELED_DEEPSLATE;
            }
            return POLISHED_DEEPSLATE;
        }
        if (y > 2 && y != WALL_TOP) {
            if (y == WALL_TOP - 1) {
                return DEEPSLATE_TILES;
            }
            // Mixing y into the x input makes each layer of a column roll differently.
            int roll = noise(dx * 31 + y, dz, 11) % 100;
            if (roll < 9) {
                return CRACKED_DEEPSLATE_BRICKS;
            }
            if (roll < 18) {
                return DEEPSLATE_TILES;
            }
            return DEEPSLATE_BRICKS;
        }
        return POLISHED_DEEPSLATE;
    }

    private static BlockState stand(int y, int top, int dx, int dz, boolean pillar) {
        if (pillar) {
            return y == top ? GILDED_BLACKSTONE : CHISELED_POLISHED_BLACKSTONE;
        }
        if (y == top) {
            return POLISHED_BLACKSTONE;
        }
        return noise(dx * 31 + y, dz, 5) % 100 < 12 ? BLACKSTONE : POLISHED_BLACKSTONE_BRICKS;
    }

    /** True when the column lies within half a pillar width of one of the PILLARS evenly spaced angles. */
    private static boolean isPillar(int dx, int dz, double radius) {
        // The angle between neighbouring pillars.
        double step = 2 * Math.PI / PILLARS;
        double angle = Math.atan2(dz, dx);
        // offset is the angle to the nearest pillar axis. Multiplied by the radius it approximates
        // the arc distance in blocks, so a pillar stays about 2.6 blocks wide at any radius.
        double offset = angle - Math.round(angle / step) * step;
        return Math.abs(offset) * radius <= PILLAR_HALF_WIDTH;
    }

    /** The axes and diagonals of the pit floor, three blocks wide. */
    private static boolean isSpoke(int dx, int dz) {
        int ax = Math.abs(dx);
        int az = Math.abs(dz);
        return ax <= 1 || az <= 1 || Math.abs(ax - az) <= 1;
    }

    private static void add(List<StructureTemplate.StructureBlockInfo> out, int x, int y, int z, BlockState state) {
        out.add(new StructureTemplate.StructureBlockInfo(new BlockPos(x, y, z), state, null));
    }

    private static int square(int value) {
        return value * value;
    }

    /** Stable per-position noise so regenerated arenas match block for block. */
    private static int noise(int x, int z, int salt) {
        // Integer overflow wraps here and is part of the mixing.
        int hash = x * 374761393 + z * 668265263 + salt * 1442695041;
        hash = (hash ^ (hash >>> 13)) * 1274126177;
        // Masking the sign bit keeps the result non-negative, so % 100 yields 0..99. A negative
        // value would pass every "< n" threshold.
        return (hash ^ (hash >>> 16)) & 0x7fffffff;
    }
}
