/*
 * Waits five seconds, calls the engine with 3 and an empty string, then clears the renderer's
 * restartScheduled flag so a new restart can be scheduled.
 */
package com.quanonia.application;

final class DelayedRestartTask implements Runnable {

    final GameRenderer renderer;

    DelayedRestartTask(GameRenderer holder) {
        renderer = holder;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        KarismaBridge.variableMethod4(3, "");
        renderer.restartScheduled = false;
    }
}
