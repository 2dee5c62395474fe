/*
 * Stands in for cardslib's CardHeader (it.gmariotti.cardslib), which no registry here serves: written from the
 * app's calls, with only the members the app calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

/** A card's header: a title and the layout that shows it. */
public class CardHeader {
	/** The title. */
	public String mTitle;
	private final int layout;

	/**
	 * The context is dropped in this stub, while cardslib's CardHeader keeps it.
	 */
	public CardHeader(Context context, int layout) {
		this.layout = layout;
	}

	public int getLayout() {
		return layout;
	}

	/** Binds the inflated header layout. */
	public void setupInnerViewElements(View view) {
	}
}
