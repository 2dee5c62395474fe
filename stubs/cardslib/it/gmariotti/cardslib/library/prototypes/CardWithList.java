/*
 * Stands in for cardslib's CardWithList (it.gmariotti.cardslib), which no registry here serves: written from
 * the app's calls, with its members under the names the app uses.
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
	protected abstract CardHeader a();

	/** Sets the card up before its rows are built. */
	protected abstract void b();

	/** Builds the rows. */
	protected abstract List<ListObject> c();

	/** Binds one row to the view inflated from d(). */
	public abstract View a(ListObject object, View view);

	/** The row layout. */
	public abstract int d();

	/** Builds the header and the rows from the hooks. */
	public void w() {
		header = a();
		b();
		objects = c();
	}

	/** The empty-view switch: this replacement has no empty view, so off, as the app sets it, is all it does. */
	public void a(boolean useEmptyView) {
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
		void a(ListObject object);
	}

	public static class DefaultListObject implements ListObject {
		private OnItemClickListener listener;

		public DefaultListObject(Card card) {
		}

		/** Sets the listener a tap on the row calls. */
		public void a(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public OnItemClickListener getListener() {
			return listener;
		}
	}
}
