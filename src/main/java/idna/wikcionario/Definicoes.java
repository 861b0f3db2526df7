/*
 * Shows one word's definition in a WebView and passes clicks from that page back into the app.
 * carregaEstado builds the page by converting the dictionary entry with Wiki2Xhtml and filling the
 * raw template, then caches it in the EstadoDefinicao and loads it. When the page finishes
 * loading, it runs the caller's callback, restores the scroll position and syncs the star. A
 * script object registered as "jsinterface" receives link and star clicks. setEstrela keeps the
 * field, the favorites list and the page's star in step.
 */
package idna.wikcionario;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import idna.wikcionario.dicionario.DicionarioException;
import idna.wikcionario.dicionario.DicionarioManager;

import java.io.IOException;
import java.util.regex.Matcher;

public class Definicoes {

	static String TAG = "WDic/Defs";

	private static final String REPLACE_DEFINICAO = "DEFINICAO";
	private static final String REPLACE_TITULO = "TITULO";

	private WebView definicoesView;
	private MainActivity main;
	EstadoDefinicao estado;
	boolean estrela;
	private String template;
	
	private String funcaoJavascriptLinkDefinicao;
	private String funcaoJavascriptLinkExterno;

	public Definicoes(MainActivity main) {
		this.main = main;
		definicoesView = (WebView) main.findViewById(R.id.definicoes);
		try {
			// The template is read once; a missing or unreadable resource is rethrown unchecked,
			// so construction fails.
			template = Etc.inputStreamToString(this.main.getResources()
					.openRawResource(R.raw.template_definicao));
		} catch (Resources.NotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// Only the methods marked @JavascriptInterface can be called from page script, through
		// window.jsinterface.
		Object jsInterface = new Object() {
			public @JavascriptInterface void linkDefinicao(final String palavra) {
				// WebView calls bridge methods off the UI thread, so navigation is posted to the
				// UI thread.
				Definicoes.this.main.runOnUiThread(new Runnable() {
					public void run() {
						Definicoes.this.main.navegacao.visitaPalavra(palavra);
					}
				});
			}

			public @JavascriptInterface void linkExterno(String tipo,
					String termo) {
				Definicoes.this.visitaLinkExterno(tipo, termo);
			}

			public @JavascriptInterface void linkExterno(String url) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				Definicoes.this.main.startActivity(i);
			}

			public @JavascriptInterface void clicouEstrela() {
				Definicoes.this.main.runOnUiThread(new Runnable() {
					public void run() {
						// Toggles the star; a toast appears only when the word becomes a favorite,
						// not when it is unmarked.
						Definicoes.this.setEstrela(!Definicoes.this
								.getEstrela());
						if (Definicoes.this.getEstrela()) {
							Etc.toast(Definicoes.this.main,
									"Marcada como favorita", false);
						}
					}
				});
			}
		};

		// Both prefixes go to Wiki2Xhtml.converte, so links in the generated page call back into
		// the script object above.
		funcaoJavascriptLinkDefinicao = "javascript:window.jsinterface.linkDefinicao";
		funcaoJavascriptLinkExterno = "javascript:window.jsinterface.linkExterno";
		definicoesView.getSettings().setJavaScriptEnabled(true);
		definicoesView.addJavascriptInterface(jsInterface, "jsinterface");

	}

	public String getPalavra() {
		if (estado == null) {
			return null;
		}
		return estado.palavra;
	}

	/**
	 * Must follow carregaEstado, because estado is dereferenced without a null check.
	 */
	public void gravaEstado() {
		Log.i(TAG, "gravaEstado");
		estado.scrollY = definicoesView.getScrollY();
	}

	public void carregaEstado(final EstadoDefinicao estado,
			final Runnable depoisCallback) {
		Log.i(TAG, "carregaEstado " + estado);
		this.estado = estado;
		// A state rebuilt from a Parcel has null xhtml, so its page is regenerated here, while a
		// cached page is reused as is.
		if (estado.xhtml == null) {
			String definicao;
			if (DicionarioManager.getInstance() == null) {
				definicao = "Dicionário não disponível";
			} else {
				try {
					definicao = Wiki2Xhtml.converte(DicionarioManager
							.getInstance().getDefinicao(this.estado.palavra),
							funcaoJavascriptLinkDefinicao,
							funcaoJavascriptLinkExterno);
				} catch (DicionarioException e) {
					Log.i(TAG, "Não encontrei palavra " + this.estado.palavra);
					definicao = "Palavra não encontrada";
				}
			}
			// quoteReplacement makes any $ or \ in the definition or word literal, so they are not
			// read as group references.
			this.estado.xhtml = template.replaceAll(REPLACE_DEFINICAO, Matcher.quoteReplacement(definicao))
					.replaceAll(REPLACE_TITULO, Matcher.quoteReplacement(this.estado.palavra));
		}

		definicoesView.loadDataWithBaseURL("file:///android_res", this.estado.xhtml,
				"text/html", "utf-8", null);

		definicoesView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				depoisCallback.run();
				// -1 is EstadoDefinicao's default and means no scroll position was saved.
				if (Definicoes.this.estado.scrollY != -1) {
					Etc.scrollWebView(definicoesView, 0, Definicoes.this.estado.scrollY);
				}
				// setFavorita does nothing when the value is unchanged, so this mostly refreshes
				// the star shown in the page.
				Definicoes.this.setEstrela(Definicoes.this.main.favoritas
						.isFavorita(Definicoes.this.estado.palavra));
			}
		});
	}

	public void visitaLinkExterno(String tipo, String termo) {
		Log.i(TAG, "linkExterno" + tipo + ":" + termo);
		// Types other than w, q, species and s give null, and then nothing is opened.
		Uri url = Etc.getOtherLocation(tipo, termo);
		Log.i(TAG, "url=" + url);
		if (url != null) {
			Intent i = new Intent(Intent.ACTION_VIEW, url);
			main.startActivity(i);
		}
	}

	public boolean getEstrela() {
		return estrela;
	}

	/**
	 * Uses getPalavra, so the favorite being changed is the word currently loaded.
	 */
	public void setEstrela(boolean estrela) {
		this.estrela = estrela;
		main.favoritas.setFavorita(getPalavra(), estrela);
		definicoesView.loadUrl("javascript:setEstrela("
				+ (estrela ? "true" : "false") + ")");

	}

}
