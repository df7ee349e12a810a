package com.ixvara.mementofx.calc;

public class CalcEvaluator {

    /**
     * Escapes a field title for use inside a #{...} placeholder: a closing brace would end it early.
     */
    public static String escapeVariableName(String name) {
        return name.replace("}", "\\}");
    }
}
