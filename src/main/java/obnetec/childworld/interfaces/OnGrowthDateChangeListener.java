package obnetec.childworld.interfaces;

/**
 * Reports the index of the growth measurement chosen in CustomGrowthDateSwitcher.
 */
public interface OnGrowthDateChangeListener {
    void selectedDateChangedCallback(int index);
}
