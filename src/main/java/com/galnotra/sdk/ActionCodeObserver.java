/*
 * Turns notification type 102 into one of four empty hooks, picked by the first data element, so a
 * subclass overrides only the actions it needs.
 */
package com.galnotra.sdk;

public abstract class ActionCodeObserver extends Observer {

    @Override
    public final void onUpdate(int action, Object[] data) {
        switch (action) {
            case 102:
                if (data != null && data.length >= 1) {
                    // The first element must be an Integer, or the cast throws. For example, data
                    // {3} calls onActionThree, and any value outside 1 to 4 is ignored.
                    int behavior = (int) data[0];
                    switch (behavior) {
                        case 1:
                            onActionOne();
                            break;
                        case 2:
                            onActionTwo();
                            break;
                        case 3:
                            onActionThree();
                            break;
                        case 4:
                            onActionFour();
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    protected void onActionOne() {

    }

    protected void onActionTwo() {

    }

    protected void onActionThree() {

    }

    protected void onActionFour() {

    }
}
