/*
 * Stand-in for the LayaAir engine's script side, which is not part of this project. CallBackToJS
 * keeps each call in order, where a caller can read it, and logs it.
 */
package layaair.game.browser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ExportJavaFunction {

    /** Each call, in order: the class's name, the function's name and the value. */
    public static final List<String[]> calls = new ArrayList<>();

    public static synchronized void CallBackToJS(Class<?> cls, String function, String value) {
        calls.add(new String[] {cls.getName(), function, value});
        Log.i("ExportJavaFunction", cls.getName() + "." + function + "(" + value + ")");
    }
}
