package idna.wikcionario;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the real MainActivity under Robolectric, the host here, prints its toast and,
 * for -Dcriterio=..., types it into the search field and prints the totals and the results.
 * Not a test (surefire's plain run leaves it out): mvn -B -q test -Dtest=Arranque -Dcriterio=cas
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {
    @Test
    public void arranca() {
        MainActivity main = Apoio.inicia();
        System.out.println(ShadowToast.getTextOfLatestToast());
        String criterio = System.getProperty("criterio");
        if (criterio != null) {
            Apoio.escreve(main, criterio);
            System.out.println(((TextView) main.findViewById(R.id.resultadosTotais)).getText());
            for (String palavra : Apoio.resultados(main))
                System.out.println(palavra);
        }
    }
}
