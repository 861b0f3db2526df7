/*
 * Checks how the activity starts and what it does when the dictionary cannot be opened. With
 * nothing written beforehand, the start opens a dictionary and enables the search field. With a
 * file that is not SQLite under the dictionary's name, no dictionary is open and the field stays
 * disabled.
 */
package idna.wikcionario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import idna.wikcionario.dicionario.DicionarioManager;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {
    @Test
    public void abreODicionarioDosAssets() {
        MainActivity main = Apoio.inicia();
        // The toast reports which dictionary was opened and how many entries it holds.
        assertEquals("A usar dicionário 20261201\n(19 entradas)", ShadowToast.getTextOfLatestToast());
        assertTrue(DicionarioManager.getInstance().isOpen());
        assertTrue(main.findViewById(R.id.criterio).isEnabled());
    }

    @Test
    public void ficheiroQueNaoEDicionarioDaErro() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // This must be written before inicia, because the activity opens the dictionary during
        // setup.
        FileUtils.writeStringToFile(new File(ctx.getFilesDir(), ctx.getString(R.string.dic_filename)), "isto não é sqlite", "UTF-8");
        MainActivity main = Apoio.inicia();
        assertEquals("Erro dicionario", ShadowToast.getTextOfLatestToast());
        // After a failed open, getInstance returns null, so other code must check for null before
        // using it.
        assertNull(DicionarioManager.getInstance());
        assertFalse(main.findViewById(R.id.criterio).isEnabled());
    }
}
