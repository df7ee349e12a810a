package com.ixvara.mementofx;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once for the tests (run under xvfb-run) and runs code on its thread.
 */
public final class FxTestSupport {
    private static boolean started;

    private FxTestSupport() {
    }

    public static synchronized void startToolkit() throws InterruptedException {
        if (started)
            return;
        CountDownLatch latch = new CountDownLatch(1);
        try {
            Platform.startup(latch::countDown);
        } catch (IllegalStateException alreadyStarted) {
            latch.countDown();
        }
        Platform.setImplicitExit(false);
        latch.await(30, TimeUnit.SECONDS);
        started = true;
    }

    /** Runs the call on the FX thread and waits for its result, rethrowing what it threw. */
    public static <T> T onFx(Callable<T> call) throws Exception {
        startToolkit();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof Exception)
                throw (Exception) e.getCause();
            throw new AssertionError(e.getCause());
        }
    }

    /** Waits until the FX thread has handled everything queued so far (e.g. a service's onSucceeded). */
    public static void waitForFx() throws Exception {
        onFx(() -> null);
    }
}
