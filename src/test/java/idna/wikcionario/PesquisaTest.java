/*
 * Tests the search that runs as the user types. It covers case-insensitive prefix matching,
 * accents that count only when typed, the ? * % wildcards, hiding the list for an empty or %-only
 * criterion, and the cap of 1000 results with Mostrar tudo. The helper pesquisa types a criterion
 * and returns the result list and the totals text as one string.
 */
package idna.wikcionario;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PesquisaTest {
    private MainActivity main;

    private String pesquisa(String criterio) {
        Apoio.escreve(main, criterio);
        return Apoio.resultados(main) + " " + ((TextView) main.findViewById(R.id.resultadosTotais)).getText();
    }

    @Test
    public void pesquisaEnquantoEscreve() {
        main = Apoio.inicia();
        assertEquals("[casa, casaco, casamento, caseiro, caso] 5 resultados", pesquisa("cas"));
        assertEquals("[casamento] 1 resultado", pesquisa("casam"));
        assertEquals("[livraria, livro] 2 resultados", pesquisa("LIV"));
    }

    @Test
    public void acentosFiltramSoQuandoEscritos() {
        main = Apoio.inicia();
        // Without accents, ca also matches cão and caixa-d'água, while typing ã narrows the
        // results to cão. Once the criterion contains an accent, accents count, so the plain a in
        // maça misses the ã in maçã.
        assertEquals("[caixa-d'água, cão, casa, casaco, casamento, caseiro, caso] 7 resultados", pesquisa("ca"));
        assertEquals("[cão] 1 resultado", pesquisa("cã"));
        assertEquals("[maçã] 1 resultado", pesquisa("maç"));
        assertEquals("[] 0 resultados", pesquisa("maça"));
    }

    @Test
    public void caracteresEspeciais() {
        main = Apoio.inicia();
        // ? stands for exactly one character, so ca?? matches casa and caso but not casaco; * and
        // % stand for any run of characters, which lets a match start anywhere.
        assertEquals("[casa, caso] 2 resultados", pesquisa("ca??"));
        assertEquals("[aguaceiro, caseiro] 2 resultados", pesquisa("*eiro"));
        assertEquals("[livraria, livro] 2 resultados", pesquisa("%vr%"));
        assertEquals("[cão, pão] 2 resultados", pesquisa("?ão"));
    }

    @Test
    public void criterioVazioOuSoPercentagensEscondeALista() {
        main = Apoio.inicia();
        View lista = main.findViewById(R.id.listaResultados);
        pesquisa("cas");
        assertEquals(View.VISIBLE, lista.getVisibility());
        // The list empties and the totals view is hidden, though its text still holds the previous
        // count.
        assertEquals("[] 5 resultados", pesquisa("%%"));
        assertEquals(View.GONE, lista.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.resultadosTotais).getVisibility());
        pesquisa("cas");
        pesquisa("");
        assertEquals(View.GONE, lista.getVisibility());
    }

    @Test
    public void mostrarTudoTrazOsQueFaltam() throws Exception {
        List<String> pares = new ArrayList<String>();
        // The words run from p0000 to p1233 and are zero-padded, so text order matches number
        // order.
        for (int i = 0; i < 1234; i++)
            pares.addAll(Arrays.asList(String.format("p%04d", i), "x"));
        Apoio.escreveDicionario(pares.toArray(new String[0]));
        main = Apoio.inicia();
        TextView totais = main.findViewById(R.id.resultadosTotais);
        pesquisa("p");
        // Only the first 1000 results are shown; touching the totals appends the remaining 234 in
        // order, and a second touch changes nothing.
        assertEquals(1000, Apoio.resultados(main).size());
        assertEquals("1000 resultados\n  Mostrar tudo", totais.getText().toString());
        Apoio.toca(totais);
        List<String> todos = Apoio.resultados(main);
        assertEquals(1234, todos.size());
        assertEquals(Arrays.asList("p0999", "p1000", "p1233"), Arrays.asList(todos.get(999), todos.get(1000), todos.get(1233)));
        assertEquals("1234 resultados", totais.getText().toString());
        Apoio.toca(totais);
        assertEquals(1234, Apoio.resultados(main).size());
    }
}
