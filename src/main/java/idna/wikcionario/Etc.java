/*
 * Static helpers shared across the app. They cover stream and zlib string conversion, text and URL
 * building, display formatting, delayed work, and storing string lists in SharedPreferences under
 * numbered keys. The only shared state is the timing and duration constants. scrollWebView and
 * toast need a thread with a Looper, normally the UI thread.
 */
package idna.wikcionario;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

public class Etc {

	public static int MS_MINUTO = 60 * 1000;
	public static int MS_DIA = 24 * 60 * MS_MINUTO;

	private static int SCROLL_INTERVAL = 25;
	private static int SCROLL_MAX_TIME = 250;

	/**
	 * Copies in 1 KB chunks, then closes both streams, so callers must not reuse either stream
	 * afterwards.
	 */
	public static void copiaStream(InputStream in, OutputStream out)
			throws IOException {
		byte buffer[] = new byte[1024];
		int bytes;
		while ((bytes = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytes);
		}
		out.flush();
		in.close();
		out.close();
	}

	public static String inputStreamToString(InputStream inputStream)
			throws IOException {
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		copiaStream(inputStream, byteArray);
		// Bytes are decoded with the platform default charset.
		return new String(byteArray.toByteArray());
	}

	/**
	 * Decompresses zlib data into a String; deflate is the inverse, and both use the default
	 * charset, so a round trip keeps the text.
	 */
	public static String inflate(byte[] data) throws IOException {
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		InflaterOutputStream out = new InflaterOutputStream(byteArray);
		out.write(data);
		out.close();
		return new String(byteArray.toByteArray());
	}

	public static byte[] deflate(String value) throws IOException {
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(byteArray);
		out.write(value.getBytes());
		out.close();
		return byteArray.toByteArray();
	}

	/**
	 * NFD splits an accented letter into its base letter plus a combining mark, and the regex
	 * drops the marks; for example "ação" becomes "acao".
	 */
	public static String tiraAcentos(String texto) {
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll(
				"\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * Spaces become underscores before URL encoding, so "bom dia" becomes the path "bom_dia".
	 */
	public static void vePalavraOnline(Activity activity, String palavra) {
		Uri url = Uri.parse("http://pt.wiktionary.org/wiki/"
				+ URLEncoder.encode(palavra.replace(' ', '_')));
		Intent i = new Intent(Intent.ACTION_VIEW, url);
		activity.startActivity(i);
	}

	interface Replacer {
		public String replace(Matcher matcher);
	}

	public static Uri getOtherLocation(String tipo, String termo) {
		String linkBase;
		if (tipo.equals("w")) {
			linkBase = "http://en.wikipedia.org/wiki/";
		} else if (tipo.equals("q")) {
			linkBase = "http://pt.wikiquote.org/wiki/";
		} else if (tipo.equals("species")) {
			linkBase = "http://species.wikimedia.org/wiki/";
		} else if (tipo.equals("s")) {
			linkBase = "http://pt.wikisource.org/wiki/";
		} else {
			return null;
		}
		return Uri.parse(linkBase
				+ URLEncoder.encode(termo.replace(' ', '_')));
	}

	/**
	 * Substitui cada ocorrência do pattern no texto pelo valor devolvido pelo
	 * replacer para essa ocorrência.
	 */
	public static String replaceCalling(Pattern pattern, String texto,
			Replacer replacer) {
		StringBuffer sb = new StringBuffer();
		Matcher matcher = pattern.matcher(texto);
		while (matcher.find()) {
			// quoteReplacement makes the replacer's output literal, so $ or \ in it are kept as
			// typed.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacer.replace(matcher)));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Scrolls at once, then starts retrying after 100 ms, because the page may still be laying
	 * out. Retries run every 25 ms until a run finds the target already held, or the counter
	 * reaches 250. That allows at most 10 retry runs.
	 */
	public static void scrollWebView(final WebView web, final int scrollX,
			final int scrollY) {
		web.scrollTo(scrollX, scrollY);
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			int tempo = 0;

			public void run() {
				// done is tested before scrollTo, so the loop ends only when the position held
				// from the previous attempt.
				boolean done = (web.getScrollY() == scrollY);
				web.scrollTo(scrollX, scrollY);

				tempo += SCROLL_INTERVAL;
				if (!done && (tempo < SCROLL_MAX_TIME)) {
					handler.postDelayed(this, SCROLL_INTERVAL);
				}
			}
		}, 100);
	}

	/**
	 * Seconds are truncated; for example 5,400,000 ms is 90 minutes, which gives "1 horas e 30
	 * minutos", and under an hour only minutes are shown.
	 */
	public static String formataTempo(long millis) {
		long minutos = millis / MS_MINUTO;
		long horas = minutos / 60;
		minutos = minutos % 60;
		if (horas > 0) {
			return horas + " horas e " + minutos + " minutos";
		} else {
			return minutos + " minutos";
		}
	}

	/**
	 * Integer division with 10 KB and 10 MB thresholds; for example 20,000 bytes is over 10,240,
	 * so it shows as 20000/1024 = "19KB".
	 */
	public static String formataSize(long tamanho) {
		if (tamanho < 10 * 1024) {
			return tamanho + "B";
		}
		if (tamanho < 10 * 1024 * 1024) {
			return tamanho / 1024 + "KB";
		}
		return (tamanho / 1024 / 1024) + "MB";
	}

	/**
	 * Expects a string starting with eight digits in year, month, day order. The month is shifted
	 * because GregorianCalendar counts months from 0. The result is midnight in the default time
	 * zone.
	 */
	public static long timestampVersao(String versao) {
		int ano = Integer.parseInt(versao.substring(0, 4));
		int mes = Integer.parseInt(versao.substring(4, 6));
		int dia = Integer.parseInt(versao.substring(6, 8));
		return new GregorianCalendar(ano, mes - 1, dia).getTimeInMillis();
	}

	public static void toast(Activity activity, String msg, boolean longo) {
		Toast toast = Toast.makeText(activity, msg,
				longo ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Writes tagName_size plus tagName_0 to tagName_(n-1). If a list of 5 is saved as 3, keys _3
	 * and _4 are removed. commit is synchronous and returns whether the write succeeded.
	 */
	public static boolean savePrefsArray(SharedPreferences prefs,
			String tagName, List<String> array) {
		SharedPreferences.Editor spe = prefs.edit();
		spe.putInt(tagName + "_size", array.size()); // <<< total not size -1
														// because of the for
														// loop of array list

		for (int i = 0; i < array.size(); i++)
			spe.putString(tagName + "_" + i, array.get(i));

		// Remove entries left over from a previously longer array
		int i = array.size();
		while (prefs.contains(tagName + "_" + i)) {
			spe.remove(tagName + "_" + i);
			i += 1;
		}

		return spe.commit();
	}

	public static List<String> loadPrefsArray(SharedPreferences prefs,
			String tagName) {
		// A missing size key gives an empty list; a missing entry becomes a null element.
		int size = prefs.getInt(tagName + "_size", 0);
		List<String> array = new ArrayList<String>();

		for (int i = 0; i < size; i++)
			array.add(prefs.getString(tagName + "_" + i, null));
		return array;
	}

	/**
	 * Sleeps on a background thread, then runs the Runnable on the main thread; an interrupt only
	 * ends the wait early.
	 */
	public static void executaTempo(final int ms, final Runnable run) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(ms);
				} catch (InterruptedException e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				run.run();
			}
		}.execute();
	}

}
