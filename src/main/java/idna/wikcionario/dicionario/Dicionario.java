/*
 * Opens a read-only SQLite dictionary whose Entrada table holds each word, an accent-stripped copy
 * and a compressed definition, and answers prefix or wildcard searches and exact definition
 * lookups. The constructor opens two connections to the same file: searches and the word count use
 * the first, getDefinicao the second. The entry count comes from a '.count' file beside the
 * database when one exists, otherwise from a lazy count query. close releases both connections,
 * after which isOpen returns false.
 */
package idna.wikcionario.dicionario;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import idna.wikcionario.Etc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manage the dictionary. Do the searches.
 */
public class Dicionario {
    static String TAG = "WDic/Dic";

    /**
     * Also backs the Cursor objects returned by search, which the caller must close.
     */
    private SQLiteDatabase conexao;
    /** Segunda conexão à mesma base de dados, usada no getDefinicao. */
    private SQLiteDatabase conexao2;
    private String versao;

    public SQLiteDatabase getConexao() {
        return conexao;
    }

    public Dicionario(File f) throws DicionarioException {
        try {
            Log.i(TAG, "A abrir "+f);
            conexao = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            conexao2 = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // Primeira consulta; o resultado não é usado
            Cursor c = conexao.rawQuery("select palavra from Entrada limit 10", null);
            c.moveToFirst();

            c.getString(0);
            c.close();
            try {
                // The first line of the '.count' file holds the entry count; when the file is
                // missing or unparseable, tamanho keeps -1 and tamanho(true) counts later.
                File f2 = new File(f.toString()+".count");
                if (f2.exists()) {
                    BufferedReader in = new BufferedReader(new FileReader(f2));
                    this.tamanho = Integer.parseInt(in.readLine());
                    Log.i(TAG, "tamanho="+this.tamanho);
                    in.close();
                } else {
                    this.tamanho = -1;
                    Log.i(TAG, "Nao sei o tamanho");
                }
            } catch (NumberFormatException e) {
            } catch (IOException e) {
            }

            String n = f.getName();
            // The version is the file name without its last extension, e.g. dic.db gives dic.
            this.versao = n.substring(0, n.lastIndexOf("."));
        } catch (SQLiteException e) {
            Log.i(TAG, "Erro ao abrir dicionario "+e.getMessage());
            e.printStackTrace();
            throw new DicionarioException("Erro ao abrir dicionário");
        }
    }

    public String getVersao() {
        return this.versao;
    }

    /**
     * -1 means the count is unknown.
     */
    private int tamanho = -1;
    /**
     * Returns the cached count. Only when it is unknown and fazSelectSeNecessario is true does it
     * run count(*) and cache the result; otherwise it may return -1.
     */
    public int tamanho(boolean fazSelectSeNecessario) {
        if (this.tamanho==-1 && fazSelectSeNecessario) {

            Cursor c = conexao.rawQuery("select count(*) from Entrada", null);
            c.moveToFirst();
            this.tamanho = c.getInt(0);
            c.close();
        }
        return this.tamanho;
    }

    public boolean isOpen() {
        // Only the first connection is checked; close nulls both together.
        return this.conexao!=null;
    }

    public void close() {
        // Each connection is nulled after closing, so a second call does nothing.
        if (this.conexao != null) {
            this.conexao.close();
            this.conexao = null;
        }
        if (this.conexao2 != null) {
            this.conexao2.close();
            this.conexao2 = null;
        }
    }

    public String getDefinicao(String criterio) throws DicionarioException {
        try {

            // Exact match on palavra; with no row the cursor sits after the last position, which
            // is reported as DicionarioException.
            Cursor c = this.conexao2.rawQuery("select definicao_zip from Entrada where palavra = ?", new String[]{criterio});
            c.moveToFirst();
            if (c.isAfterLast()) {
                c.close();
                throw new DicionarioException("Palavra '" + criterio + "' não encontrada");
            }
            byte[] definicaoZip = c.getBlob(0);
            c.close();
            try {
                // The blob goes to Etc.inflate for the definition text; an IOException there
                // becomes DicionarioException.
                return Etc.inflate(definicaoZip);
            } catch (IOException e) {
                e.printStackTrace();
                throw new DicionarioException(e.getMessage());
            }
        } catch (SQLiteException e) {
            throw new DicionarioException("Erro na base de dados do dicinário");
        }
    }

    /**
     * Faz uma pesquisa por uma palavra<br>
     * @param criterio não pode ser vazio.
     * É a parte da palavra a procurar.
     * Ex: "car" vai encontrar carapau e caralho, mas não tomar-car...
     * pode usar ? * % para substituir caracteres.
     * @param limite se 0 não há limite
     */
    public Cursor search(String criterio, int limite) {
        if (criterio.length()==0)
            throw new IllegalArgumentException("criterio nao pode ser vazio");

        // Both modes filter on palavra_sem_acentos using the accent-stripped text. When stripping
        // changed the text, an extra condition on lower(palavra) keeps only words with the typed
        // accents.
        String criterioSemW = Etc.tiraAcentos(criterio);
        boolean useWildcard = criterio.contains("?") ||
                criterio.contains("*") || criterio.contains("%");

        boolean useAcentos = !criterio.equals(criterioSemW);

        String sql;
        List<String> args = new ArrayList<String>();
        // '?' becomes the SQL '_' and '*' becomes '%'; a typed '%' is already a LIKE wildcard.
        if (useWildcard) {
            sql = "select palavra from Entrada where " +
                    "palavra_sem_acentos like ? ";
            args.add(criterioSemW.replace('?', '_').replace('*', '%'));

            if (useAcentos) {
                sql += "and lower(palavra) like ? ";
                args.add(criterio.replace('?', '_').replace('*', '%'));
            }
        }
        else {
            // Without wildcards the prefix becomes a range: 'car' gives palavra_sem_acentos >=
            // 'car' and < 'cas', matching carapau but not tomar-car.
            sql = "select palavra from Entrada where " +
                    "palavra_sem_acentos >= ? and palavra_sem_acentos < ? ";
            args.add(criterioSemW);
            args.add(incrementaPalavra(criterioSemW));

            if (useAcentos) {
                sql += "and lower(palavra) like ? ";
                args.add(criterio.toLowerCase() + "%");
            }
        }
        sql += "order by palavra_sem_acentos ";
        // A limite of 0 leaves the query unbounded.
        if (limite!=0)
            sql += "limit "+limite;

        return this.conexao.rawQuery(sql, args.toArray(new String[0]));
    }

    /**
     * Returns p with its last char raised by one, an upper bound just above every word starting
     * with p; p must not be empty.
     */
    private static String incrementaPalavra(String p) {
        int ult = p.length()-1;
        return p.substring(0,ult)+ (char)(p.charAt(ult)+1);
    }


}
