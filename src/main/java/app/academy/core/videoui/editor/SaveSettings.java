/*
 * Immutable once built. The Builder starts both flags at true, so new Builder().build() crops the
 * border and clears the drawing unless a setter turns either off.
 */
package app.academy.core.videoui.editor;

/**
 * How PhotoEditor.saveAsFile writes the picture: clearViewsEnabled wipes the drawing after the
 * save, transparencyEnabled crops away the fully transparent border.
 */
public class SaveSettings {
    public final boolean clearViewsEnabled;
    public final boolean transparencyEnabled;

    /**
     * Private, so the Builder is the only way to get an instance.
     */
    private SaveSettings(Builder builder) {
        clearViewsEnabled = builder.clearViewsEnabled;
        transparencyEnabled = builder.transparencyEnabled;
    }

    public static class Builder {
        private boolean clearViewsEnabled = true;
        private boolean transparencyEnabled = true;

        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            this.clearViewsEnabled = clearViewsEnabled;
            return this;
        }

        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            this.transparencyEnabled = transparencyEnabled;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}
