/*
 * Saved state of a search screen: the query text and two list positions, both -1 until they are
 * set. The Parcel constructor must read fields in the order writeToParcel writes them: criterio,
 * then posicaoCursor, then firstVisiblePosition.
 */
package idna.wikcionario;

import android.os.Parcel;
import android.os.Parcelable;

public class EstadoPesquisa extends Estado {

	String criterio;
	/**
	 * -1 means the position is unset.
	 */
	int posicaoCursor = -1;
	int firstVisiblePosition = -1;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(criterio);
		parcel.writeInt(this.posicaoCursor);
		parcel.writeInt(this.firstVisiblePosition);
	}

	public static final Parcelable.Creator<EstadoPesquisa> CREATOR = new Parcelable.Creator<EstadoPesquisa>() {
		@Override
		public EstadoPesquisa createFromParcel(Parcel parcel) {
			return new EstadoPesquisa(parcel);
		}

		@Override
		public EstadoPesquisa[] newArray(int size) {
			return new EstadoPesquisa[size];
		}
	};

	/**
	 * Adding a field means changing this constructor and writeToParcel together, in the same
	 * order.
	 */
	public EstadoPesquisa(Parcel parcel) {
		criterio = parcel.readString();
		posicaoCursor = parcel.readInt();
		firstVisiblePosition = parcel.readInt();
	}

	public EstadoPesquisa(String criterio) {
		this.criterio = criterio;
	}

	@Override
	public String toString() {
		return "pesquisa \"" + criterio + "\"";
	}
}
