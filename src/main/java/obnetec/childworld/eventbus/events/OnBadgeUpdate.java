/*
 * Carries one int count, set at construction and read back through getCount.
 */
package obnetec.childworld.eventbus.events;

public class OnBadgeUpdate {
    private int mCnt;

    public OnBadgeUpdate(int cnt) {
        mCnt = cnt;
    }

    public int getCount() {
        return mCnt;
    }
}
