/* Stand-in for the game's script side (its JavaScript engine is not rebuilt here): each reply is one log line (tag "Script"). */
package script;

import android.util.Log;

public class ScriptBridge {
    public static void call(String key, String value) {
        Log.i("Script", key + " <- " + value);
    }
}
