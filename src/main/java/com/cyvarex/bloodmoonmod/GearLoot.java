/*
 * Builds one random reward item. One draw picks iron or diamond and another picks one of nine
 * kinds. The stack then gets a dark-red "Blood-forged" name, a lore line, Unbreaking and a
 * kind-specific set of enchantments. All randomness comes from the caller's Random, and each
 * enchantment is resolved through the given registry access at roll time.
 */
package com.cyvarex.bloodmoonmod;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Enchanted "Blood-forged" iron or diamond gear with a custom name and lore,
 * so it is instantly recognizable as Blood Moon loot.
 */
final class GearLoot {
    private GearLoot() {}

    /** Rolls one random piece; 30% chance of diamond, otherwise iron (bows have no tier). */
    static ItemStack roll(RegistryAccess access, Random r) {
        // nextInt(100) < 30 is true for 30 of 100 outcomes, a 30% diamond chance. The flag also
        // raises the top level of several enchantments below.
        boolean diamond = r.nextInt(100) < 30;
        // Kinds 0–8 are equally likely at 1/9 each, and kind 8 is the bow, which ignores the
        // diamond flag. The same index drives the name switch and the enchantment switch, so all
        // three switches must stay in step.
        int kind = r.nextInt(9);
        Item item = switch (kind) {
            case 0 -> diamond ? Items.DIAMOND_SWORD : Items.IRON_SWORD;
            case 1 -> diamond ? Items.DIAMOND_AXE : Items.IRON_AXE;
            case 2 -> diamond ? Items.DIAMOND_PICKAXE : Items.IRON_PICKAXE;
            case 3 -> diamond ? Items.DIAMOND_SHOVEL : Items.IRON_SHOVEL;
            case 4 -> diamond ? Items.DIAMOND_HELMET : Items.IRON_HELMET;
            case 5 -> diamond ? Items.DIAMOND_CHESTPLATE : Items.IRON_CHESTPLATE;
            case 6 -> diamond ? Items.DIAMOND_LEGGINGS : Items.IRON_LEGGINGS;
            case 7 -> diamond ? Items.DIAMOND_BOOTS : Items.IRON_BOOTS;
            default -> Items.BOW;
        };
        ItemStack stack = new ItemStack(item);

        String type = switch (kind) {
            case 0 -> "Blade";
            case 1 -> "Cleaver";
            case 2 -> "Pick";
            case 3 -> "Spade";
            case 4 -> "Helm";
            case 5 -> "Plate";
            case 6 -> "Greaves";
            case 7 -> "Treads";
            default -> "Bow";
        };
        String name = "Blood-forged " + type;
        // Custom item names render italic by default, so italic is turned off explicitly.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name)
                .withStyle(s -> s.withColor(ChatFormatting.DARK_RED).withItalic(false)));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("Torn from the hive under a blood moon.")
                        .withStyle(s -> s.withColor(ChatFormatting.DARK_GRAY).withItalic(true)))));

        // Always unbreaking, plus a kind-specific affix set.
        enchant(stack, access, Enchantments.UNBREAKING, 1 + r.nextInt(diamond ? 3 : 2));
        // Levels are 1 + nextInt(n), so iron Sharpness, Efficiency or Protection ranges 1–3 and
        // diamond 1–4. For example, a diamond chestplate (kind 5) is named "Blood-forged Plate"
        // and gets Unbreaking 1–3, Protection 1–4 and a 20% chance of Thorns I.
        switch (kind) {
            case 0, 1 -> {
                enchant(stack, access, Enchantments.SHARPNESS, 1 + r.nextInt(diamond ? 4 : 3));
                if (r.nextInt(10) < 3) enchant(stack, access, Enchantments.FIRE_ASPECT, 1);
                if (r.nextInt(10) < 2) enchant(stack, access, Enchantments.KNOCKBACK, 1);
            }
            case 2, 3 -> {
                enchant(stack, access, Enchantments.EFFICIENCY, 1 + r.nextInt(diamond ? 4 : 3));
                // Fortune can land on shovels as well as pickaxes, at level 1 or 2.
                if (r.nextInt(10) < 2) enchant(stack, access, Enchantments.FORTUNE, 1 + r.nextInt(2));
            }
            case 4, 5, 6, 7 -> {
                enchant(stack, access, Enchantments.PROTECTION, 1 + r.nextInt(diamond ? 4 : 3));
                if (r.nextInt(10) < 2) enchant(stack, access, Enchantments.THORNS, 1);
            }
            default -> {
                enchant(stack, access, Enchantments.POWER, 1 + r.nextInt(3));
                if (r.nextInt(10) < 4) enchant(stack, access, Enchantments.PUNCH, 1);
                // nextInt(20) == 0 is one in twenty, so Flame appears on 5% of bows, against 40%
                // for Punch.
                if (r.nextInt(20) == 0) enchant(stack, access, Enchantments.FLAME, 1);
            }
        }
        return stack;
    }

    private static void enchant(ItemStack stack, RegistryAccess access,
                                ResourceKey<Enchantment> key, int level) {
        // getOrThrow throws if the key is absent from the enchantment registry, so a missing entry
        // fails the whole roll rather than skipping one affix.
        Holder<Enchantment> e = access.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
        stack.enchant(e, level);
    }
}
