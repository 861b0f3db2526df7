/*
 * Tests favourite words: marking and unmarking them from the menu and from the page's star, the
 * dialog that lists them, its share, clear and close buttons, and each entry's context menu. The
 * star's state is read back as the last javascript: URL loaded into the definitions WebView.
 * Persistence is checked by starting a second activity in the same test and seeing the earlier
 * marks there. The helper marca opens words through linkDefinicao and presses the star, so a test
 * can set up favourites without typing.
 */
package idna.wikcionario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritasTest {
    /**
     * The activity updates the star by loading javascript:setEstrela(true) or setEstrela(false),
     * so the last loaded URL gives the star state it last pushed.
     */
    private static String estrela(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.definicoes)).getLastLoadedUrl();
    }

    /** Opens each word through the page's links and marks it with the page's star. */
    private static MainActivity marca(String... palavras) throws Exception {
        MainActivity main = Apoio.inicia();
        for (String p : palavras) {
            Apoio.js(main, "linkDefinicao", p);
            // The page is finished before the star is pressed, so clicouEstrela acts on the word
            // that was just loaded.
            Apoio.acabaPagina(main);
            Apoio.js(main, "clicouEstrela");
        }
        return main;
    }

    /**
     * This opens the dialog through the menu item, so it works only while the menu offers Ver
     * favoritas, which it does only when at least one favourite exists.
     */
    private static Dialog dialogo(MainActivity main) {
        Apoio.menu(main, "Ver favoritas");
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> lista(Dialog d) {
        ListView l = d.findViewById(R.id.favoritasLista);
        List<String> r = new ArrayList<String>();
        for (int i = 0; i < l.getCount(); i++)
            r.add((String) l.getItemAtPosition(i));
        return r;
    }

    @Test
    public void marcarEDesmarcar() throws Exception {
        MainActivity main = Apoio.inicia();
        // With no favourites, the menu leaves out Ver favoritas.
        assertFalse(Apoio.menu(main).contains("Ver favoritas"));
        Apoio.escreve(main, "cas");
        Apoio.abre(main, "casa");
        Apoio.menu(main, "Marcar");
        assertEquals("javascript:setEstrela(true)", estrela(main));
        // After marking, Marcar gives way to Desmarcar, and Ver favoritas appears.
        assertEquals("[Voltar, Ver online, Desmarcar, Ver favoritas, Ajuda]", Apoio.menu(main).toString());
        Apoio.js(main, "clicouEstrela");
        assertEquals("javascript:setEstrela(false)", estrela(main));
        assertTrue(Apoio.menu(main).contains("Marcar"));
        Apoio.js(main, "clicouEstrela");
        // The second press of the star marks the word again and shows this toast.
        assertEquals("Marcada como favorita", ShadowToast.getTextOfLatestToast());
        Apoio.menu(main, "Desmarcar");
        assertFalse(main.favoritas.isFavorita("casa"));
        // Casa is marked again so that the second activity below finds it already a favourite.
        Apoio.menu(main, "Marcar");

        main = Apoio.inicia();
        assertTrue(Apoio.menu(main).contains("Ver favoritas"));
        Apoio.escreve(main, "casa");
        Apoio.abre(main, "casa");
        assertEquals("javascript:setEstrela(true)", estrela(main));
        assertTrue(Apoio.menu(main).contains("Desmarcar"));
    }

    @Test
    public void dialogoDasFavoritas() throws Exception {
        MainActivity main = marca("casa", "Água", "cão", "amor", "água");
        Dialog d = dialogo(main);
        assertTrue(d.isShowing());
        assertEquals("5 palavras favoritas", shadowOf(d).getTitle());
        // Favourites are kept by exact spelling, so Água and água are separate entries; the list
        // orders them as the assertion shows, Água before água and amor before cão.
        assertEquals("[Água, água, amor, cão, casa]", lista(d).toString());

        d.findViewById(R.id.favoritasBotaoPartilhar).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent envio = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("Água\nágua\namor\ncão\ncasa\n", envio.getStringExtra(Intent.EXTRA_TEXT));

        ((ListView) d.findViewById(R.id.favoritasLista)).performItemClick(null, 3, 0);
        Apoio.acabaPagina(main);
        assertFalse(d.isShowing());
        assertEquals("cão", main.definicoes.getPalavra());

        d = dialogo(main);
        d.findViewById(R.id.favoritasBotaoFechar).performClick();
        assertFalse(d.isShowing());

        d = dialogo(main);
        // Pending work is run before the checks; the second activity then finds an empty list,
        // which shows that the clear was stored.
        d.findViewById(R.id.favoritasBotaoLimpar).performClick();
        Apoio.corre();
        assertFalse(d.isShowing());
        assertFalse(Apoio.menu(main).contains("Ver favoritas"));
        assertEquals("javascript:setEstrela(false)", estrela(main));
        main = Apoio.inicia();
        assertEquals(0, main.favoritas.getLista().size());
    }

    /**
     * Opens the context menu of the given word's row, checks that it offers exactly three items,
     * clicks one by its title and runs pending work. The row is found by its index in lista, so
     * every row must be laid out as a child of the ListView.
     */
    private static void menuDeContexto(Dialog d, String palavra, String item) {
        ListView l = d.findViewById(R.id.favoritasLista);
        l.showContextMenuForChild(l.getChildAt(lista(d).indexOf(palavra)));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter a = shadowOf(menu).getAdapter();
        List<String> itens = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++)
            itens.add(((MenuItem) a.getItem(i)).getTitle().toString());
        assertEquals("[Desmarcar, Ver, Ver online]", itens.toString());
        shadowOf(menu).clickOnItem(itens.indexOf(item));
        Apoio.corre();
    }

    @Test
    public void menuDeContextoDasFavoritas() throws Exception {
        MainActivity main = marca("amor", "casa", "sol");
        Dialog d = dialogo(main);
        // Sol was the last word marca opened, so unmarking it also clears the star on the page
        // that still shows it.
        menuDeContexto(d, "sol", "Desmarcar");
        assertEquals("[amor, casa]", lista(d).toString());
        assertEquals("2 palavras favoritas", shadowOf(d).getTitle());
        assertEquals("javascript:setEstrela(false)", estrela(main));
        assertFalse(main.definicoes.getEstrela());
        menuDeContexto(d, "casa", "Desmarcar");
        // The title switches to the singular form when one word is left.
        assertEquals("1 palavra favorita", shadowOf(d).getTitle());

        // Ver online opens the wiktionary page and closes the dialog, so a fresh dialog is opened
        // for the next step.
        menuDeContexto(d, "amor", "Ver online");
        assertEquals("http://pt.wiktionary.org/wiki/amor", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(d.isShowing());

        d = dialogo(main);
        menuDeContexto(d, "amor", "Ver");
        Apoio.acabaPagina(main);
        assertEquals("amor", main.definicoes.getPalavra());
        assertFalse(d.isShowing());
    }

    @Test
    public void verOnline() throws Exception {
        MainActivity main = Apoio.inicia();
        Apoio.escreve(main, "cão");
        Apoio.abre(main, "cão");
        Apoio.menu(main, "Ver online");
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The word is percent-encoded as UTF-8 in the URL, so ã becomes %C3%A3.
        assertEquals("http://pt.wiktionary.org/wiki/c%C3%A3o", i.getDataString());
    }
}
