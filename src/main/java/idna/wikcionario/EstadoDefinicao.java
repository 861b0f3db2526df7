/*
 * Saved state of one definition view: the word, its scroll offset and its rendered page. Only the
 * word and offset go into a Parcel. A restored state therefore has null xhtml, and its page is
 * rebuilt the next time it is loaded.
 */
package idna.wikcionario;

import android.os.Parcel;
import android.os.Parcelable;

public class EstadoDefinicao extends Estado {

	String palavra;

	/**
	 * -1 means no offset was recorded, so no scroll is restored.
	 */
	int scrollY = -1;
	String xhtml;

	public EstadoDefinicao(String palavra) {
		this.palavra = palavra;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(palavra);
		parcel.writeInt(scrollY);
	}

	public static final Parcelable.Creator<EstadoDefinicao> CREATOR = new Parcelable.Creator<EstadoDefinicao>() {
		@Override
		public EstadoDefinicao createFromParcel(Parcel parcel) {
			return new EstadoDefinicao(parcel);
		}

		@Override
		public EstadoDefinicao[] newArray(int size) {
			return new EstadoDefinicao[size];
		}
	};

	public EstadoDefinicao(Parcel parcel) {
		palavra = parcel.readString();
		scrollY = parcel.readInt();
		xhtml = null;
	}

	@Override
	public String toString() {
		return "definicao \"" + palavra + "\"";
	}
}
