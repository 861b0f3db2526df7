/*
 * Covers the parts of the screen outside search: the help dialog opened from the options menu, the
 * on-screen menu button that appears only on devices without a permanent menu key, and the
 * background image scaled to a fixed width. Each test starts its own activity through Apoio.inicia
 * and drives it with Apoio's menu and touch helpers.
 */
package idna.wikcionario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Matrix;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

@RunWith(RobolectricTestRunner.class)
public class EcraTest {
    @Test
    public void ajuda() throws Exception {
        MainActivity main = Apoio.inicia();
        Apoio.menu(main, "Ajuda");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        WebView web = d.findViewById(R.id.ajudaWebView);
        // The help page is loaded by its raw resource URL, so the test reads the raw file directly
        // to check its content.
        assertEquals("file:///android_res/raw/ajuda.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(Etc.inputStreamToString(main.getResources().openRawResource(R.raw.ajuda)).contains("favoritas"));
        d.findViewById(R.id.ajudaBotaoFechar).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void botaoMenuSoSemTeclaMenu() {
        // The flag is read when the activity is built, so it is set before each of the two inicia
        // calls in this test.
        ShadowViewConfiguration.setHasPermanentMenuKey(true);
        assertEquals(View.GONE, Apoio.inicia().findViewById(R.id.botaoMenu).getVisibility());

        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        MainActivity main = Apoio.inicia();
        View botao = main.findViewById(R.id.botaoMenu);
        assertEquals(View.VISIBLE, botao.getVisibility());
        // No options menu exists until the button is touched; touching it opens the menu, whose
        // last item is Ajuda.
        assertNull(shadowOf(main).getOptionsMenu());
        Apoio.toca(botao);
        Menu menu = shadowOf(main).getOptionsMenu();
        assertEquals("Ajuda", menu.getItem(menu.size() - 1).getTitle());
    }

    @Test
    public void fundoEscaladoParaALargura() {
        MainActivity main = Apoio.inicia();
        ViewGroup raiz = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        TopCropImageView fundo = (TopCropImageView) raiz.getChildAt(0);
        assertEquals(470, TopCropImageView.LARGURA);
        float[] m = new float[9];
        fundo.getImageMatrix().getValues(m);
        // The horizontal scale is LARGURA over the drawable's intrinsic width, and the vertical
        // scale is the same; for example, a drawable 940 pixels wide gives 470/940 = 0.5 on both
        // axes.
        assertEquals(470f / fundo.getDrawable().getIntrinsicWidth(), m[Matrix.MSCALE_X], 0.001f);
        assertEquals(m[Matrix.MSCALE_X], m[Matrix.MSCALE_Y], 0.001f);
    }
}
