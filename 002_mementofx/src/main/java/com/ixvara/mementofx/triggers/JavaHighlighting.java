package com.ixvara.mementofx.triggers;

import java.util.Collection;

import org.fxmisc.richtext.model.StyleSpans;

/**
 * Syntax highlighting of script text.
 */
public class JavaHighlighting {

    public static StyleSpans<Collection<String>> computeHighlighting(String text) {
        throw new UnsupportedOperationException();
    }
}
