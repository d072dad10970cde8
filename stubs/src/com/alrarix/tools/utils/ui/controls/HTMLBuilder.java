/*
 * Stand-in for the maker's HTMLBuilder (its UI widgets bundle can't be had).
 */
package com.alrarix.tools.utils.ui.controls;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Builds a short document of headings and lists, as HTML styled by a style sheet or as plain text. */
public class HTMLBuilder {

    private final StringBuilder out = new StringBuilder();
    private final boolean plainText;

    public HTMLBuilder(URL css, boolean plainText) {
        this.plainText = plainText;
        if (!plainText) {
            out.append("<html><head><style>").append(read(css)).append("</style></head><body>"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public void heading(String text) {
        out.append(plainText ? text + "\n" : "<h3>" + escape(text) + "</h3>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public void ulistStart() {
        out.append(plainText ? "" : "<ul>"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void item(String text) {
        out.append(plainText ? "  - " + text + "\n" : "<li>" + escape(text) + "</li>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    public void ulistEnd() {
        out.append(plainText ? "\n" : "</ul>"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String done() {
        return plainText ? out.toString() : out + "</body></html>"; //$NON-NLS-1$
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }

    /** The style sheet's text; a missing one leaves the document unstyled. */
    private static String read(URL css) {
        if (css != null) {
            try (InputStream in = css.openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // unstyled
            }
        }
        return ""; //$NON-NLS-1$
    }
}
