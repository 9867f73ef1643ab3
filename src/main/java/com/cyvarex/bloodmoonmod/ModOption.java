package com.cyvarex.bloodmoonmod;

import java.util.function.Supplier;

/**
 * One row of the config menu: name, category, live value display, and an
 * adjuster that changes the value in-place.
 */
public final class ModOption {

    public final String label;
    public final String category;
    public final Supplier<String> value;
    public final Adjuster adjuster;

    /**
     * Called with the step direction from the menu; implementations clamp or wrap on their own.
     */
    public interface Adjuster {
        /** dir: +1 next/plus/toggle, -1 prev/minus/toggle. */
        void adjust(int dir);
    }

    public ModOption(String label, String category, Supplier<String> value, Adjuster adjuster) {
        this.label = label;
        this.category = category;
        this.value = value;
        this.adjuster = adjuster;
    }

    /**
     * Empty query matches every option because every string contains "".
     */
    public boolean matches(String query) {
        String q = query.toLowerCase();
        return label.toLowerCase().contains(q) || category.toLowerCase().contains(q);
    }

    public String display() {
        return label + ": " + value.get();
    }
}
