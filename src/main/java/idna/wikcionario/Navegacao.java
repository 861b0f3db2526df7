/*
 * Keeps a back stack of screens, either search lists or word definitions, and drives the UI from
 * its top entry. Each move first saves the visible state into the current top entry, then pushes
 * or replaces an entry, then redraws from the new top. The redraw hands the state to Pesquisas or
 * Definicoes and switches which panel is visible. Typing replaces the top search, or pushes a new
 * one when a definition is showing, and Back pops entries. inicio() must run once before the other
 * calls, since it installs the listeners and seeds the history with an empty search.
 */
package idna.wikcionario;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Navegacao {
    static String TAG = "WDic/Naveg";

    EditText editCriterio;
    ListView listaResultadosView;
    /**
     * The last element is the current screen; the list is empty only before the first search is
     * added.
     */
    List<Estado> historia = new ArrayList<Estado>();
    private MainActivity main;
    /**
     * Text the code itself last put into the field; afterTextChanged skips searching when the new
     * text equals it, so programmatic setText calls do not alter the history.
     */
    private String criterioProg;
    ImageView botaoLimpar;

    public Navegacao(MainActivity mainActivity) {
        main = mainActivity;
        editCriterio = (EditText)main.findViewById(R.id.criterio);
        botaoLimpar = (ImageView)main.findViewById(R.id.botaoLimpar);
        listaResultadosView = (ListView)main.findViewById(R.id.listaResultados);
    }

    public boolean isIniciado() {
        return historia.size() != 0;
    }

    public void inicio() {
        editCriterio.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Log.i(TAG, "afterTextChanged");
                // Evitar infinitos loops (depoisCarregaEstado modifica agora o edittext criterio)
                if(!editCriterio.isEnabled()) return;

                String newText = s.toString();
                // The clear button is hidden whenever the field is empty.
                botaoLimpar.setVisibility(newText.length() == 0 ? View.GONE : View.VISIBLE);

                // Evita pesquisas duplicadas quando a alteração ao edittext foi feita pelo programa
                if(newText.equals(criterioProg)) {
                    return;
                }

                // false means the top search is replaced rather than pushed, unless a definition
                // is on top, in which case pesquisa pushes a new search entry.
                pesquisa(false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        editCriterio.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Se estou no ecrã de definições, assegura que vou para pesquisa
                if(!aMostrarPesquisa())
                    pesquisa(true);

                // Returning false lets the field still take focus and place its cursor.
                return false;
            }
        });
        botaoLimpar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                limpaHistoria();
                teclado(true);
                // Consumes the touch so the field beneath it gets nothing; clearing resets the
                // history to one empty search.
                return true;
            }
        });

        listaResultadosView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                teclado(false);
                // Returning false keeps scrolling and item clicks working while the keyboard is
                // hidden.
                return false;
            }
        });
        listaResultadosView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each adapter item is the result word, as placed there by Pesquisas.
                String palavra = (String)listaResultadosView.getAdapter().getItem(position);
                visitaPalavra(palavra);
                teclado(false);
            }
        });

        // afterTextChanged returns early while the field is disabled, so typed-text searches only
        // begin from here.
        editCriterio.setEnabled(true);
        // Meter teclado aberto no edittext
        teclado(true);

        // Voltar a abrir o teclado com atraso
        Etc.executaTempo(250, new Runnable() {
            public void run() {
                teclado(true);
            }
        });

        Etc.executaTempo(500, new Runnable() {
            public void run() {
                teclado(true);
            }
        });

        // Leaves a single empty search entry; with an empty criterion Pesquisas hides the list and
        // total.
        limpaHistoria();
    }

    public void teclado(boolean abrir) {
        Log.d(TAG, "teclado " + abrir);
        InputMethodManager imm = (InputMethodManager)main.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);

        if(abrir)
            imm.showSoftInput(editCriterio, InputMethodManager.SHOW_IMPLICIT);
        else
            imm.hideSoftInputFromWindow(editCriterio.getWindowToken(), 0);
    }

    public void limpaHistoria() {
        Log.i(TAG, "reset");

        // criterioProg is set to "" before the text is cleared, so the watcher sees a match and
        // skips its own search, leaving pesquisa(true) to add the only entry.
        historia.clear();
        criterioProg = "";
        editCriterio.setText("");

        pesquisa(true);
    }

    private Estado actual() {
        // Precondition: history not empty; callers check isIniciado first.
        return historia.get(historia.size() - 1);
    }

    public boolean aMostrarPesquisa() {
        return !isIniciado() || actual() instanceof EstadoPesquisa;
    }

    /* Estamos prestes a sair ou a substituir a definicao/pesquisa actual, portanto
       é necessário guardar o estado actual
    */
    private void grava() {
        Log.i(TAG, "grava");
        // Nothing to save before the first entry exists.
        if(!isIniciado()) return;

        if(aMostrarPesquisa()) {
            ((EstadoPesquisa)actual()).posicaoCursor = editCriterio.getSelectionStart();

            // Stores the list's first visible position so a later return can scroll back to it.
            main.pesquisas.gravaEstado();
        }
        else {
            main.definicoes.gravaEstado();
        }
    }

    /* Apartir da historia fazer o que for necessario */
    private void aplica() {
        if(!isIniciado()) return;

        // Vamos ter que mostrar a lista
        if(aMostrarPesquisa()) {
            EstadoPesquisa ep = (EstadoPesquisa)actual();
            // Set before setText so the watcher ignores this change.
            criterioProg = ep.criterio;
            editCriterio.setText(ep.criterio);

            // Repor a posição do cursor do editCriterio
            if(ep.posicaoCursor != -1)
                editCriterio.setSelection(ep.posicaoCursor);

            // Pesquisas reruns the query only when the criterion differs from its previous one;
            // otherwise it scrolls back to the saved position.
            main.pesquisas.carregaEstado(ep);
            main.findViewById(R.id.definicoes).setVisibility(View.GONE);
            main.findViewById(R.id.painelResultados).setVisibility(View.VISIBLE);
        }
        else {
            main.definicoes.carregaEstado((EstadoDefinicao)actual(), new Runnable() {
                public void run() {
                    Log.i(TAG, "depoisCarregarDefinicao");
                    main.findViewById(R.id.definicoes).setVisibility(View.VISIBLE);
                    main.findViewById(R.id.painelResultados).setVisibility(View.GONE);

                    // Checks again that a definition is still on top before writing its word into
                    // the field.
                    if(!aMostrarPesquisa()) {
                        criterioProg = ((EstadoDefinicao)actual()).palavra;
                        editCriterio.setText(criterioProg);
                    }
                }
            });
        }

        // Actualizar o menu de opcoes
        main.invalidateOptionsMenu();
    }

    public void visitaPalavra(String palavra) {
        Log.i(TAG, "visitaPalavra " + palavra);
        // Saves the current screen first so returning to it restores its scroll or cursor.
        grava();
        historia.add(new EstadoDefinicao(palavra));
        aplica();
    }

    public void pesquisa(boolean forcarNovo) {
        EstadoPesquisa novoEstado = new EstadoPesquisa(editCriterio.getText().toString());
        Log.i(TAG, "pesquisa " + forcarNovo + " " + novoEstado);

        // Cursor position is saved with the entry so aplica can restore it later.
        novoEstado.posicaoCursor = editCriterio.getSelectionStart();

        // Example: history [search "ca"]; typing "cas" replaces the top, giving [search "cas"].
        // After tapping "casa" it is [search "cas", definition "casa"]; typing then pushes, making
        // three entries.
        if(historia.size() == 0)
            historia.add(novoEstado);
        else {
            // Vamos acrescentar um novo estado?
            if(forcarNovo || !aMostrarPesquisa()) {
                grava();
                historia.add(novoEstado);
            }
            // Substituir o topo
            else
                historia.set(historia.size() - 1, novoEstado);
        }

        aplica();
    }

    public boolean voltaAtras() {
        Log.i(TAG, "voltaAqtras");

        // false tells MainActivity to fall back to the default back handling.
        if(historia.size() == 0)
            return false;

        else if(historia.size() == 1) {
            // Apagar pesquisa??
            if(editCriterio.getText().toString().equals(""))
                return false;
            else {
                // If criterioProg differs from "", the watcher already replaces the top entry; the
                // explicit call replaces it again, so the history stays at one entry.
                editCriterio.setText("");
                pesquisa(false);
                return true;
            }
        }
        else {
            // Pops the top; the entry below was saved by grava when left, so aplica restores its
            // scroll or cursor.
            historia.remove(historia.size() - 1);

            aplica();

            return true;
        }
    }

    public void saveState(Bundle out) {
        // Save UI state changes to the savedInstanceState.
        Log.i(TAG, "saveState size=" + historia.size());

        // Saves the visible state into the top entry before parcelling it.
        grava();

        out.putParcelableArray("navegacao", historia.toArray(new Parcelable[]{}));
    }

    public void restoreState(Bundle input) {
        // Restore UI state from the savedInstanceState.
        Log.i(TAG, "restoreState");
        historia.clear();
        Parcelable[] navegParcel = input.getParcelableArray("navegacao");
        Log.i(TAG, "size=" + navegParcel.length);
        int t = navegParcel.length;

        for(int i=0; i < t; i++)
            historia.add((Estado)navegParcel[i]);

        // Redraws only when at least one entry was restored.
        if(navegParcel.length > 0)
            aplica();
    }
}
