/*
 * Shows account and forum actions for one forum module as two cards, and offers search from the
 * action bar. onActivityCreated reads the module id, fetches the ForumAccount from the account
 * store, hides both cards and starts LoadAccountTask. In the background that task loads the forum
 * and the user if they are missing. It then builds fresh cards, shows them, rebuilds the options
 * menu and fades out the progress bar. Each card picks its rows from the account state when it is
 * built. Each row's action string is matched in its click listener to open an activity, start
 * sign-in or sign-up for a result, or confirm sign-out. The inner classes all read the fragment's
 * context, moduleId and account fields, so those must be set before any card or menu is built.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Yalla.mary.sport.Shoot.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.manager.ForumAccountStore;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the search view's query and close listener, so the search box in the action bar reports
 * back here.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, 
		SearchView.OnQueryTextListener {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Turning on the options menu is what makes onCreateOptionsMenu run. The application
		// context is cached here because onCreateView already reads its settings.
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		final View rootView;

		// Only the exact string "DARK" picks the dark layout. Any other value, including other
		// casing, falls through to the light one.
		if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
			rootView = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.forum_account_light, null);
		}

		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when the key is absent, so a fragment created without this
		// argument works on module 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");

		// Later code checks account.forum and account.user for null to decide what to load, and
		// the cards read account fields when they are built.
		account = context.forumAccountStore.getAccount(moduleId);

		// The cards are looked up in the activity's view tree, not the fragment's. They stay
		// hidden until the first load has built their contents.
		accountCard = (CardViewNative) getActivity().findViewById(
				R.id.card_account);
		accountCard.setVisibility(View.GONE);
		
		forumCard = (CardViewNative) getActivity().findViewById(
				R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		// Any failure below, including a null account or an unparseable action bar colour, is
		// logged and leaves the menu partly set up instead of crashing.
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			SearchManager searchManager = null;

			// Search appears only when the account allows search or is signed in, and only when
			// the host is MainActivity. Otherwise the item is hidden.
			if ((account.isSearchEnabled() || account.isSignedIn())
					&& (getActivity() instanceof MainActivity)) {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();

				// A failure while setting up the search view is logged on its own, so the icon
				// colouring below still runs.
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					searchManager = (SearchManager) context
							.getSystemService(Context.SEARCH_SERVICE);

					if (searchManager != null) {
						ComponentName cn = getActivity()
								.getComponentName();
						// The searchable configuration comes from the host activity's component,
						// which keeps the search view's setup tied to that activity.
						SearchableInfo si = searchManager.getSearchableInfo(cn);
						searchView.setSearchableInfo(si);
					}

					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.logError(ex);
				}

				// The icon set follows the contrast colour of the action bar background. Only an
				// exact Color.WHITE result gives white icons, and every other result gives black
				// ones.
				int actionBarColor = Color.parseColor(context.settings.theme.ActionBarBgColor);
				int contrastColor = ColorUtils.getContrastColor(actionBarColor);

				if (contrastColor == Color.WHITE) {
					refreshItem
							.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem
							.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem
							.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem
							.setIcon(R.drawable.ic_search_black_24dp);
				}

			} else {
				searchItem.setVisible(false);
			}

		} catch (Exception ex) {
			ErrorLogger.logError(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A refresh starts a new load only when no task exists or the last one has finished,
			// so repeated taps while a load runs are ignored on this path.
			if (loadTask == null
					|| loadTask.status == AsyncTaskBase.TaskStatus.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;

		}

		// The superclass result is returned even for refresh, so the refresh item is not reported
		// as consumed here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload. Any other code reaches only the superclass
		// handler.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	@Override
	public final boolean onClose() {
		// Returning false lets the SearchView carry out its default close behaviour.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// The query and module id go to the search screen as extras.
		Intent intent = new Intent(context, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		context.startActivity(intent);

		// Collapsing the action view returns the action bar to its normal state after a search is
		// launched.
		searchItem.collapseActionView();

		// Returning true tells the SearchView the submit was handled, so it does not fire its own
		// search intent.
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}

	/**
	 * A view animation does not change the view's real visibility. Without setting GONE when the
	 * fade ends, the progress bar would show again at full opacity.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads any missing forum or user data off the main thread, then rebuilds both cards and the
	 * menu. The refresh handler reads its status to avoid overlapping runs.
	 */
	private final class LoadAccountTask extends AsyncTaskBase {
		@Override
		protected final void onPreExecute() {
			// The catch covers a fragment that has no view yet, where getView() returns null.
			try {
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(
						View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.logError(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			return load();
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The fragment may have been detached while the background work ran. getString and
			// getActivity, used below, need it to be attached.
			if (!isAdded()) {
				return;
			}
			
			// A new card is built on every load because the rows are chosen from the current
			// account state during init. The first load sets a card into the empty view, and later
			// loads replace it.
			ForumAccountCard accountCard = new ForumAccountCard(context);
			accountCard.init();
			
			if (ForumAccountFragment.this.accountCard.getCard() == null) {
				ForumAccountFragment.this.accountCard.setCard(accountCard);
			} else {
				ForumAccountFragment.this.accountCard.replaceCard(accountCard);
			}
			
			ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);
			
			ForumStatsCard forumCard = new ForumStatsCard(context);
			forumCard.init();
			if (ForumAccountFragment.this.forumCard.getCard() == null) {
				ForumAccountFragment.this.forumCard.setCard(forumCard);
			} else {
				ForumAccountFragment.this.forumCard.replaceCard(forumCard);
			}

			ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
			// The menu was built before the forum and user loaded: rebuild it so search follows them.
			getActivity().invalidateOptionsMenu();

			try {
				// The view can be gone by now even while the fragment is added, so the fade is
				// skipped in that case.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView()
							.findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_out_fast);
					anim.setAnimationListener(new ProgressHideListener(
							progressBar));
					progressBar.startAnimation(anim);
				}
			} catch (Exception ex) {
				ErrorLogger.logError(ex);
			}

		}

		/**
		 * Each step runs only if its data is missing. Before the user is loaded, the saved
		 * username and password are copied into the store when it has none. Any exception is
		 * logged and returns false, which skips every later step. For example, a failed forum load
		 * means the user load is never attempted.
		 */
		private Boolean load() {
			try {
				if (account.forum == null) {
					context.forumAccountStore.loadForum(moduleId);
				}

				if (account.user == null) {
					if (!context.forumAccountStore.hasCredentials()) {
						String userName = context.credentialStore.getUsername(account);
						String password = context.credentialStore.getPassword(account);
						context.forumAccountStore.saveCredentials(userName, password);
					}

					context.forumAccountStore.loadUser(moduleId);
				}

			} catch (Exception ex) {
				ErrorLogger.logError(ex);
				return false;
			}

			return true;
		}
	}

	/**
	 * Signs out in the background, then clears the store's cached user and forum whatever signOut
	 * returned. After that only the attachment check runs.
	 */
	private final class SignOutTask extends AsyncTaskBase {
		private boolean success;

		@Override
		protected final void onPreExecute() {
		}

		@Override
		protected final Object doInBackground() {
			success = context.forumAccountStore.signOut(moduleId);
			ForumAccountStore store = context.forumAccountStore;
			store.cachedUser = null;
			store.cachedForum = null;
			return null;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				if (!isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.logError(ex);
			}
		}
	}

	/**
	 * Zero until onActivityCreated reads the argument. Every intent this fragment starts passes it
	 * on as ARG_MODULE_ID.
	 */
	protected long moduleId;
	protected ApplicationContext context;
	/**
	 * Stays null until the menu is built. onQueryTextSubmit uses it, and it is only called after
	 * the listener is attached in onCreateOptionsMenu.
	 */
	protected MenuItem searchItem = null;
	/**
	 * Holds the most recently started load. The refresh handler checks its status.
	 */
	private LoadAccountTask loadTask;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	private SearchView searchView;
	/**
	 * Shared by both cards, their headers and their click handlers, so every one of them reads the
	 * same account state.
	 */
	private ForumAccount account;

	/**
	 * Account card whose header and rows depend on the sign-in state at the moment init runs. Any
	 * change to that state needs a new card to show up.
	 */
	public final class ForumAccountCard extends CardWithList {
		public ForumAccountCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			ForumAccountHeader header = new ForumAccountHeader(mContext);
			// The user's name and avatar are used only when signed in with a non-empty name.
			// Otherwise the title is the generic account label and imageUrl stays null, which
			// selects the default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.mTitle = account.user.userName;
				header.imageUrl = account.user.avatarUrl;
			} else {
				header.mTitle = getString(R.string.account);
			}
			
			return header;
		}

		@Override
		protected final void initCard() {
			setUseEmptyView(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			items = new ArrayList<CardWithList.ListObject>();

			// Rows keep a fixed order. When signed out, Sign in comes first, then Sign up. When
			// signed in, Messages, Conversations, Profile and Sign out follow in turn. For
			// example, a signed-in user with neither messaging permission sees only Profile and
			// Sign out.
			if (!account.isSignedIn()) {
				ForumAccountItem item = new ForumAccountItem(this);
				item.title = getString(R.string.sign_in);
				item.action = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			// Sign-up is offered only when the forum is loaded and its flag is the string "1". A
			// null forum or a null flag hides the row.
			if (!account.isSignedIn() && (account.forum != null
					&& account.forum.signUpEnabled != null
					&& account.forum.signUpEnabled.equals("1"))) {
				ForumAccountItem item = new ForumAccountItem(this);
				item.title = getString(R.string.sign_up);
				item.action = "SIGNUP";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			if (account.isSignedIn() && account.canMessage()) {
				ForumAccountItem item = new ForumAccountItem(this);
				item.title = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			if (account.isSignedIn() && account.canConversation()) {
				ForumAccountItem item = new ForumAccountItem(this);
				item.title = getString(R.string.conversations);
				item.action = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			if (account.isSignedIn()) {
				ForumAccountItem item = new ForumAccountItem(this);
				item.title = getString(R.string.profile);
				item.action = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(item);
			}

			if (account.isSignedIn()) {
				ForumAccountItem item = new ForumAccountItem(this);
				item.title = getString(R.string.sign_out);
				item.action = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			return items;
		}

		private List<CardWithList.ListObject> items;

		@Override
		public final View setupChildView(CardWithList.ListObject cell, View view) {
			TextView title = (TextView) view.findViewById(R.id.row_label);
			TextView subTitle = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);
			ForumAccountItem item = (ForumAccountItem) cell;
			title.setText(item.title);
			// No row sets a subtitle, so null is passed here, and TextView shows that as empty
			// text.
			subTitle.setText(item.subtitle);
			iconView.setImageResource(item.iconRes);
			// An alpha of 200 out of 255 makes the tint slightly transparent over the grey icons.
			int lightBlueColor = Color.argb(200, 60, 178, 239);
			iconView.setColorFilter(lightBlueColor);

			return view;
		}

		@Override
		public final int getChildLayoutId() {
			// The row layout uses the same "DARK" check as the fragment layout, so rows match the
			// page theme.
			if (context.settings.theme.PrimaryBgColor
					.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Header that loads imageUrl through Fresco when set, or a theme-matched default avatar
		 * when it is empty.
		 */
		public final class ForumAccountHeader extends CardHeader {
			public String imageUrl;

			public ForumAccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				// Set icon
				if (view != null) {
					SimpleDraweeView headerIcon = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (headerIcon != null) {
						try {
							// Passing the old controller lets Fresco reuse it when the header is
							// set up again. A bad URL or a loading error is logged, and the title
							// below is still set.
							if (TextUtils.isEmpty(imageUrl)) {
								if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
									headerIcon.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
													.build())
											.setAutoPlayAnimations(false).setOldController(headerIcon.getController()).build());
								} else {
									headerIcon.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
													.build())
											.setAutoPlayAnimations(false).setOldController(headerIcon.getController()).build());
								}
							} else {
								headerIcon.setController(Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder
												.newBuilderWithSource(Uri.parse(imageUrl)).build())
										.setAutoPlayAnimations(false)
										.setOldController(headerIcon.getController()).build());
							}
						} catch (Exception ex) {
							ErrorLogger.logError(ex);
						}

					}

					TextView textTitle = (TextView) view
							.findViewById(R.id.card_header_title);
					if (textTitle != null) {
						textTitle.setText(this.mTitle);
						
						// Set text color
						if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
							textTitle.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						} else {
							textTitle.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}
				}

			}
		}

		/**
		 * A single row whose action string decides what a click does. The listener is attached in
		 * the constructor, so every row handles its own click.
		 */
		public final class ForumAccountItem extends CardWithList.DefaultListObject {
			public String   title;
			public String   subtitle;
			public int iconRes;
			public String   action;

			public ForumAccountItem(Card card) {
				super(card);

				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject cell) {
						ForumAccountItem item = (ForumAccountItem) cell;

						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(context, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (item.action.equals("CONVERSATION")) {
							Intent intent = new Intent(context, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						}  else if (item.action.equals("SETTINGS")) {
							Intent intent = new Intent(context, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						}  else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						}  else if (item.action.equals("PROFILE")) {
							// Sign-in state is checked again at click time, because it can change
							// after the card was built.
							if (account.isSignedIn()) {
								Intent intent = new Intent(context, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								context.startActivity(intent);
							}
						} else if (item.action.equals("SIGNIN")) {
							// Started from the host activity with request code 3, so the result
							// comes back to the activity's onActivityResult.
							Intent intent = new Intent(context, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 3);
						} else if (item.action.equals("SIGNUP")) {
							Intent intent = new Intent(context, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started from the host activity with request code 7, in the same way
							// as sign-in.
							getActivity().startActivityForResult(intent, 7);							
						} else if (item.action.equals("SIGNOUT")) {
							
							// The No button has no listener, so it just closes the dialog with no
							// change.
							new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public final void onClick(
												DialogInterface dialog, int which) {
											// Local user state and stored credentials are cleared
											// before the sign-out task starts. MainActivity puts a
											// new fragment in place; under another host this one
											// reloads.
											account.user = null;
											// With user null, the next load() calls loadUser
											// again. If the store then has no credentials, these
											// null values are what saveCredentials receives.
											// Nothing orders the sign-out task relative to that
											// reload.
											context.credentialStore.setUsername(account, null);
											context.credentialStore.setPassword(account, null);
											(new SignOutTask()).execute();
											if (getActivity() instanceof MainActivity) {
												((MainActivity) getActivity()).refresh();
											} else {
												loadTask = new LoadAccountTask();
												loadTask.execute();
											}
										}

									}).setNegativeButton(getString(R.string.no), null)
							.show();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Forum card holding a people row when allowed and a statistics row every time.
	 */
	public final class ForumStatsCard extends CardWithList {
		public ForumStatsCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			ForumStatsHeader header = new ForumStatsHeader(mContext);
			// imageUrl is never assigned on this header, so its icon is always hidden.
			header.mTitle = getString(R.string.forum);
			
			return header;
		}

		@Override
		protected final void initCard() {
			setUseEmptyView(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			items = new ArrayList<CardWithList.ListObject>();
			
			// The forum must be loaded and not private. Then either its peopleEnabled flag is "1"
			// or the user is signed in. For example, a public forum with the flag "1" shows People
			// even when signed out, while a private forum hides it even when signed in.
			boolean peopleVisible = account.forum != null && (!account.isPrivate()
					&&
							(
							(account.forum.peopleEnabled != null && account.forum.peopleEnabled.equals("1")) 
							|| 
							(account.isSignedIn())
							)
					);
			
			if (peopleVisible) {
				ForumStatsItem item = new ForumStatsItem(this);
				item.title = getString(R.string.people);				
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(item);
			}
			
			// Statistics is added unconditionally, so this card always has at least one row.
			ForumStatsItem item = new ForumStatsItem(this);
			item.title = getString(R.string.statistics);				
			item.action = "STATISTICS";
			item.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(item);
			
			return items;
		}

		private List<CardWithList.ListObject> items;

		@Override
		public final View setupChildView(CardWithList.ListObject cell, View view) {
			TextView title = (TextView) view.findViewById(R.id.row_label);
			TextView subTitle = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);
			ForumStatsItem item = (ForumStatsItem) cell;
			title.setText(item.title);
			subTitle.setText(item.subtitle);
			iconView.setImageResource(item.iconRes);
			int lightBlueColor = Color.argb(200, 60, 178, 239);
			iconView.setColorFilter(lightBlueColor);

			return view;
		}

		@Override
		public final int getChildLayoutId() {
			if (context.settings.theme.PrimaryBgColor
					.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Unlike the account header, an empty imageUrl hides the icon instead of showing a default
		 * avatar.
		 */
		public final class ForumStatsHeader extends CardHeader {
			public String imageUrl;

			public ForumStatsHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView headerIcon = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (headerIcon != null) {
						// Hide the icon when there is no image to show
						if (TextUtils.isEmpty(imageUrl)) {
							headerIcon.setVisibility(View.GONE);
						} else {
							try {
								headerIcon.setController(Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder
												.newBuilderWithSource(Uri.parse(imageUrl)).build())
										.setAutoPlayAnimations(false)
										.setOldController(headerIcon.getController()).build());
							} catch (Exception ex) {
								ErrorLogger.logError(ex);
							}
						}
					}

					TextView textTitle = (TextView) view
							.findViewById(R.id.card_header_title);
					if (textTitle != null) {
						textTitle.setText(this.mTitle);
						
						// Set text color
						if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
							textTitle.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						} else {
							textTitle.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}
				}

			}
		}
		
		/**
		 * Row of the forum card. Clicks are handled only for the STATISTICS and PEOPLE actions,
		 * and any other action does nothing.
		 */
		public final class ForumStatsItem extends CardWithList.DefaultListObject {
			public String   title;
			public String   subtitle;
			public int iconRes;
			public String   action;

			public ForumStatsItem(Card card) {
				super(card);

				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject cell) {
						ForumStatsItem item = (ForumStatsItem) cell;

						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(context, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} 
					}
				});
			}
		}
	}

}
