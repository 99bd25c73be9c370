package obnetec.childworld.interfaces;

/**
 * Reports from ControlEditTextWithHint whether its field holds text.
 */
public interface OnCustomFieldTextChange {
    void textChangeCallBack(boolean hasText);
}
