// Stand-in for Minecraft: the blocks the mod and its host use, registered by id in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    public static final Block AIR = solid("air", 0f, false, SoundType.STONE);
    public static final Block STONE = solid("stone", 1.5f, true, SoundType.STONE);
    public static final Block COBBLESTONE = solid("cobblestone", 2f, true, SoundType.STONE);
    public static final Block DIRT = solid("dirt", 0.5f, true, SoundType.GRAVEL);
    public static final Block NETHERRACK = solid("netherrack", 0.4f, true, SoundType.NETHERRACK);
    public static final Block OAK_PLANKS = solid("oak_planks", 2f, true, SoundType.WOOD);
    public static final Block SNOW_BLOCK = solid("snow_block", 0.2f, true, SoundType.SNOW);
    public static final Block BEDROCK = solid("bedrock", -1f, true, SoundType.STONE);
    public static final Block OBSIDIAN = solid("obsidian", 50f, true, SoundType.STONE);
    public static final Block CRYING_OBSIDIAN = solid("crying_obsidian", 50f, true, SoundType.STONE);
    public static final Block BARRIER = solid("barrier", -1f, true, SoundType.STONE);
    public static final Block CHEST = solid("chest", 2.5f, true, SoundType.WOOD);
    public static final Block TRAPPED_CHEST = solid("trapped_chest", 2.5f, true, SoundType.WOOD);
    public static final Block ENDER_CHEST = solid("ender_chest", 22.5f, true, SoundType.STONE);
    public static final Block BARREL = solid("barrel", 2.5f, true, SoundType.WOOD);
    public static final Block FURNACE = solid("furnace", 3.5f, true, SoundType.STONE);
    public static final Block BLAST_FURNACE = solid("blast_furnace", 3.5f, true, SoundType.STONE);
    public static final Block SMOKER = solid("smoker", 3.5f, true, SoundType.STONE);
    public static final Block BEACON = solid("beacon", 3f, true, SoundType.STONE);
    public static final Block SPAWNER = solid("spawner", 5f, true, SoundType.METAL);
    /**
     * This stub uses stone sounds; Minecraft's end portal frame uses glass sounds.
     */
    public static final Block END_PORTAL_FRAME = solid("end_portal_frame", -1f, true, SoundType.STONE);
    /**
     * This stub uses stone sounds; Minecraft's reinforced deepslate uses deepslate sounds.
     */
    public static final Block REINFORCED_DEEPSLATE = solid("reinforced_deepslate", 55f, true, SoundType.STONE);
    /**
     * This stub uses metal sounds; Minecraft's anvil has its own anvil sound type.
     */
    public static final Block ANVIL = solid("anvil", 5f, true, SoundType.METAL);
    public static final Block ENCHANTING_TABLE = solid("enchanting_table", 5f, true, SoundType.STONE);
    public static final Block RESPAWN_ANCHOR = solid("respawn_anchor", 50f, true, SoundType.STONE);
    public static final Block WATER = register(new Block(id("water"), 100f, false, new FluidState(FluidTags.WATER), SoundType.STONE));
    public static final Block LAVA = register(new Block(id("lava"), 100f, false, new FluidState(FluidTags.LAVA), SoundType.STONE));
    public static final Block OAK_DOOR = register(new DoorBlock(id("oak_door"), 3f, SoundType.WOOD));

    private Blocks() {
    }

    /** Loads this class, so that every block is in the registry. */
    public static void bootstrap() {
    }

    private static Identifier id(String name) {
        return Identifier.withDefaultNamespace(name);
    }

    private static Block solid(String name, float hardness, boolean collision, SoundType sound) {
        return register(new Block(id(name), hardness, collision, FluidState.EMPTY, sound));
    }

    private static Block register(Block block) {
        BuiltInRegistries.BLOCK.register(block.id(), block);
        return block;
    }
}
