/*
 * Stands in for cardslib's CardViewNative (it.gmariotti.cardslib), which no registry here serves: written from
 * the app's calls, with only the members the app calls.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/** Shows a CardWithList: its header layout, then one row a list object; a tap on a row calls its listener. */
public class CardViewNative extends LinearLayout {
	private Card card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
		removeAllViews();
		// A card other than a CardWithList throws ClassCastException here, while cardslib's
		// CardViewNative shows any Card.
		CardWithList list = (CardWithList) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		CardHeader header = list.getHeader();
		View headerView = inflater.inflate(header.getLayout(), this, false);
		header.setupInnerViewElements(headerView);
		addView(headerView);
		for (final CardWithList.ListObject object : list.getObjects()) {
			View row = list.setupChildView(object, inflater.inflate(list.getChildLayoutId(), this, false));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (object.getListener() != null) {
						object.getListener().onItemClick(object);
					}
				}
			});
			addView(row);
		}
	}

	/** Replaces the card shown. */
	public void replaceCard(Card card) {
		setCard(card);
	}
}
