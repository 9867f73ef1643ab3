// Stand-in for Minecraft: the items the mod hands out.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("minecraft:air");
    public static final Item IRON_SWORD = new Item("minecraft:iron_sword");
    public static final Item IRON_AXE = new Item("minecraft:iron_axe");
    public static final Item IRON_PICKAXE = new Item("minecraft:iron_pickaxe");
    public static final Item IRON_SHOVEL = new Item("minecraft:iron_shovel");
    public static final Item IRON_HELMET = new Item("minecraft:iron_helmet");
    public static final Item IRON_CHESTPLATE = new Item("minecraft:iron_chestplate");
    public static final Item IRON_LEGGINGS = new Item("minecraft:iron_leggings");
    public static final Item IRON_BOOTS = new Item("minecraft:iron_boots");
    public static final Item DIAMOND_SWORD = new Item("minecraft:diamond_sword");
    public static final Item DIAMOND_AXE = new Item("minecraft:diamond_axe");
    public static final Item DIAMOND_PICKAXE = new Item("minecraft:diamond_pickaxe");
    public static final Item DIAMOND_SHOVEL = new Item("minecraft:diamond_shovel");
    public static final Item DIAMOND_HELMET = new Item("minecraft:diamond_helmet");
    public static final Item DIAMOND_CHESTPLATE = new Item("minecraft:diamond_chestplate");
    public static final Item DIAMOND_LEGGINGS = new Item("minecraft:diamond_leggings");
    public static final Item DIAMOND_BOOTS = new Item("minecraft:diamond_boots");
    public static final Item BOW = new Item("minecraft:bow");

    private Items() {
    }
}
