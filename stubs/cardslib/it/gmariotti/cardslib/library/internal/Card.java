/*
 * Stands in for cardslib's Card (it.gmariotti.cardslib), which no registry here serves: written from the
 * app's calls, with its members under the names the app uses.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/** A card: the context its parts are built with. */
public class Card {
	protected Context v;

	public Card(Context context) {
		v = context;
	}
}
