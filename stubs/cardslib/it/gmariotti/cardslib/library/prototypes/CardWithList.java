/*
 * Stands in for cardslib's CardWithList (it.gmariotti.cardslib), which no registry here serves: written from
 * the app's calls, with only the members the app calls.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/** A card of a header and a list of rows, each built by the subclass's hooks. */
public abstract class CardWithList extends Card {
	private CardHeader header;
	private List<ListObject> objects;

	public CardWithList(Context context) {
		super(context);
	}

	/** Builds the header. */
	protected abstract CardHeader initCardHeader();

	/** Sets the card up before its rows are built. */
	protected abstract void initCard();

	/** Builds the rows. */
	protected abstract List<ListObject> initChildren();

	/** Binds one row to the view inflated from getChildLayoutId(). */
	public abstract View setupChildView(ListObject object, View view);

	/** The row layout. */
	public abstract int getChildLayoutId();

	/** Builds the header and the rows from the hooks. */
	public void init() {
		// This stub only keeps the header and rows; cardslib's init also adds the header to the
		// card and builds the rows' list adapter.
		header = initCardHeader();
		initCard();
		objects = initChildren();
	}

	/** The empty-view switch: this replacement has no empty view, so off, as the app sets it, is all it does. */
	public void setUseEmptyView(boolean useEmptyView) {
	}

	public CardHeader getHeader() {
		return header;
	}

	public List<ListObject> getObjects() {
		return objects;
	}

	public interface ListObject {
		OnItemClickListener getListener();
	}

	public interface OnItemClickListener {
		void onItemClick(ListObject object);
	}

	public static class DefaultListObject implements ListObject {
		private OnItemClickListener listener;

		public DefaultListObject(Card card) {
		}

		/** Sets the listener a tap on the row calls. */
		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public OnItemClickListener getListener() {
			return listener;
		}
	}
}
