/*
 * Runs the dictionary's single screen. On creation it loads preferences, sets up the layout, and
 * builds the Definicoes, Pesquisas, Favoritas and Navegacao helpers. It then copies the dictionary
 * file out of the assets if it is absent, opens it, registers it with DicionarioManager and starts
 * navigation. Back key, options menu, dialog and context-menu callbacks are routed to those
 * helpers. Navigation history is carried across rotation through the saved instance state, and the
 * shared dictionary is closed in onDestroy.
 */
package idna.wikcionario;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import idna.wikcionario.dicionario.Dicionario;
import idna.wikcionario.dicionario.DicionarioException;
import idna.wikcionario.dicionario.DicionarioManager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class MainActivity extends Activity {
    static String TAG = "WDic/Wikci-Main";

    protected Definicoes definicoes;
    protected Pesquisas pesquisas;
    protected Favoritas favoritas;
    public Navegacao navegacao;
    public SharedPreferences preferences;

    /**
     * Ids passed to showDialog; onCreateDialog and onPrepareDialog branch on them.
     */
    private static final int AJUDA_DIALOG = 1;
    private static final int FAVORITAS_DIALOG = 2;

    /**
     * Set by onPrepareOptionsMenu each time it rebuilds the menu; onOptionsItemSelected identifies
     * the chosen item by reference equality with these fields.
     */
    private MenuItem itemMarcar;
    private MenuItem itemDesmarcar;
    private MenuItem itemListaFavoritas;
    private MenuItem itemAjuda;
    private MenuItem itemVerOnline;
    private MenuItem itemActualizar;
    private MenuItem itemBack;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "ONCREATE");

        super.onCreate(savedInstanceState);

        // With false, the defaults from R.xml.preferences are written only the first time, so
        // values the user has changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        // Mostrar botao "Menu" se tablet Honeycomb ou se telemovel que nao tem menu key
        if(android.os.Build.VERSION.SDK_INT > 10 &&
                (android.os.Build.VERSION.SDK_INT < 14 || !ViewConfiguration.get(this).hasPermanentMenuKey())
           ) {
            // On API 11 to 13 the on-screen button is always shown; from API 14 it is shown only
            // when the device lacks a permanent menu key; on API 10 and below it is never shown.
            Log.i(TAG, "No menu key - vou mostrar botao no layout");
            ImageView botaoMenu = (ImageView)findViewById(R.id.botaoMenu);
            botaoMenu.setVisibility(View.VISIBLE);
            botaoMenu.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i(TAG, "Clicou no botao menu");
                    openOptionsMenu();
                    // Runs for every touch event of a press, not only on release; returning false
                    // leaves the event unconsumed.
                    return false;
                }
            });
        } else
            Log.i(TAG, "menu key is present");

        // Also sets TopCropImageView.LARGURA, which that view reads whenever its frame is set
        // during layout.
        ajustesLayout();

        // Pesquisas and Definicoes must exist before navegacao.inicio() runs, because its first
        // search is handed straight to main.pesquisas.
        definicoes = new Definicoes(this);
        pesquisas = new Pesquisas(this);
        favoritas = new Favoritas(this);
        navegacao = new Navegacao(this);

        // Mudar este nome caso haja uma nova versão deste dicionario
        String dicionarioFilename = this.getResources().getString(R.string.dic_filename);

        // Kept in the app's private files directory under the name from R.string.dic_filename.
        File f = new File(getFilesDir(), dicionarioFilename);

        // Copiar o dicionario dos assets na primeira execucao
        if(!f.exists()) {
            // The copy only happens when the file is absent, so an existing file is never
            // refreshed. A failed copy is logged and its partial file deleted, so the next start
            // copies again.
            f.getParentFile().mkdirs();
            try {
                Log.v(TAG, "Copying database...");
                FileUtils.copyInputStreamToFile(getAssets().open(dicionarioFilename), f);
            }
            catch(IOException ioe) {
                ioe.printStackTrace();
                f.delete();
            }
        }

        try {
            // If opening throws, only an error toast is shown and navegacao.inicio() is skipped,
            // so the search field's listeners are never installed.
            Dicionario dic = new Dicionario(f);
            String msg = "A usar dicionário " + dic.getVersao();
            Etc.toast(this, msg + "\n(" + dic.tamanho(true) + " entradas)", false);
            // Pesquisas looks the dictionary up through DicionarioManager and does no search while
            // it is missing or not open, so this must happen before navigation starts.
            DicionarioManager.initInstance(dic);

            navegacao.inicio();
        }
        catch (DicionarioException de) {
            Log.e(TAG, "initializing...", de);
            Etc.toast(this, "Erro dicionario", true);
        }
    }

    public void dicionarioPresente() {
        Log.i(TAG, "Dicionario presente!!!");
    }

    void ajustesLayout() {
        // Trabalhando icon mais escuro
        ProgressBar pg = (ProgressBar)this.findViewById(R.id.trabalhando);
        // MULTIPLY tints each pixel of the indeterminate spinner by the opaque brownish colour,
        // darkening it.
        pg.getIndeterminateDrawable().setColorFilter(0xFF854D11, PorterDuff.Mode.MULTIPLY);
        View rootView = this.findViewById(R.id.definicoes);
        rootView.setBackgroundColor(0x00000000);

        // Remover barra cinzenta na scrollbar
        ListView listaResultados = (ListView) this.findViewById(R.id.listaResultados);
        // A transparent cache colour hint stops the list from painting a solid colour behind
        // itself while scrolling.
        listaResultados.setCacheColorHint(0x00000000);

        Display display = getWindowManager().getDefaultDisplay();
        // Uses the longer screen side so the image covers the width in both orientations, e.g. a
        // 480x800 display gives 800.
        TopCropImageView.LARGURA = Math.max(display.getWidth(), display.getHeight());
    }

    //** COISAS DE MENUS ************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown");

        // Back first pops the navigation history; only when voltaAtras returns false (no history,
        // or a single search with empty text) does the default back handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && navegacao.voltaAtras())
            return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.i(TAG, "onPrepareOptionsMenu");

        // Rebuilt from scratch each time, so the items always match the current screen and
        // favourites.
        menu.clear();

        // Back, online view and star toggling only make sense while a definition is shown.
        if(!navegacao.aMostrarPesquisa()) {
            itemBack = menu.add("Voltar");
            itemVerOnline = menu.add("Ver online");

            if(definicoes.getEstrela())
                itemDesmarcar = menu.add("Desmarcar");
            else
                itemMarcar = menu.add("Marcar");
        }

        // The favourites item appears only when at least one favourite exists.
        if(favoritas.getLista().size() != 0)
            itemListaFavoritas = menu.add("Ver favoritas");

        itemAjuda = menu.add("Ajuda");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected");

        // An item field left over from an earlier build, such as itemMarcar after the star was
        // set, no longer matches any shown item, so it cannot be chosen by mistake.
        if(item == itemBack) {
            navegacao.voltaAtras();
            return true;
        }
        else if(item == itemMarcar) {
            definicoes.setEstrela(true);
            return true;
        }
        else if(item == itemDesmarcar) {
            definicoes.setEstrela(false);
            return true;
        }
        else if(item == itemListaFavoritas) {
            Log.i(TAG, "favoeria");
            showDialog(FAVORITAS_DIALOG);
            return true;
        }
        else if(item == itemVerOnline) {
            // Does nothing while no word is loaded.
            if(definicoes.getPalavra() != null)
                Etc.vePalavraOnline(this, definicoes.getPalavra());
            return true;
        }
        else if(item == itemAjuda) {
            showDialog(AJUDA_DIALOG);
            return true;
        }
        else
            return false;
    }

    /** Dialogs ****************************************************************************************/
    @Override
    protected Dialog onCreateDialog(int id) {
        // A managed dialog is created once per id and then reused; onPrepareDialog runs before
        // every display.
        Log.i(TAG, "onCreateDialog " + id);
        Dialog dialog = null;

        if(id == AJUDA_DIALOG) {
            final Dialog  ajudaDialog = new Dialog(this);
            ajudaDialog.setContentView(R.layout.ajuda_dialog);
            ajudaDialog.setCancelable(true);

            WebView ajudaWeb = (WebView)ajudaDialog.findViewById(R.id.ajudaWebView);
            ajudaWeb.setBackgroundColor(0x00000000);
            // The android_res URL loads the help page from the app's raw resources.
            ajudaWeb.loadUrl("file:///android_res/raw/ajuda.html");

            ((Button) ajudaDialog.findViewById(R.id.ajudaBotaoFechar)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ajudaDialog.cancel();
                }
            });
            dialog = ajudaDialog;
        } else if(id == FAVORITAS_DIALOG)
            dialog = favoritas.createDialog();

        return dialog;
    }

    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        // Refreshes the favourites dialog on every display, so favourites added since it was
        // created appear.
        if(id == FAVORITAS_DIALOG)
            favoritas.prepareDialog();
    }

    /**** Menu contexto ******/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.i(TAG, "onCreateContextMenu");
        super.onCreateContextMenu(menu, v, menuInfo);

        // Favoritas adds the items; every item then gets a listener that forwards to
        // onContextItemSelected and always reports the click as handled.
        favoritas.createContextMenu(menu, v, menuInfo);

        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                MainActivity.this.onContextItemSelected(item);
                return true;
            }
        };

        int t = menu.size();
        for(int i=0; i < t; i++)
            menu.getItem(i).setOnMenuItemClickListener(listener);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return favoritas.contextItemSelected(item);
    }

    /** Guarda o estado (para rodar) **********************************************/
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves the navigation history under the key "navegacao".
        navegacao.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Rebuilds the history and redraws the screen from its top entry.
        navegacao.restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dictionary registered with DicionarioManager in onCreate.
        DicionarioManager.closeInstance();
    }
}
