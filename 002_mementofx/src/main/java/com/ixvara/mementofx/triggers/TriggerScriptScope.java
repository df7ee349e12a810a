package com.ixvara.mementofx.triggers;

import com.ixvara.droidbase.triggers.Trigger;

import java.util.function.Function;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * What a running script can see: the functions it puts into the script's global scope.
 */
public abstract class TriggerScriptScope {

    /**
     * Gets what the trigger needs before it runs; false when the user cancels.
     */
    protected boolean prepare(Trigger trigger) {
        return true;
    }

    /**
     * Called on the FX thread once the script has run.
     */
    protected void succeeded() {
    }

    /**
     * Puts this scope's functions into the script's global scope.
     */
    protected abstract void fill(Scriptable global);

    /**
     * A global function of the script; its arguments come as Java values.
     */
    protected static void define(Scriptable global, String name, Function<Object[], Object> function) {
        ScriptableObject.putProperty(global, name, new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                Object[] javaArgs = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Object a = args[i];
                    javaArgs[i] = Undefined.isUndefined(a) ? null : a instanceof CharSequence ? a.toString()
                            : a instanceof Scriptable ? Context.jsToJava(a, Object.class) : a;
                }
                return Context.javaToJS(function.apply(javaArgs), scope);
            }
        });
    }
}
