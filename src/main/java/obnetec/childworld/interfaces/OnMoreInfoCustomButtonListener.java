package obnetec.childworld.interfaces;

import obnetec.childworld.api.classes.Safety.EnumSafetyType;

/**
 * Tap on a ControlButtonMoreInfo row: its safety type and its label text.
 */
public interface OnMoreInfoCustomButtonListener {
    void onClick(EnumSafetyType type, String title);
}
