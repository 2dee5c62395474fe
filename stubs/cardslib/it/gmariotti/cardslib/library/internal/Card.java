/*
 * Stands in for cardslib's Card (it.gmariotti.cardslib), which no registry here serves: written from the
 * app's calls, with only the members the app calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/** A card: the context its parts are built with. */
public class Card {
	protected Context mContext;

	public Card(Context context) {
		mContext = context;
	}
}
