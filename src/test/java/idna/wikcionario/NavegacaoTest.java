/*
 * Tests the history that Back walks through. Searches and opened definitions are kept as steps,
 * and both Back and the Voltar menu item go back one step at a time, restoring the search text,
 * the cursor and the results. Once nothing is left, the activity finishes. The tests also check
 * that the clear button empties the history and that the history survives recreation of the
 * activity.
 */
package idna.wikcionario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavegacaoTest {
    /**
     * Finishes the page load and returns the text between the page's first <h1> and </h1>; the
     * page must contain an h1.
     */
    private static String titulo(MainActivity main) {
        String p = Apoio.pagina(Apoio.acabaPagina(main));
        return p.substring(p.indexOf("<h1>") + 4, p.indexOf("</h1>"));
    }

    @Test
    public void voltarRegressaPeloHistorico() throws Exception {
        MainActivity main = Apoio.inicia();
        EditText criterio = main.findViewById(R.id.criterio);
        Apoio.escreve(main, "c");
        Apoio.escreve(main, "cas");
        // The cursor is placed before abre, so position 1 is saved with the "cas" search and
        // restored later.
        criterio.setSelection(1);
        Apoio.abre(main, "casa");
        Apoio.js(main, "linkDefinicao", "casaco");
        assertEquals("casaco", titulo(main));
        assertEquals("[Voltar, Ver online, Marcar, Ajuda]", Apoio.menu(main).toString());
        // Touching the field while a definition is shown brings back the results panel for the
        // word in the field; the first Back then shows casaco's page again.
        Apoio.toca(criterio);
        assertEquals(View.VISIBLE, main.findViewById(R.id.painelResultados).getVisibility());
        assertEquals("[casaco]", Apoio.resultados(main).toString());
        assertTrue(Apoio.voltar(main));
        assertEquals("casaco", titulo(main));

        assertTrue(Apoio.voltar(main));
        assertEquals("casa", titulo(main));
        assertEquals("casa", criterio.getText().toString());

        // Voltar in the menu acts like Back, taking the activity from casa's page back to the
        // "cas" search with its five results.
        Apoio.menu(main, "Voltar");
        assertEquals("cas", criterio.getText().toString());
        assertEquals(1, criterio.getSelectionStart());
        assertEquals(View.VISIBLE, main.findViewById(R.id.painelResultados).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.definicoes).getVisibility());
        assertEquals(5, Apoio.resultados(main).size());
        assertEquals("[Ajuda]", Apoio.menu(main).toString());

        // Typing c and then cas left only one search step, so the next Back empties the field.
        assertTrue(Apoio.voltar(main));
        assertEquals("", criterio.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.listaResultados).getVisibility());
        // With no step left, Back finishes the activity, so voltar returns false.
        assertFalse(Apoio.voltar(main));
    }

    @Test
    public void botaoLimparApagaOHistorico() throws Exception {
        MainActivity main = Apoio.inicia();
        View limpar = main.findViewById(R.id.botaoLimpar);
        assertEquals(View.GONE, limpar.getVisibility());
        Apoio.escreve(main, "cas");
        assertEquals(View.VISIBLE, limpar.getVisibility());
        Apoio.abre(main, "casa");
        Apoio.toca(limpar);
        assertEquals("", ((EditText) main.findViewById(R.id.criterio)).getText().toString());
        assertEquals(View.GONE, limpar.getVisibility());
        // After clearing, only one step remains, so Back has nothing to go back to.
        assertEquals(1, main.navegacao.historia.size());
        assertFalse(Apoio.voltar(main));
    }

    @Test
    public void rodarGuardaOHistorico() throws Exception {
        ActivityController<MainActivity> c = Apoio.controlador();
        MainActivity main = c.get();
        Apoio.escreve(main, "cas");
        Apoio.abre(main, "casa");
        // Recreation builds a new activity, so c.get() must be read again, and corre lets the
        // restored page load.
        c.recreate();
        Apoio.corre();
        main = c.get();
        assertEquals("casa", titulo(main));
        assertEquals("casa", ((EditText) main.findViewById(R.id.criterio)).getText().toString());
        assertTrue(Apoio.voltar(main));
        assertEquals("cas", ((EditText) main.findViewById(R.id.criterio)).getText().toString());
        assertEquals(5, Apoio.resultados(main).size());
    }
}
