/*
 * Builds a config menu that rebuilds all of its widgets from three fields (category, query and
 * page) whenever one of them changes, so init decides on each pass whether to show the home view
 * or the paged list view. The list view creates a fixed set of rows sized to the window, and
 * updateRows then fills them from the filtered options and hides the rows it does not need.
 * Home-view buttons and the search box only change state and call rebuildWidgets, which runs init
 * again. The Start and Stop buttons hand their work to the integrated server's thread instead of
 * changing the world from the client thread.
 */
package com.cyvarex.bloodmoonmod.client;

import com.cyvarex.bloodmoonmod.BloodMoonMod;
import com.cyvarex.bloodmoonmod.FourthNightConfig;
import com.cyvarex.bloodmoonmod.ModConfigOptions;
import com.cyvarex.bloodmoonmod.ModOption;
import com.cyvarex.bloodmoonmod.Presets;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * Fourth Night config menu.
 *
 * <p>Two views:
 * <ul>
 *   <li><b>Home</b> — a search box, the 3-tier preset and a category grid.</li>
 *   <li><b>List</b> — paged rows for one category or the search results.
 *       Each row has {@code ◀ value ▶}. Only as many {@value #ROW_H}-px rows
 *       as fit on screen are materialized.</li>
 * </ul>
 *
 * <p>Both views share a bottom bar with Blood Moon start/stop controls
 * (singleplayer only), Save and Done.
 */
public final class ConfigScreen extends Screen {

    /**
     * Spacing for list rows and for category grid rows; it also sets how many rows fit on one
     * page.
     */
    private static final int ROW_H = 22;

    /**
     * Rebuilt on every init, so each rebuild sees option values that a preset or adjuster has just
     * changed.
     */
    private List<ModOption> allOptions;
    private List<String> categories;

    /** null → home view; non-null → list view of this category. */
    private String category;
    /**
     * A non-blank query overrides category: the list then shows search matches from every
     * category.
     */
    private String query = "";
    /**
     * Zero-based; it may briefly go out of range from the page buttons until updateRows clamps it.
     */
    private int page;

    // Search box (home view, or list view while searching).
    private EditBox searchBox;

    // List-view widget arrays (sized to perPage at init).
    private StringWidget[] rowLabels;
    private Button[] leftBtns;
    private Button[] rightBtns;
    private ModOption[] rowOptions;
    private StringWidget pageLabel;
    private Button pagePrev;
    private Button pageNext;
    /**
     * Derived from the window height in initListView and at least 1.
     */
    private int perPage;

    public ConfigScreen() {
        super(Component.literal("Fourth Night"));
    }

    @Override
    public boolean isPauseScreen() {
        return false; // the game keeps running behind the menu
    }

    @Override
    protected void init() {
        // LinkedHashSet drops duplicate categories but keeps them in first-seen order, so the grid
        // follows the order of the option list.
        allOptions = ModConfigOptions.build();
        LinkedHashSet<String> cats = new LinkedHashSet<>();
        for (ModOption o : allOptions) cats.add(o.category);
        categories = new ArrayList<>(cats);

        int cx = this.width / 2;
        this.addRenderableWidget(new StringWidget(
                cx - 100, 8, 200, 16,
                Component.literal("☾ Fourth Night ☽")
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                this.font));

        // A search from home sets query while category stays null, and that still selects the list
        // view.
        boolean listView = category != null || !query.isBlank();
        if (listView) initListView(cx);
        else initHomeView(cx);

        initBottomBar(cx);

        // Runs only after every list widget exists, because it writes into the row arrays and the
        // page label and buttons.
        if (listView) updateRows();
    }

    // ---------------------------------------------------------------------
    // Home view.
    // ---------------------------------------------------------------------
    private void initHomeView(int cx) {
        searchBox = new EditBox(this.font, cx - 100, 26, 200, 18,
                Component.literal("Search"));
        searchBox.setHint(Component.literal("Search all settings..."));
        // The value is set before the responder is attached, so it triggers no rebuild.
        searchBox.setValue("");
        // Blank input is ignored here because home already shows everything; the first non-blank
        // edit switches to the list view through a rebuild.
        searchBox.setResponder(s -> {
            if (!s.isBlank()) {
                query = s;
                page = 0;
                this.rebuildWidgets();
            }
        });
        this.addRenderableWidget(searchBox);

        // Preset row — highlights the level matching the current values.
        Presets.Level cur = Presets.current(FourthNightConfig.get());
        // Presets.current returns null when the values match no preset level, and the label then
        // reads "Custom".
        this.addRenderableWidget(new StringWidget(
                cx - 158, 50, 316, 12,
                Component.literal("Difficulty:  "
                        + (cur == null ? "Custom" : pretty(cur)))
                        .withStyle(ChatFormatting.GRAY),
                this.font));
        // Preset buttons are 102 px wide and 106 px apart, which spans the same 316 px as the
        // label above.
        addPresetButton(cx - 158, 64, Presets.Level.NORMAL, cur,
                ChatFormatting.GREEN);
        addPresetButton(cx - 52, 64, Presets.Level.HARD, cur,
                ChatFormatting.GOLD);
        addPresetButton(cx + 54, 64, Presets.Level.NIGHTMARE, cur,
                ChatFormatting.DARK_RED);

        // Category grid: two columns, each button shows its option count.
        int top = 94;
        // Even indices go in the left column and odd ones in the right; for example i = 3 gives
        // col 1, row 1 at x = cx + 4, y = 116.
        for (int i = 0; i < categories.size(); i++) {
            String cat = categories.get(i);
            int col = i % 2;
            int row = i / 2;
            // Counts by a full scan of the options for each category, which is repeated on every
            // rebuild.
            int count = 0;
            for (ModOption o : allOptions) {
                if (o.category.equals(cat)) count++;
            }
            this.addRenderableWidget(Button.builder(
                            Component.literal(cat + "  ")
                                    .append(Component.literal("(" + count + ")")
                                            .withStyle(ChatFormatting.DARK_GRAY)),
                            b -> {
                                category = cat;
                                page = 0;
                                this.rebuildWidgets();
                            })
                    .pos(cx - 158 + col * 162, top + row * ROW_H)
                    .size(154, 20)
                    .build());
        }
    }

    private void addPresetButton(int x, int y, Presets.Level l,
            Presets.Level cur, ChatFormatting color) {
        // Reference comparison of the enum constant; a null cur (custom values) marks no button.
        boolean active = l == cur;
        Component label = Component.literal((active ? "✔ " : "") + pretty(l))
                .withStyle(color);
        this.addRenderableWidget(Button.builder(label, b -> {
                    // After applying and saving, the rebuild refreshes both the checkmark and the
                    // Difficulty label.
                    Presets.apply(FourthNightConfig.get(), l);
                    FourthNightConfig.get().save();
                    this.rebuildWidgets();
                })
                .pos(x, y).size(102, 20).build());
    }

    private static String pretty(Presets.Level l) {
        String n = l.name();
        // Capitalises only the first letter, e.g. NIGHTMARE becomes "Nightmare".
        return n.charAt(0) + n.substring(1).toLowerCase();
    }

    // ---------------------------------------------------------------------
    // List view.
    // ---------------------------------------------------------------------
    private void initListView(int cx) {
        boolean searching = !query.isBlank();

        this.addRenderableWidget(Button.builder(Component.literal("◀ Back"),
                        b -> {
                            // Clearing both fields always returns to home, whether the list came
                            // from a category or a search.
                            category = null;
                            query = "";
                            page = 0;
                            this.rebuildWidgets();
                        })
                .pos(cx - 158, 24).size(60, 20).build());

        if (searching) {
            searchBox = new EditBox(this.font, cx - 92, 25, 190, 18,
                    Component.literal("Search"));
            // Carries the query over into the new box, which was created by the rebuild that
            // started the search.
            searchBox.setValue(query);
            searchBox.setResponder(s -> {
                query = s;
                page = 0;
                // Blank input rebuilds back to home. Other input only refreshes the rows, so the
                // box keeps its focus and cursor.
                if (s.isBlank()) this.rebuildWidgets();
                else updateRows();
            });
            this.addRenderableWidget(searchBox);
            // Lets typing continue straight after the rebuild that replaced the home search box.
            this.setInitialFocus(searchBox);
        } else {
            this.addRenderableWidget(new StringWidget(
                    cx - 92, 28, 190, 12,
                    Component.literal(category).withStyle(ChatFormatting.GOLD),
                    this.font));
        }

        int top = 52;
        // Reserves 44 px at the bottom for the page controls and the bottom bar.
        int bottom = this.height - 44;
        // For example, a height of 240 gives (196 - 52) / 22 = 6 rows.
        perPage = Math.max(1, (bottom - top) / ROW_H);
        rowLabels = new StringWidget[perPage];
        leftBtns = new Button[perPage];
        rightBtns = new Button[perPage];
        rowOptions = new ModOption[perPage];

        for (int i = 0; i < perPage; i++) {
            int y = top + i * ROW_H;
            // Each button's lambda captures its own row index, so it acts on whatever option
            // updateRows has put in that slot.
            final int row = i;

            // addRenderableWidget returns the widget it was given, so the arrays hold the live
            // widgets that updateRows changes.
            leftBtns[i] = this.addRenderableWidget(
                    Button.builder(Component.literal("◀"),
                                    b -> adjustRow(row, -1))
                            .pos(cx - 158, y).size(20, 20).build());

            // Row label showing the option's current value.
            rowLabels[i] = this.addRenderableWidget(new StringWidget(
                    cx - 132, y + 5, 264, 12, Component.empty(), this.font));

            rightBtns[i] = this.addRenderableWidget(
                    Button.builder(Component.literal("▶"),
                                    b -> adjustRow(row, 1))
                            .pos(cx + 138, y).size(20, 20).build());
        }

        pageLabel = this.addRenderableWidget(new StringWidget(
                cx - 80, this.height - 40, 160, 12, Component.empty(), this.font));
        pagePrev = this.addRenderableWidget(
                Button.builder(Component.literal("◀ Page"),
                                b -> { page--; updateRows(); })
                        .pos(cx - 158, this.height - 42).size(50, 16).build());
        pageNext = this.addRenderableWidget(
                Button.builder(Component.literal("Page ▶"),
                                b -> { page++; updateRows(); })
                        .pos(cx + 108, this.height - 42).size(50, 16).build());
    }

    // ---------------------------------------------------------------------
    // Bottom bar (both views).
    // ---------------------------------------------------------------------
    private void initBottomBar(int cx) {
        // Start and Stop need an integrated server, which exists only in singleplayer.
        boolean sp = minecraft != null
                && minecraft.getSingleplayerServer() != null;

        Button start = Button.builder(
                        Component.literal("Start Blood Moon")
                                .withStyle(ChatFormatting.DARK_RED),
                        b -> serverAction(true))
                .pos(cx - 158, this.height - 22).size(110, 20).build();
        Button stop = Button.builder(Component.literal("Stop"),
                        b -> serverAction(false))
                .pos(cx - 44, this.height - 22).size(50, 20).build();
        start.active = sp;
        stop.active = sp;
        this.addRenderableWidget(start);
        this.addRenderableWidget(stop);

        this.addRenderableWidget(Button.builder(
                        Component.literal("Save").withStyle(ChatFormatting.GREEN),
                        b -> {
                            FourthNightConfig.get().save();
                            // The confirmation lasts until the next rebuild, which creates a new
                            // Save button.
                            b.setMessage(Component.literal("Saved ✔")
                                    .withStyle(ChatFormatting.DARK_GREEN));
                        })
                .pos(cx + 10, this.height - 22).size(60, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Done"),
                        b -> this.onClose())
                .pos(cx + 74, this.height - 22).size(84, 20).build());
    }

    // ---------------------------------------------------------------------
    // Row plumbing.
    // ---------------------------------------------------------------------
    private void adjustRow(int row, int dir) {
        ModOption opt = rowOptions[row];
        // Rows past the end of the filtered list have a null option, so their arrows do nothing.
        if (opt == null) return;
        // The adjuster changes the option in place; updateRows then redraws the labels with the
        // new value.
        opt.adjuster.adjust(dir);
        updateRows();
    }

    /**
     * Re-resolves the filtered option list and rewrites the visible rows
     * in place. Also re-clamps the page index so a shrinking search-result
     * set never strands the user on an empty page.
     */
    private void updateRows() {
        // Guards against calls made while the home view is shown, when the row arrays have not
        // been built.
        if (rowOptions == null) return; // list view not built yet
        List<ModOption> filtered = new ArrayList<>();
        boolean searching = !query.isBlank();
        for (ModOption o : allOptions) {
            // Searching uses each option's own matches test across all categories; otherwise the
            // category must match exactly.
            if (searching ? o.matches(query) : o.category.equals(category)) {
                filtered.add(o);
            }
        }
        // For example, 13 matches with perPage 6 give ceil(2.17) = 3 pages; no matches still gives
        // 1 page.
        int pages = Math.max(1, (int) Math.ceil(filtered.size() / (double) perPage));
        // Pulls page back into range when results shrink or a page button steps past either end.
        page = Math.max(0, Math.min(page, pages - 1));

        for (int i = 0; i < perPage; i++) {
            // Row i shows the filtered entry at page * perPage + i, e.g. page 2, row 0 is entry
            // 12.
            int idx = page * perPage + i;
            if (idx < filtered.size()) {
                ModOption o = filtered.get(idx);
                rowOptions[i] = o;
                rowLabels[i].setMessage(Component.literal(o.display()));
                rowLabels[i].visible = true;
                leftBtns[i].visible = true;
                rightBtns[i].visible = true;
            } else {
                rowOptions[i] = null;
                rowLabels[i].visible = false;
                leftBtns[i].visible = false;
                rightBtns[i].visible = false;
            }
        }
        pageLabel.setMessage(Component.literal(
                "Page " + (page + 1) + " / " + pages + "   ("
                        + filtered.size() + " settings)")
                .withStyle(ChatFormatting.GRAY));
        // Page buttons appear only when there is more than one page.
        boolean multi = pages > 1;
        pagePrev.visible = multi;
        pageNext.visible = multi;
    }

    private void serverAction(boolean start) {
        if (minecraft == null) return;
        IntegratedServer srv = minecraft.getSingleplayerServer();
        if (srv == null) return;
        // execute schedules the lambda on the server thread, so forceStart and forceStop never
        // touch the level from the client thread.
        srv.execute(() -> {
            // Both actions always target the overworld, whichever dimension the player is in.
            ServerLevel ow = srv.overworld();
            if (start) BloodMoonMod.ENGINE.forceStart(ow);
            else BloodMoonMod.ENGINE.forceStop(ow);
        });
    }
}
