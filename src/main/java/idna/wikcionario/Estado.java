/*
 * Common Parcelable base for saved screen states: definitions and searches.
 */
package idna.wikcionario;

import android.os.Parcelable;

public abstract class Estado implements Parcelable {

}
