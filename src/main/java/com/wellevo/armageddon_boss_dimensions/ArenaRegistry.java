package com.wellevo.armageddon_boss_dimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Every arena the mod can generate.
 *
 * <p>An arena is either the generated {@linkplain ArenaBlueprint procedural one}
 * ({@code null} {@link ArenaDef#structurePath}) or a structure template loaded
 * from the mod's namespace. Sizes, block lists and shapes are cached per arena
 * name.
 */
public final class ArenaRegistry {

    /** Y of a structure arena's placement corner. */
    public static final int FLOOR_Y = 95;

    /** One selectable arena: its config name, structure path and spawn height. */
    public record ArenaDef(String name, String structurePath, int spawnY) {

        /** @return the world position of the template's (0,0,0) corner. */
        public BlockPos placementCorner(int anchorX, Vec3i size) {
            // Centres the template on anchorX along x and on z = 0. Integer division rounds down,
            // so a 45-wide template gets corner x = anchorX - 22 and z = -22.
            return new BlockPos(anchorX - size.m_123341_() / 2, FLOOR_Y, -(size.m_123343_() / 2));
        }
    }

    /** Config values → definitions. Unknown names fall back to the default. */
    private static final java.util.Map<String, ArenaDef> ARENAS = new java.util.LinkedHashMap<>();

    static {
        register(new ArenaDef("Arena", null, 97));
        register(new ArenaDef("Classic", "arena", 100));
        register(new ArenaDef("Linggango", "arena_2", 99));
    }

    private ArenaRegistry() {}

    private static void register(ArenaDef arena) {
        ARENAS.put(arena.name(), arena);
    }

    /** Reads the config every call. */
    public static ArenaDef getActive() {
        String name = ArmageddonConfig.COMMON.activeArena.get();
        // Lookup is exact and case-sensitive. Any name not registered above, including null,
        // resolves to the procedural "Arena".
        return ARENAS.getOrDefault(name, ARENAS.get("Arena"));
    }

    /** The active arena's footprint. Template for structures, constants for the blueprint. */
    public static Vec3i activeSize(ServerLevel level) {
        ArenaDef arena = getActive();
        // The blueprint size is a constant, so it is never put in SIZES.
        if (arena.structurePath() == null) return ArenaBlueprint.SIZE;
        Vec3i cached = SIZES.get(arena.name());
        if (cached != null) return cached;
        // A missing template gives the zero vector. activeShape reads that height of 0 as "not
        // ready".
        Vec3i size = template(level, arena).map(StructureTemplate::m_163801_).orElse(Vec3i.f_123288_);
        // Never cache a miss.
        if (size.m_123342_() > 0) SIZES.put(arena.name(), size);
        return size;
    }

    /** Non-air blocks of the active arena. */
    public static java.util.List<StructureTemplate.StructureBlockInfo> activeBlocks(ServerLevel level) {
        ArenaDef arena = getActive();
        java.util.List<StructureTemplate.StructureBlockInfo> cached = BLOCKS.get(arena.name());
        if (cached != null) return cached;
        java.util.List<StructureTemplate.StructureBlockInfo> blocks = arena.structurePath() == null
                ? ArenaBlueprint.build()
                : template(level, arena).map(found -> collect(level, found)).orElse(java.util.List.of());
        // An empty list is not cached, so a later call loads the template again.
        if (!blocks.isEmpty()) BLOCKS.put(arena.name(), blocks);
        return blocks;
    }

    /**
     * The repair plan for the active arena, or {@code null} if it has no usable
     * blocks yet.
     */
    public static ArenaShape activeShape(ServerLevel level) {
        ArenaDef arena = getActive();
        ArenaShape cached = SHAPES.get(arena.name());
        // Shapes are cached only after a non-empty size and block list exist, so a null result is
        // retried on the next call.
        if (cached != null) return cached;

        Vec3i size = activeSize(level);
        java.util.List<StructureTemplate.StructureBlockInfo> blocks = activeBlocks(level);
        if (size.m_123342_() == 0 || blocks.isEmpty()) return null;

        ArenaShape shape = new ArenaShape(size, blocks);
        SHAPES.put(arena.name(), shape);
        return shape;
    }

    /** Half of the larger horizontal extent plus one, never below one. */
    public static int footprintRadius(ServerLevel level) {
        Vec3i size = activeSize(level);
        // For example, a 52 x 30 x 45 arena gives 52 / 2 + 1 = 27. A zero size still gives 1.
        return Math.max(1, Math.max(size.m_123341_(), size.m_123343_()) / 2 + 1);
    }

    private static java.util.Optional<StructureTemplate> template(ServerLevel level, ArenaDef arena) {
        return level.m_215082_().m_230407_(
                new net.minecraft.resources.ResourceLocation(Armageddon_boss_dimensions.MODID, arena.structurePath()));
    }

    private static java.util.List<StructureTemplate.StructureBlockInfo> collect(
            ServerLevel level, StructureTemplate template) {
        BlockCollector collector = new BlockCollector();
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74392_(true).m_74402_(true).m_74383_(collector);
        // Offset zero: processors see template-local coordinates.
        template.m_230328_(level, BlockPos.f_121853_, BlockPos.f_121853_, settings, level.m_213780_(), 4);
        // Sorted by y so the list runs from the lowest layer up. Callers that place blocks in
        // order build from the floor upward.
        collector.blocks.sort(java.util.Comparator.comparingInt(info -> info.f_74675_().m_123342_()));
        return collector.blocks;
    }

    /**
     * All three caches are keyed by arena name, and nothing in this class ever removes an entry.
     */
    private static final java.util.Map<String, Vec3i> SIZES = new java.util.HashMap<>();
    private static final java.util.Map<String, java.util.List<StructureTemplate.StructureBlockInfo>> BLOCKS = new java.util.HashMap<>();
    private static final java.util.Map<String, ArenaShape> SHAPES = new java.util.HashMap<>();

    /**
     * Records every non-air block the template would place, and writes nothing:
     * it returns {@code null} for each block.
     */
    private static final class BlockCollector extends StructureProcessor {
        final java.util.List<StructureTemplate.StructureBlockInfo> blocks = new java.util.ArrayList<>();

        @Override
        public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pos,
                StructureTemplate.StructureBlockInfo relative, StructureTemplate.StructureBlockInfo absolute,
                StructurePlaceSettings settings) {
            // Only non-air blocks are kept, with their absolute positions. With a zero offset,
            // these equal template-local ones.
            if (!absolute.f_74676_().m_60795_()) blocks.add(absolute);
            return null;
        }

        @Override
        protected StructureProcessorType<?> m_6953_() {
            return StructureProcessorType.f_74461_;
        }
    }
}
