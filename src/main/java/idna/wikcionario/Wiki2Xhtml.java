/*
 * Turns a dictionary definition that mixes wiki markup and HTML into XHTML for display. converte
 * runs fixed passes in order. First trataTags escapes angle brackets outside a whitelist of HTML
 * tags. Regexes then rewrite headings, bold, italics and [[...]] links, and processaListas finally
 * turns runs of lines starting with *, #, ; or : into nested lists. Each link becomes an anchor
 * whose href calls one of two JavaScript functions named by the caller, with arguments escaped by
 * textoJs. The list markers live in a static map that each TipoListagem fills from its own
 * constructor.
 */
package idna.wikcionario;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converte algumas sintáxes wikihtml para XHTML, para poder
 * mostrar as definições do wikcionario. É preciso converter porque
 * as definições são um misto de coisas: wiki, html, wiki no meio do
 * html...
 */
public class Wiki2Xhtml {
    static String TAG = "WDic/w2xhtml";

    /**
     * Describes one list marker: the HTML around the whole block and around each item, plus three
     * line-anchored patterns built from the marker char. One finds the first line not starting
     * with it, one splits items at lines with a single marker, and one strips one marker level
     * from every line.
     */
    private static class TipoListagem {
        public TipoListagem(char tipo, String blocoInicio, String blocoFim, String itemInicio, String itemFim) {
            this.blocoInicio = blocoInicio;
            this.blocoFim = blocoFim;
            this.itemInicio = itemInicio;
            this.itemFim = itemFim;
            this.patFimBloco = Pattern.compile("^(?!"+Pattern.quote(""+tipo)+")",  Pattern.MULTILINE);
            // The lookahead keeps deeper lines such as '**x' inside the current item, so they
            // reach the recursive call as a nested list.
            this.patSeparaItens = Pattern.compile("^"+Pattern.quote(""+tipo)+"(?![#*;:])", Pattern.MULTILINE);
            this.patLimpaItens = Pattern.compile("^"+Pattern.quote(""+tipo), Pattern.MULTILINE);
            // Registering here needs TIPOS_LISTAGEM to exist before the static block below runs,
            // which its earlier declaration ensures.
            TIPOS_LISTAGEM.put(tipo, this);
        }
        String blocoInicio, blocoFim, itemInicio, itemFim;
        Pattern patFimBloco, patSeparaItens, patLimpaItens;
    }

    private static Map<Character,TipoListagem> TIPOS_LISTAGEM = new HashMap<Character,TipoListagem>();

    static {
        new TipoListagem('*' ,"<ul>","</ul>", "<li>","</li>");
        new TipoListagem('#', "<ol>","</ol>", "<li>","</li>");
        // Definition markers have empty block tags, so they emit only dt and dd elements with no
        // enclosing dl.
        new TipoListagem(';', "","", "<dt>","</dt>");
        new TipoListagem(':', "","", "<dd>","</dd>");
    }

    /**
     * Handles the first list block in texto, recursing on each item and on the remaining text, and
     * appends everything to out. Example: '* a\n** b\n* c' splits into ' a\n** b\n' and ' c'.
     * Stripping one '*' turns the first into ' a\n* b\n', whose recursion nests a ul, giving
     * <ul><li> a\n<ul><li> b\n</li></ul></li><li> c</li></ul>.
     */
    private static void processaListas(String texto, StringBuffer out) {

        Matcher m = MARCA_INICIAL.matcher(texto);

        if (m.find()) {
            String s = m.group(0);
            TipoListagem t = TIPOS_LISTAGEM.get(s.charAt(0));
            int ini = m.start();

            // Coisas antes do inicio da listagem
            out.append(texto.substring(0, ini));

            // patFimBloco cannot match at offset 0, which holds the marker, so its first match is
            // the start of the next line without that marker; a line with a different marker also
            // ends the block and is handled by the recursion on the rest.
            Matcher m2 = t.patFimBloco.matcher(texto.substring(ini));

            // Procura o fim da listagem
            int fim =0;
            if (m2.find()) {
                fim = m2.start()+ini;
            } else
                fim = texto.length();

            String lista = texto.substring(ini, fim);

            out.append(t.blocoInicio);
            boolean li = t.itemInicio.equals("<li>");
            for (String s2: t.patSeparaItens.split(lista)) {
                // The block begins with a separator, so split yields an empty first piece, which
                // is skipped here.
                if (s2.length()>0) {
                    s2 = t.patLimpaItens.matcher(s2).replaceAll("");
                    // An item already starting with an '<li ' tag with attributes gets no extra
                    // <li> opener; the closing tag is still appended.
                    if (!li ||  !s2.trim().startsWith("<li "))
                        out.append(t.itemInicio);
                    processaListas(s2, out);
                    out.append(t.itemFim);
                }
            }
            out.append(t.blocoFim);
            // Text after the block may hold further lists of any marker, so it goes through the
            // same routine.
            processaListas(texto.substring(fim), out);
        } else
            out.append(texto);
    }

