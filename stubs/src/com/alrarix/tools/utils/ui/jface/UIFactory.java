/*
 * Stand-in for the maker's UIFactory (its UI widgets bundle can't be had).
 */
package com.alrarix.tools.utils.ui.jface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Builds widgets into a parent; {@link #composite(int)} makes a new parent until {@link #pop()}.
 * Widgets report to callbacks; one given as null falls back to the factory's own.
 */
public class UIFactory {

    /** What a widget calls when something happens to it. */
    public interface Callback {
        void call(Object... args);
    }

    /** The callback that does nothing. */
    public static final Callback DEFAULT_CALLBACK = new Callback() {
        @Override
        public void call(Object... args) {
        }
    };

    private final Deque<Composite> parents = new ArrayDeque<Composite>();
    private final Callback callback;

    private UIFactory(Composite parent, Callback callback) {
        parents.push(parent);
        this.callback = callback == null ? DEFAULT_CALLBACK : callback;
    }

    public static UIFactory on(Composite parent, Callback callback) {
        return new UIFactory(parent, callback);
    }

    /** A callback that calls the target's method of that name and parameters, whatever its access. */
    public static Callback callback(final Object target, String method, Class<?>... params) {
        final Method found = find(target.getClass(), method, params);
        found.setAccessible(true);
        return new Callback() {
            @Override
            public void call(Object... args) {
                try {
                    found.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private static Method find(Class<?> type, String method, Class<?>... params) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(method, params);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(type.getName() + "." + method); //$NON-NLS-1$
    }

    /** A search field showing the message while empty: each change calls onChange, Enter calls onSearch with the text. */
    public Text searchField(String message, Callback onChange, Callback onSearch) {
        final Text text = new Text(parents.peek(), SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        if (message != null) {
            text.setMessage(message);
        }
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        final Callback changed = onChange == null ? callback : onChange;
        final Callback search = onSearch == null ? callback : onSearch;
        text.addListener(SWT.Modify, new Listener() {
            @Override
            public void handleEvent(Event event) {
                changed.call();
            }
        });
        text.addListener(SWT.DefaultSelection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                search.call(text.getText());
            }
        });
        // Enter searches instead of pressing the dialog's default button.
        text.addListener(SWT.Traverse, new Listener() {
            @Override
            public void handleEvent(Event event) {
                event.doit &= event.detail != SWT.TRAVERSE_RETURN;
            }
        });
        return text;
    }

    /** A new composite of that many columns, which becomes the parent. */
    public Composite composite(int columns) {
        Composite composite = new Composite(parents.peek(), SWT.NONE);
        composite.setLayout(new GridLayout(columns, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        parents.push(composite);
        return composite;
    }

    /** A browser; throws SWTError where the platform has none. */
    public Browser html(int style) {
        Browser browser = new Browser(parents.peek(), style);
        browser.setLayoutData(new GridData(GridData.FILL_BOTH));
        return browser;
    }

    /** Ends the newest composite, and returns it. */
    public Composite pop() {
        return parents.pop();
    }
}
