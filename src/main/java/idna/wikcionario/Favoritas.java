/*
 * Keeps the user's favorite words as a sorted list saved in SharedPreferences under "favoritas",
 * and runs the dialog that shows them. Definicoes reads isFavorita and calls setFavorita whenever
 * the star changes. createDialog must run before prepareDialog and actualizaFavoritasDialogTitle,
 * because they use the dialog and list view it creates. The ArrayAdapter made in prepareDialog
 * wraps lista itself, so changing the adapter also changes lista. Dialog actions open a word,
 * unmark it, clear the list or share it.
 */
package idna.wikcionario;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Favoritas {
	/**
	 * Compares ignoring case and accents, so "Árvore" and "arvore" compare as equal.
	 */
	public static Comparator<String> COMPARA = new Comparator<String>() {
		@Override
		public int compare(String palavra1, String palavra2) {
			return Etc.tiraAcentos(palavra1.toLowerCase()).compareTo(
					Etc.tiraAcentos(palavra2.toLowerCase()));
		}
	};

	/**
	 * Used as menu item ids when the context menu is built, and matched in contextItemSelected.
	 */
	public static int CONTEXT_MENU_VER = 0;
	public static int CONTEXT_MENU_VER_ONLINE = 1;
	public static int CONTEXT_MENU_DESMARCAR = 2;

	static String TAG = "WDic/Defs";
	private static String FAVORITAS_PREF = "favoritas";
	private List<String> lista;
	private MainActivity main;
	private Dialog favoritasDialog;
	ListView listaFavoritasView;
	ArrayAdapter<String> listaFavoritasAdapter;

	public Favoritas(MainActivity main) {
		this.main = main;
		this.lista = Etc.loadPrefsArray(main.preferences, FAVORITAS_PREF);
		ordena();
	}

	public List<String> getLista() {
		return lista;
	}

	public boolean isFavorita(String palavra) {
		// An exact, case-sensitive match, unlike the accent-blind ordering.
		return lista.contains(palavra);
	}

	public void clearFavoritas() {
		lista.clear();
		save();
	}

	void save() {
		Etc.savePrefsArray(main.preferences, FAVORITAS_PREF, lista);
	}

	private void ordena() {
		// The natural sort runs first, and the later stable sort keeps that order among words that
		// COMPARA treats as equal; for example "Arvore", "arvore" and "Árvore" stay in that order.
		Collections.sort(lista);
		Collections.sort(lista, COMPARA);
	}

	/**
	 * Nothing happens when the word already has the wanted state. Adding re-sorts the list, while
	 * removing keeps the order, so no sort is needed.
	 */
	public void setFavorita(String palavra, boolean favorita) {
		if (favorita && (!isFavorita(palavra))) {
			lista.add(palavra);
			ordena();
			save();
		} else if ((!favorita) && isFavorita(palavra)) {
			lista.remove(palavra);
			Etc.savePrefsArray(main.preferences, FAVORITAS_PREF, lista);
		}
	}

	void actualizaFavoritasDialogTitle() {
		int size = lista.size();
		if (size == 1) {
			favoritasDialog.setTitle("1 palavra favorita");
		} else {
			favoritasDialog.setTitle(size + " palavras favoritas");
		}
	}

	void partilha() {
		StringBuffer sb = new StringBuffer();
		// One word per line, in the list's sorted order.
		for (int i = 0; i < lista.size(); i++) {
			sb.append(lista.get(i) + "\n");
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Palavras favoritas");
		intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		main.startActivity(Intent.createChooser(intent, "Palavras favoritas"));
	}

	public Dialog createDialog() {
		favoritasDialog = new Dialog(main);
		favoritasDialog.setContentView(R.layout.favoritas_dialog);
		// The title is always plural here; prepareDialog corrects it to the singular when there is
		// one word.
		favoritasDialog.setTitle(lista.size() + " palavras favoritas");
		favoritasDialog.setCancelable(true);

		listaFavoritasView = (ListView) favoritasDialog
				.findViewById(R.id.favoritasLista);

		// Long presses on the list then open a context menu, built in createContextMenu and
		// handled in contextItemSelected.
		main.registerForContextMenu(listaFavoritasView);

		listaFavoritasView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String value = listaFavoritasAdapter.getItem(position);
						main.navegacao.visitaPalavra(value);
						favoritasDialog.dismiss();
					}
				});

		Button close = (Button) favoritasDialog
				.findViewById(R.id.favoritasBotaoFechar);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				favoritasDialog.dismiss();
			}
		});

		Button apaga = (Button) favoritasDialog
				.findViewById(R.id.favoritasBotaoLimpar);
		apaga.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the adapter empties the shared lista, so clearFavoritas then saves an
				// empty list; the star is cleared for the word on screen.
				listaFavoritasAdapter.clear();
				clearFavoritas();
				main.definicoes.setEstrela(false);
				favoritasDialog.dismiss();
			}
		});

		Button partilhar = (Button) favoritasDialog
				.findViewById(R.id.favoritasBotaoPartilhar);
		partilhar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				partilha();
			}
		});

		return favoritasDialog;
	}

	/**
	 * A new adapter over the current lista each time, so the dialog reflects changes made since it
	 * was last shown.
	 */
	public void prepareDialog() {
		listaFavoritasAdapter = new ArrayAdapter<String>(main,
				R.layout.item_lista_favoritas, R.id.palavra, lista);
		listaFavoritasView.setAdapter(listaFavoritasAdapter);
		actualizaFavoritasDialogTitle();
	}

	public void createContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		String palavra = listaFavoritasAdapter.getItem(info.position);
		menu.setHeaderTitle(palavra);
		menu.add(Menu.NONE, Favoritas.CONTEXT_MENU_DESMARCAR, Menu.NONE,
				"Desmarcar");
		menu.add(Menu.NONE, Favoritas.CONTEXT_MENU_VER, Menu.NONE, "Ver");
		menu.add(Menu.NONE, Favoritas.CONTEXT_MENU_VER_ONLINE, Menu.NONE,
				"Ver online");
	}

	public boolean contextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		String palavra = listaFavoritasAdapter.getItem(info.position);
		int itemId = item.getItemId();
		Log.i(Favoritas.TAG, "onContextItemSelected, item id ="
				+ itemId);
		if (itemId == Favoritas.CONTEXT_MENU_DESMARCAR) {
			// Unmarking the word on screen through setEstrela already removes it, so the
			// setFavorita call below then does nothing.
			if (palavra.equals(main.definicoes.getPalavra())) {
				main.definicoes.setEstrela(false);
				Log.i(Favoritas.TAG, "vou desmcarcar estrela");
			}
			setFavorita(palavra, false);
			// The word has already left the shared list, so this call mainly refreshes the view.
			listaFavoritasAdapter.remove(palavra);
			actualizaFavoritasDialogTitle();
		} else if (itemId == Favoritas.CONTEXT_MENU_VER) {
			main.navegacao.visitaPalavra(palavra);
			favoritasDialog.dismiss();
		} else {
			Etc.vePalavraOnline(main, palavra);
			favoritasDialog.dismiss();
		}
		return true;
	}
}
