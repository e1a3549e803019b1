/*
 * Pairs an IRouter with the engine name NavRouter stores it under, plus a priority value.
 */
package com.dratavia.platform.router;

public class RouterData {
    /**
     * By name, smaller numbers mean higher priority: 1 high, 2 normal, 3 low.
     */
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;
    public static final int PRIORITY_LOW = 3;

    private IRouter router;
    private int priority;
    /**
     * Used as the key in NavRouter's engine map and must match the engineName passed to toUri.
     */
    private String engine;

    public RouterData(IRouter router, String engine) {
        // The two-argument form defaults the priority to PRIORITY_HIGH.
        this(router, PRIORITY_HIGH, engine);
    }

    public RouterData(IRouter router, int priority, String engine) {
        this.router = router;
        this.priority = priority;
        this.engine = engine;
    }

    public static int getPriorityHigh() {
        return PRIORITY_HIGH;
    }

    public static int getPriorityNormal() {
        return PRIORITY_NORMAL;
    }

    public static int getPriorityLow() {
        return PRIORITY_LOW;
    }

    public IRouter getRouter() {
        return router;
    }

    public int getPriority() {
        return priority;
    }

    public String getEngine() {
        return engine;
    }
}
