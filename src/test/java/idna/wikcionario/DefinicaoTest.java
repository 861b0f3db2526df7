package idna.wikcionario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class DefinicaoTest {
    @Test
    public void tocarNumResultadoMostraADefinicao() {
        MainActivity main = Apoio.inicia();
        Apoio.escreve(main, "cas");
        String pagina = Apoio.pagina(Apoio.abre(main, "casa"));
        assertTrue(pagina.contains("<h1>casa</h1>"));
        assertTrue(pagina.contains("<h2>Substantivo</h2>"));
        assertTrue(pagina.contains("<strong>casa</strong> <em>feminino</em>"));
        assertTrue(pagina.contains("<ol><li> edifício onde mora uma pessoa ou uma família\n<ul><li> <em>Depois do trabalho, voltou para <strong>casa</strong>.</em>\n</li></ul></li>"));
        assertTrue(pagina.contains("<a class=\"interno\" href=\"javascript:window.jsinterface.linkDefinicao('casaco')\">casaco</a>"));
        assertTrue(pagina.contains("<a class=\"externo\" href=\"javascript:window.jsinterface.linkExterno('w','Casa')\">Casa na Wikipédia</a>"));
        assertEquals("casa", ((TextView) main.findViewById(R.id.criterio)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.definicoes).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.painelResultados).getVisibility());
    }

    @Test
    public void ligacaoDentroDaDefinicao() throws Exception {
        MainActivity main = Apoio.inicia();
        Apoio.escreve(main, "água");
        String pagina = Apoio.pagina(Apoio.abre(main, "água"));
        assertTrue(pagina.contains("linkDefinicao('caixa-d\\u0027água')\">caixa-d'água</a>"));
        ShadowCloseGuard.reset();
        Apoio.js(main, "linkDefinicao", "caixa-d'água");
        pagina = Apoio.pagina(Apoio.acabaPagina(main));
        assertTrue(pagina.contains("<h1>caixa-d'água</h1>"));
        assertTrue(pagina.contains("depósito onde se guarda"));
        Apoio.js(main, "linkDefinicao", "inexistente");
        assertTrue(Apoio.pagina(Apoio.acabaPagina(main)).contains("Palavra não encontrada"));
        // Each lookup, found or not, closes its cursor.
        assertEquals("[]", ShadowCloseGuard.getErrors().toString());
    }

    @Test
    public void cifraoNumaLigacao() throws Exception {
        Apoio.escreveDicionario("preço", "custa [[w:US$ 5]] ou [[dólar|$1]]");
        MainActivity main = Apoio.inicia();
        Apoio.escreve(main, "pre");
        String pagina = Apoio.pagina(Apoio.abre(main, "preço"));
        assertTrue(pagina.contains("linkExterno('w','US$ 5')\">US$ 5</a>"));
        assertTrue(pagina.contains("linkDefinicao('dólar')\">$1</a>"));
    }

    @Test
    public void converteEtiquetasEListasDeDefinicao() {
        String x = Wiki2Xhtml.converte("<script>x</script> 10<sup>3</sup>\n====Nota====\n;termo\n:explicação\n*um\n*#dois", "L", "E");
        assertEquals("&lt;script&gt;x&lt;/script&gt; 10<sup>3</sup>\n<h4>Nota</h4>\n<dt>termo\n</dt><dd>explicação\n</dd>"
                + "<ul><li>um\n<ol><li>dois</li></ol></li></ul>", x);
    }

    @Test
    public void ligacoesExternas() throws Exception {
        MainActivity main = Apoio.inicia();
        Apoio.escreve(main, "cão");
        Apoio.abre(main, "cão");
        String[][] casos = {
            {"w", "Cão", "http://en.wikipedia.org/wiki/C%C3%A3o"},
            {"q", "Amor", "http://pt.wikiquote.org/wiki/Amor"},
            {"species", "Canis lupus", "http://species.wikimedia.org/wiki/Canis_lupus"},
            {"s", "Os Lusíadas", "http://pt.wikisource.org/wiki/Os_Lus%C3%ADadas"},
        };
        for (String[] c : casos) {
            Apoio.js(main, "linkExterno", c[0], c[1]);
            Intent i = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(c[2], i.getDataString());
        }
        Apoio.js(main, "linkExterno", "xx", "Cão");
        assertNull(shadowOf(main).getNextStartedActivity());
        Apoio.js(main, "linkExterno", "https://pt.wikipedia.org/");
        assertEquals("https://pt.wikipedia.org/", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
