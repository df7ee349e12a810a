/*
 * Splits script text into style spans for a rich text area. One regex finds keywords, quoted
 * strings and comments, and the gaps between matches get an empty style list. The span lengths
 * always add up to the text length.
 */
package com.ixvara.mementofx.triggers;

import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

/**
 * Syntax highlighting of script text: keywords, strings and comments get the style classes
 * "keyword", "string" and "comment".
 */
public class JavaHighlighting {
    private static final String[] KEYWORDS = {"break", "case", "catch", "continue", "default", "delete", "do", "else",
            "false", "finally", "for", "function", "if", "in", "instanceof", "let", "new", "null", "return", "switch",
            "this", "throw", "true", "try", "typeof", "var", "void", "while"};

    private static final Pattern PATTERN = Pattern.compile("(?<KEYWORD>\\b(" + String.join("|", KEYWORDS) + ")\\b)"
            + "|(?<STRING>\"([^\"\\\\]|\\\\.)*\"|'([^'\\\\]|\\\\.)*')"
            + "|(?<COMMENT>//[^\\n]*|/\\*(.|\\R)*?\\*/)");

    public static StyleSpans<Collection<String>> computeHighlighting(String text) {
        Matcher matcher = PATTERN.matcher(text);
        StyleSpansBuilder<Collection<String>> spans = new StyleSpansBuilder<>();
        int last = 0;
        while (matcher.find()) {
            String style = matcher.group("KEYWORD") != null ? "keyword" : matcher.group("STRING") != null ? "string" : "comment";
            // Example: in "if x // y", "if" becomes a keyword span of 2, " x " a plain span of 3
            // and "// y" a comment of 4; the closing plain span then has length 0.
            spans.add(Collections.emptyList(), matcher.start() - last);
            spans.add(Collections.singleton(style), matcher.end() - matcher.start());
            last = matcher.end();
        }
        spans.add(Collections.emptyList(), text.length() - last);
        return spans.create();
    }
}
