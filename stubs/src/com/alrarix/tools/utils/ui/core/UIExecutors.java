/*
 * Stand-in for the maker's UIExecutors (its UI widgets bundle can't be had).
 */
package com.alrarix.tools.utils.ui.core;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class UIExecutors {

    /**
     * An executor that runs its tasks on the control's UI thread, later, and skips them once the
     * control is disposed.
     */
    public static Executor async(final Control control) {
        final Display display = control.getDisplay();
        return new Executor() {
            @Override
            public void execute(final Runnable task) {
                if (!display.isDisposed()) {
                    display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            if (!control.isDisposed()) {
                                task.run();
                            }
                        }
                    });
                }
            }
        };
    }
}
