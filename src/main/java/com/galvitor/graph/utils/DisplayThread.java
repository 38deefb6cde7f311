/*
 * Redraws a SurfaceView on a background thread when asked, at most once per 33 ms interval.
 * Callers queue a draw with redraw and end the loop with stopDrawing; both feed a one-slot queue
 * that run takes from, so a burst of requests between frames becomes one draw.
 */
package com.galvitor.graph.utils;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Поток для перерисовки всех объектов
 */
public class DisplayThread extends Thread {
    private static final int THREAD_MAX_REDRAW_RATE = 33;

    private enum DrawType {
        DRAW, STOP
    }

    @NonNull
    private final SurfaceHolder surfaceHolder;
    @NonNull
    private final SurfaceView surfaceView;
    @NonNull
    private final BlockingQueue<DrawType> blockingQueue;

    public DisplayThread(@NonNull final SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.surfaceHolder = surfaceView.getHolder();
        // Capacity one makes offer in redraw drop a request while one is already pending.
        this.blockingQueue = new LinkedBlockingQueue<>(1);
    }

    public synchronized void redraw() {
        blockingQueue.offer(DrawType.DRAW);
    }

    public synchronized void stopDrawing() {
        // Clearing first frees the single slot so STOP is not blocked by a pending DRAW, which is
        // dropped. Both methods lock the thread, so no redraw fills the slot in between.
        blockingQueue.clear();
        blockingQueue.add(DrawType.STOP);
    }

    @Override
    public void run() {
        long lastDrawTime = 0;
        while (true) {
            Canvas canvas = null;
            try {
                long timeSinceLast = System.currentTimeMillis() - lastDrawTime;
                if (timeSinceLast < THREAD_MAX_REDRAW_RATE) {
                    // Sleeps out the rest of the interval, then loops to check again; a draw 10 ms
                    // ago means a 23 ms sleep.
                    Thread.sleep(THREAD_MAX_REDRAW_RATE - timeSinceLast);
                } else {
                    // Blocks here until redraw or stopDrawing fills the slot.
                    DrawType type = blockingQueue.take();
                    if (type == DrawType.STOP) {
                        return;
                    }
                    // A null canvas skips drawing, yet postInvalidate still runs and lastDrawTime
                    // still advances.
                    canvas = surfaceHolder.lockCanvas();
                    synchronized (surfaceHolder) {
                        if (canvas != null) {
                            surfaceView.draw(canvas);
                        }
                        surfaceView.postInvalidate();
                    }
                    lastDrawTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                //ignore
            } finally {
                if (canvas != null) {
                    // Runs in finally, so a locked canvas is released even when drawing throws.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
