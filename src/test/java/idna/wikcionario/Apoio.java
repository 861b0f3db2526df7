package idna.wikcionario;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import idna.wikcionario.dicionario.DicionarioManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the tests and the start share: starting the app, running its tasks, typing and touching. */
public class Apoio {
    private static PausedExecutorService executor;

    public static ActivityController<MainActivity> controlador() {
        // The dictionary is static: one left open by an earlier test's activity is closed first.
        DicionarioManager.closeInstance();
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        corre();
        return c;
    }

    public static MainActivity inicia() {
        return controlador().get();
    }

    /** Runs the AsyncTasks and the main looper until nothing is left to run. */
    public static void corre() {
        do {
            shadowOf(getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    /** Writes a dictionary under dic_filename in the files dir, from word, definition pairs. */
    public static void escreveDicionario(String... pares) throws IOException {
        Context ctx = RuntimeEnvironment.getApplication();
        File f = new File(ctx.getFilesDir(), ctx.getString(R.string.dic_filename));
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("create table Entrada(palavra text, palavra_sem_acentos text, definicao_zip blob)");
        for (int i = 0; i < pares.length; i += 2) {
            ContentValues v = new ContentValues();
            v.put("palavra", pares[i]);
            v.put("palavra_sem_acentos", Etc.tiraAcentos(pares[i].toLowerCase()));
            v.put("definicao_zip", Etc.deflate(pares[i + 1]));
            db.insert("Entrada", null, v);
        }
        db.close();
    }

    public static void escreve(MainActivity main, String texto) {
        ((EditText) main.findViewById(R.id.criterio)).setText(texto);
        corre();
    }

    public static void toca(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        corre();
    }

    public static List<String> resultados(MainActivity main) {
        ListAdapter a = ((ListView) main.findViewById(R.id.listaResultados)).getAdapter();
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++)
            l.add((String) a.getItem(i));
        return l;
    }

    /** Taps a result, as a user would, and lets the page finish as the WebView would. */
    public static WebView abre(MainActivity main, String palavra) {
        ListView lista = (ListView) main.findViewById(R.id.listaResultados);
        lista.performItemClick(null, resultados(main).indexOf(palavra), 0);
        return acabaPagina(main);
    }

    /** The options menu's titles, as the host would show them now. */
    public static List<String> menu(MainActivity main) {
        RoboMenu menu = preparaMenu(main);
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++)
            l.add(menu.getItem(i).getTitle().toString());
        return l;
    }

    public static void menu(MainActivity main, String titulo) {
        main.onOptionsItemSelected(preparaMenu(main).findMenuItem(titulo));
        corre();
    }

    private static RoboMenu preparaMenu(MainActivity main) {
        RoboMenu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Presses and releases Back; true when the activity used it and goes on. */
    public static boolean voltar(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        corre();
        return !main.isFinishing();
    }

    /** Calls the page's interface as the page script would. */
    public static void js(MainActivity main, String metodo, String... args) throws Exception {
        Object o = shadowOf((WebView) main.findViewById(R.id.definicoes)).getJavascriptInterface("jsinterface");
        Class<?>[] tipos = new Class<?>[args.length];
        Arrays.fill(tipos, String.class);
        o.getClass().getMethod(metodo, tipos).invoke(o, (Object[]) args);
        corre();
    }

    public static String pagina(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    public static WebView acabaPagina(MainActivity main) {
        corre();
        WebView web = (WebView) main.findViewById(R.id.definicoes);
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        corre();
        return web;
    }
}
