package idna.wikcionario;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import idna.wikcionario.dicionario.DicionarioManager;

import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

public class Pesquisas {
    static String TAG = "WDic/Pesq";

    private ArrayAdapter<String> arrayResultados;
    private ListView listaView;
    private TextView totaisView; // Número de resultados
    private ProgressBar trabalhandoView;
    private boolean procuraFoiLimitada;
    private MainActivity main;

    EstadoPesquisa estado;

    /**
     * Matches criteria made only of '%' characters, e.g. "%%%"; these hide the list and run no
     * query.
     */
    private Pattern CRITERIOS_IGNORAR  = Pattern.compile("%*"); // Criterios para os quais nao se faz procura
    private int LIMITE = 1000; // Numero maximo de resultados de uma procura nova
    private ProcuraTask procuraTask = null;

    public Pesquisas(MainActivity mainActivity) {
        main = mainActivity;
        listaView = (ListView)main.findViewById(R.id.listaResultados);
        totaisView = (TextView)main.findViewById(R.id.resultadosTotais);
        trabalhandoView = (ProgressBar)main.findViewById(R.id.trabalhando);

        totaisView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tapping the totals only acts after a search was cut at LIMITE, and then fetches
                // the rest. The flag is cleared at once, so the touch's later events fetch nothing more.
                if(procuraFoiLimitada) {
                    procuraFoiLimitada = false;
                    fazProcura(false);
                }
                return true;
            }
        });

        // initialize the ArrayAdapter
        arrayResultados = new ArrayAdapter<String>(main, R.layout.item_lista_resultados, R.id.itemName);
        listaView.setAdapter(arrayResultados);
    }

    public void gravaEstado() {
        Log.i(TAG, "gravaEstado");

        // Qual o item de topo na listaView
        estado.firstVisiblePosition = listaView.getFirstVisiblePosition();
    }

    public void carregaEstado(EstadoPesquisa novoEstado) {
        Log.i(TAG, "carregaEstado " + novoEstado);
        String criterioVelho = null;

        if(estado != null)
            criterioVelho = estado.criterio;

        this.estado = novoEstado;

        // Continuar sera a mesma coisa?
        if(criterioVelho == null || !estado.criterio.equals(criterioVelho)) {
            // Only a changed criterion queries again; the same one just restores the scroll. After
            // a new query the scroll is restored in onPostExecute.
            fazProcura(true);
        }
        // Forcar o recuo a posicao anterior
        else {
            if(estado.firstVisiblePosition != -1)
                listaView.setSelectionFromTop(estado.firstVisiblePosition, 0);
        }
    }

    // procuraNova: true para uma procura nova (limpa a lista e limita a LIMITE resultados),
    // false para acrescentar os resultados que faltam
    private void fazProcura(boolean procuraNova) {
        Log.i(TAG, "fazProcura " + estado.criterio);
        boolean skipIt = false;

        if(estado.criterio.length() == 0 || CRITERIOS_IGNORAR.matcher(estado.criterio).matches())
            skipIt = true;

        // Dicionario ainda nao aberto
        if(DicionarioManager.getInstance() == null || !DicionarioManager.getInstance().isOpen())
            return;

        totaisView.setVisibility(skipIt ? View.GONE : View.VISIBLE);
        trabalhandoView.setVisibility(View.GONE);
        listaView.setVisibility(skipIt ? View.GONE : View.VISIBLE);

        // Cancel previous request
        if(procuraTask != null)
            procuraTask.cancel(true);

        // A new search starts from an empty list; a continuation keeps the rows already shown.
        if(procuraNova)
            arrayResultados.clear();

        if(!skipIt)
            (procuraTask = new ProcuraTask(procuraNova)).execute(estado.criterio);
    }

    public class ProcuraTask extends AsyncTask<String, String[], Void> {
        boolean primeira;
        long timeInicial;
        long tempoPrimeiroResultado;

        public ProcuraTask(boolean primeira) {
            this.primeira = primeira;
        }

        @Override
        protected void onPreExecute() {
            trabalhandoView.setVisibility(View.VISIBLE);

            if(primeira)
                totaisView.setVisibility(View.GONE);

            else
                mostraTotais();
        }

        @Override
        protected Void doInBackground(String... params) {
            String criterio = params[0].toLowerCase();
            timeInicial = (new Date()).getTime();
            Cursor cursor = DicionarioManager.getInstance().search(criterio, primeira ? Pesquisas.this.LIMITE : 0);
            if(isCancelled()) { cursor.close(); return null; }

            cursor.moveToFirst();
            tempoPrimeiroResultado = (new Date()).getTime() - timeInicial;
            String[] strTitulos = new String[100];
            int totalPosLotes = 0;
            // A continuation reads again from the first row and skips as many rows as the list
            // already holds, appending only the rest.
            int numLidosPular = primeira ? 0 : arrayResultados.getCount();

            while(!cursor.isAfterLast()) {
                // Please stop me
                if(isCancelled()) { cursor.close(); return null; }

                String title = cursor.getString(0);
                cursor.moveToNext();

                // Saltar os resultados que ja estao na lista
                if(numLidosPular != 0) {
                    numLidosPular--;
                    continue;
                }

                strTitulos[totalPosLotes] = title; // Guardar para passar a lista actualizada

                totalPosLotes++;

                // Enviar resultados em lotes de 100
                if(totalPosLotes == 100) {
                    // Send current results for printing and start a new batch
                    publishProgress(strTitulos);
                    // publishProgress hands the array to the UI thread asynchronously, so each
                    // batch needs a new array. Reusing one would let this loop overwrite titles
                    // not yet added.
                    strTitulos = new String[100];
                    totalPosLotes = 0;
                }
            }
            cursor.close();
            if(isCancelled()) return null;

            // Cortar o ultimo lote ao numero de posicoes preenchidas
            String[] novoStrTitulos = Arrays.copyOf(strTitulos, totalPosLotes);

            // Mostrar o que sobrou fora do último lote
            publishProgress(novoStrTitulos);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            trabalhandoView.setVisibility(View.GONE);

            // Cleared before mostraTotais so the "Mostrar tudo" hint can appear.
            procuraTask = null;

            // A new search that fills exactly LIMITE rows may have more, e.g. 1000 rows sets the
            // flag and 999 do not. A continuation always clears it.
            procuraFoiLimitada = primeira && arrayResultados.getCount() == Pesquisas.this.LIMITE;
            mostraTotais();

            // Repor eventual item de topo
            if(estado.firstVisiblePosition != -1)
                listaView.setSelectionFromTop(estado.firstVisiblePosition, 0);
        }

        @Override
        protected void onProgressUpdate(String[]... titulos) {
            for(int i=0; i < titulos[0].length; i++)
                arrayResultados.add(titulos[0][i]);

            if(!primeira)
                mostraTotais();
        }

        void mostraTotais() {
            // Results
            totaisView.setVisibility(View.VISIBLE);
            String msgContando = "" + arrayResultados.getCount();
            String palavraResultados = msgContando + " " + (arrayResultados.getCount() == 1 ? "resultado" : "resultados");

            if(procuraFoiLimitada && procuraTask == null)
                totaisView.setText(palavraResultados + "\n  Mostrar tudo");
            else
                totaisView.setText(palavraResultados);
        }
    }
}
