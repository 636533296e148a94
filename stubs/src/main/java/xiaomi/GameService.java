/*
 * Stand-in for the Xiaomi game service (consent, sign-in, exit), which can't be had here. It keeps
 * the player's consent in the app's preferences, signs in only after it, and confirms an exit at
 * once.
 */
package xiaomi;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GameService {

    private GameService() {}

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xiaomi_game_service", Context.MODE_PRIVATE);
    }

    public static void agree(Context context) {
        prefs(context).edit().putBoolean("agreed", true).apply();
    }

    /** Returns a new session id, or null while the player has not agreed. */
    public static String login(Context context) {
        return prefs(context).getBoolean("agreed", false) ? UUID.randomUUID().toString() : null;
    }

    public static void exit(Runnable onConfirmed) {
        onConfirmed.run();
    }
}
