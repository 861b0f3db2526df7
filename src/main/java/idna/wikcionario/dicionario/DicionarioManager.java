/*
 * Holds one shared Dicionario in a static field. initInstance stores it without closing any
 * previous one, getInstance returns it or null, and closeInstance closes and clears it.
 */
package idna.wikcionario.dicionario;

import android.util.Log;

public class DicionarioManager {
    static String TAG = "WDic/DicMan";

    private static Dicionario instance;

    public static void initInstance(Dicionario aDicionario) {
        instance = aDicionario;
    }

    public static Dicionario getInstance() {
        return instance;
    }

    public static void closeInstance() {
        Log.i(TAG, "closeInstance");
        if (instance!=null) {
            instance.close();
            instance = null;
        }
    }

}
