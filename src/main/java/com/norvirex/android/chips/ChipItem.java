/*
 * Data behind one chip; ChipsView itself calls only getLabel, and Chip.getItem hands the whole
 * item back.
 */
package com.norvirex.android.chips;

/**
 * An item that a {@link ChipsView} shows as a chip. The chip shows {@link #getLabel()}.
 */
public interface ChipItem {

    String getId();

    String getLabel();

    String getInfo();

    String getSecondaryId();

    String getAvatarPhoto();
}
