// Stand-in for Minecraft: the blocks the mod names.
package net.minecraft.world.level.block;

/**
 * Blocks here are only constructed and never registered, unlike the game, where each one goes into
 * the block registry.
 */
public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = new Block("air");
    public static final Block f_50069_ = new Block("stone");
    public static final Block f_50375_ = new Block("barrier");
    public static final Block f_152589_ = new Block("deepslate_bricks");
    public static final Block f_152594_ = new Block("cracked_deepslate_bricks");
    public static final Block f_152559_ = new Block("deepslate_tiles");
    public static final Block f_152555_ = new Block("polished_deepslate");
    public static final Block f_152593_ = new Block("chiseled_deepslate");
    public static final Block f_50706_ = new Block("gilded_blackstone");
    public static final Block f_50730_ = new Block("blackstone");
    public static final Block f_50734_ = new Block("polished_blackstone");
    public static final Block f_50735_ = new Block("polished_blackstone_bricks");
    public static final Block f_50737_ = new Block("chiseled_polished_blackstone");
    public static final Block f_50738_ = new SlabBlock("polished_blackstone_brick_slab");
    public static final Block f_50386_ = new Block("sea_lantern");
    public static final Block f_50470_ = new Block("smooth_stone");
    public static final Block f_50387_ = new Block("polished_andesite");

    private Blocks() {}
}
