/*
 * Wires the mod into Fabric at startup. Server tick, entity death, damage, entity load and
 * server-stopping events all go to one shared MoonEngine. An operator-only /bloodmoon command tree
 * calls the same engine for status, start and stop. Every level and command shares that engine's
 * state, and each command acts on the level of whoever runs it.
 */
package com.cyvarex.bloodmoonmod;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public final class BloodMoonMod implements ModInitializer {
    /**
     * One engine serves the whole server, and both the event handlers and the command executors
     * reach it through this field.
     */
    public static final MoonEngine ENGINE = new MoonEngine();

    @Override
    public void onInitialize() {
        // The handlers are method references, so each must match its Fabric callback's signature.
        // ALLOW_DAMAGE expects a boolean that decides whether the damage goes through.
        ServerTickEvents.END_SERVER_TICK.register(ENGINE::tick);
        ServerLivingEntityEvents.AFTER_DEATH.register(ENGINE::onDeath);
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(ENGINE::onDamage);
        ServerEntityEvents.ENTITY_LOAD.register(ENGINE::onEntityLoad);
        ServerLifecycleEvents.SERVER_STOPPING.register(ENGINE::shutdown);

        // Operator-only /bloodmoon command tree.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> dispatcher.register(
                Commands.literal("bloodmoon")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(ctx -> {
                            // A bare /bloodmoon reports the same status as /bloodmoon status. The
                            // supplier builds the message only when needed, and false keeps it out
                            // of the operator broadcast.
                            ctx.getSource().sendSuccess(() -> ENGINE.status(ctx.getSource().getLevel()), false);
                            return 1;
                        })
                        .then(Commands.literal("status")
                                .executes(ctx -> {
                                    ctx.getSource().sendSuccess(() -> ENGINE.status(ctx.getSource().getLevel()), false);
                                    return 1;
                                }))
                        .then(Commands.literal("start")
                                .executes(ctx -> {
                                    ServerLevel level = ctx.getSource().getLevel();
                                    // forceStart's boolean picks the reply. On success, true also
                                    // echoes the message to other operators; otherwise only the
                                    // caller is told a moon is already active.
                                    if (ENGINE.forceStart(level)) {
                                        ctx.getSource().sendSuccess(() -> Component.literal("☾ The Blood Moon answers your call.").withStyle(ChatFormatting.DARK_RED), true);
                                    } else {
                                        ctx.getSource().sendFailure(Component.literal("The Blood Moon already hangs overhead."));
                                    }
                                    return 1;
                                }))
                        .then(Commands.literal("stop")
                                .executes(ctx -> {
                                    // Same pattern as start: the returned boolean chooses between
                                    // the broadcast reply and the failure message.
                                    if (ENGINE.forceStop(ctx.getSource().getLevel())) {
                                        ctx.getSource().sendSuccess(() -> Component.literal("The moon relents... for now.").withStyle(ChatFormatting.GRAY), true);
                                    } else {
                                        ctx.getSource().sendFailure(Component.literal("No blood moon is active."));
                                    }
                                    return 1;
                                }))
                        .then(Commands.literal("config")
                                .executes(ctx -> {
                                    // Only sends a hint pointing to the in-game screen and reads
                                    // or changes no settings.
                                    ctx.getSource().sendSuccess(() -> Component.literal("Press B in-game to open the Fourth Night config screen — no commands needed. It has Start/Stop buttons and every setting with search.").withStyle(ChatFormatting.AQUA), false);
                                    return 1;
                                }))
        ));
    }
}