    /**
     * Only < and > are escaped; & is left alone so entities already in the source still render.
     */
    private static String encodeLtGt(String s) {
        StringBuilder buf = new StringBuilder();
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            if (c=='<')
                buf.append("&lt;");
            else if (c=='>')
                buf.append("&gt;");
            else
                buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Escreve o texto como conteúdo de uma string js entre plicas,
     * dentro de um atributo html.
     */
    private static String textoJs(String s) {
        StringBuilder buf = new StringBuilder();
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            if (c=='\'' || c=='"' || c=='\\' || c=='&' || c=='<' || c=='>'
                    || c<0x20 || c=='\u2028' || c=='\u2029')
                buf.append(String.format("\\u%04x", (int) c));
            else
                buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Any list marker at the start of a line; its first char selects the TipoListagem.
     */
    private static Pattern MARCA_INICIAL = Pattern.compile("^[#*;:]"
            , Pattern.MULTILINE);

    /**
     * [^=]+ rejects any '=' inside, so a level-3 line like ===x=== cannot match H2 and the heading
     * passes do not interfere.
     */
    private static Pattern H2 = Pattern.compile("^==([^\\=]+)==\\s*$",  Pattern.MULTILINE);

    private static Pattern H3 = Pattern.compile("^===([^\\=]+)===\\s*$",  Pattern.MULTILINE);

    private static Pattern H4 = Pattern.compile("^====([^\\=]+)====\\s*$",  Pattern.MULTILINE);
    // um [[ seguido de optinalmente XXX:, seguido opcionalmente de YYY| seguidod de ZZZ ]]
    private static Pattern LIGACAO = Pattern.compile("\\[\\[(\\w+:)?([^\\[\\]\\|]+\\|)?([^\\[\\]\\|]+)\\]\\]");
    /**
     * STRONG must run before EM: EM alone would match the inner pair of '''x''' and leave stray
     * quotes around <em>x</em>.
     */
    private static Pattern STRONG = Pattern.compile("'''([^']*)'''");
    private static Pattern EM = Pattern.compile("''([^']*)''");
    private static String[] TAGS_VALIDAS = new String[] { "u", "sup", "br", "sub", "small", "li", "div", "center", "math", "font", "span", "big", "td", "b", "table", "tr" };
    /**
     * Opening, closing or self-closing tags named in TAGS_VALIDAS; the word boundary stops <bdi>
     * from matching as b. Example: <br/> passes through while <script> becomes &lt;script&gt;.
     */
    private static Pattern TAGHTML = Pattern.compile("</?("+ TextUtils.join("|", TAGS_VALIDAS) +")\\b[^>]*/?>"
            , Pattern.MULTILINE);

    /**
     * TRata tags "válidas" (todas as que a gente permitir)
     * e as outras todas ficam encoded.
     */
    private static String trataTags(String s) {
        StringBuffer buf = new StringBuffer();

        Matcher m = TAGHTML.matcher(s);
        int last = 0;
        // Copies each whitelisted tag verbatim and escapes only the text between matches.
        while (m.find(last)) {
            buf.append(encodeLtGt(s.substring(last, m.start())));
            buf.append(m.group());
            last = m.end();
        }
        buf.append(encodeLtGt(s.substring(last)));
        return buf.toString();
    }

    public static String converte(String s,
                                  /** nome da função js a chamar para criar ligações internas */
                                  final String javascriptLink,
                                  /** nome da função js a chamar para criar ligaçoes externas */
                                  final String javascriptLinkExterno) {
        // Escaping runs first so the h2, strong, em and a tags produced by later passes are not
        // escaped themselves.
        s = trataTags(s);

        s = H2.matcher(s).replaceAll("<h2>$1</h2>");
        s = H3.matcher(s).replaceAll("<h3>$1</h3>");
        s = H4.matcher(s).replaceAll("<h4>$1</h4>");

        s = STRONG.matcher(s).replaceAll("<strong>$1</strong>");
        s = EM.matcher(s).replaceAll("<em>$1</em>");

        s = Etc.replaceCalling(LIGACAO, s, new Etc.Replacer() {
                    @Override
                    public String replace(Matcher m) {
                           // Group 1 is an optional 'namespace:' prefix, group 2 an optional
                           // 'target|' part and group 3 the shown text; the trailing ':' and '|'
                           // are cut off. Example: [[en:cat|gato]] shows gato with href
                           // javascriptLinkExterno('en','cat'), while [[casa]] gets href
                           // javascriptLink('casa').
                           String visual = m.group(3);
                           String link = visual;
                           String namespace = null;
                           if (m.group(1)!=null) {
                               namespace = m.group(1);
                               namespace = namespace.substring(0, namespace.length() - 1);
                           }
                           if (m.group(2)!=null) {
                               link = m.group(2);
                               link = link.substring(0, link.length() - 1);
                           }

                           String href, classe;
                           if (namespace==null) {
                               href = javascriptLink + "('"+textoJs(link)+"')";
                               classe = "interno";
                           }
                           else {
                               href = javascriptLinkExterno + "('"+ textoJs(namespace) + "','" +textoJs(link)+"')";
                               classe = "externo";
                           }
                        // visual is inserted as is; it has already passed through trataTags.
                        String s2 = "<a class=\"" + classe + "\" href=\"" + href + "\">" + visual + "</a>";
                        return s2;
                    }
        });

        StringBuffer buf = new StringBuffer();
        // Lists are built last, after inline markup inside each line has been replaced.
        processaListas(s, buf);
        s = buf.toString();
        return s;
    }

}
