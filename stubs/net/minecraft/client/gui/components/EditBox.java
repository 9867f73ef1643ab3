// Stand-in for Minecraft's client: a text box; its responder runs on every change of the value.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private Component hint = Component.empty();
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public Component getHint() {
        return hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // Unlike Minecraft, there is no 32-character default cap.
        this.value = value;
        if (responder != null) responder.accept(value);
    }

    /** Typing: the text goes on the end of the value. */
    public void insertText(String text) {
        setValue(value + text);
    }
}
