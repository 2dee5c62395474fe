/*
 * Shows one forum account's statistics as a single card with one row per available counter.
 * onActivityCreated reads the module id from the arguments, looks up the account, hides both the
 * card and the empty view, and starts a StatisticsLoadTask. The task loads the account's forum if
 * it is missing, fetches the statistics and, in onPostExecute, turns every non-null counter into a
 * StatisticsItem. It then shows a StatisticsCard built from them, or the empty view, and fades out
 * the progress bar. The refresh menu item and a result with request code 111 start the task again,
 * and a theme PrimaryBgColor of "DARK" picks the dark layouts everywhere.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.Yalla.mary.sport.Shoot.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumAccountStore.ServiceResult;
import com.wellaren.model.StatisticsItem;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.task.AsyncTaskBase.TaskStatus;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment
{
	// Appcontext
	protected ApplicationContext appContext;
	
	// Module
	protected long moduleId;
	/**
	 * Looked up once in onActivityCreated; loadStatistics reads its forum field later to decide
	 * whether the forum must be loaded first.
	 */
	private ForumAccount forumModule;

	// View
	private TextView emptyView;
	/**
	 * Stays hidden until a load yields at least one statistics row; emptyView is its counterpart
	 * for failed or empty loads.
	 */
	private CardViewNative statisticsCard;
		
	// Task
	private StatisticsLoadTask loadTask;

	/**
	 * setHasOptionsMenu(true) is what makes onCreateOptionsMenu run, and appContext must be set
	 * here because onCreateView reads its theme settings before onActivityCreated.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		// A theme PrimaryBgColor of "DARK" selects the dark layout and anything else the light
		// one. getChildLayoutId() and the header title follow the same rule.
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
		{
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		}
		else
		{
			view = inflater.inflate(R.layout.forum_statistics_light, null);
		}
		return view;
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the key is absent, so a fragment created without
		// ARG_MODULE_ID looks up module 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumModule = appContext.forumAccountStore.getAccount(moduleId);
		// Both views start hidden so neither shows before the first load decides which one
		// applies.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		// Begin loading
		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		
		try
		{
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			// An unparseable ActionBarBgColor makes Color.parseColor throw; the catch below logs
			// it and leaves the icon from the menu resource. A white contrast color means a dark
			// bar, so the white icon is used.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor)) == Color.WHITE)
			{
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
			}
			else
			{
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}			
		}
		catch(Exception ex)
		{
			ErrorLogger.logError(ex);
		}		
	}


	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.menu_refresh:
				// A tap while a load is still running is ignored, so two tasks never overwrite the
				// card together through this path.
				if (loadTask == null || loadTask.status == TaskStatus.FINISHED)
				{
					loadTask = new StatisticsLoadTask();
					loadTask.execute();
				}
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Unlike the refresh item, this reload does not check whether a task is already running.
		if (requestCode == 111)
		{
			// Refresh
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
		}
	}
	
	private final class StatisticsLoadTask extends AsyncTaskBase
	{

		@Override
		protected final void onCancelled()
		{

		}

		@Override
		protected final void onPreExecute()
		{
			try
			{
				// getView() can be null here; the resulting exception is logged and the load
				// continues without a visible progress bar.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex)
			{
				ErrorLogger.logError(ex);
			}
		}
		
		@Override
		protected final Object doInBackground()
		{
			return loadStatistics();
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			// The result is whatever loadStatistics returned, which is null when it failed with an
			// exception.
			@SuppressWarnings("unchecked")
			ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;
			// Once the fragment is detached nothing is touched, including the progress bar.
			if (!isAdded())
			{
				return;
			}

			if (serviceResult != null && serviceResult.success && serviceResult.data != null)
			{
				// The default DecimalFormat uses the locale's grouping, so 1234567 becomes
				// "1,234,567" in an English locale.
				DecimalFormat decimalFormat = new DecimalFormat();
				List<StatisticsItem> items = new ArrayList<StatisticsItem>();
				// Total Threads
				if (serviceResult.data.totalThreads != null)
				{
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.total_threads);
					item.value = decimalFormat.format(serviceResult.data.totalThreads);
					items.add(item);
				}

				// Total Posts
				if (serviceResult.data.totalPosts != null)
				{
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.total_posts);
					item.value = decimalFormat.format(serviceResult.data.totalPosts);
					items.add(item);
				}

				// total Members
				if (serviceResult.data.totalMembers != null)
				{
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.total_members);
					item.value = decimalFormat.format(serviceResult.data.totalMembers);
					items.add(item);
				}

				// Active Members
				if (serviceResult.data.activeMembers != null)
				{
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.active_members);
					item.value = decimalFormat.format(serviceResult.data.activeMembers);
					items.add(item);
				}

				// Total Online
				if (serviceResult.data.totalOnline != null)
				{
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.total_online);
					item.value = decimalFormat.format(serviceResult.data.totalOnline);
					items.add(item);
				}
				
				// Guest Online
				if (serviceResult.data.guestOnline != null)
				{
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.guest_online);
					item.value = decimalFormat.format(serviceResult.data.guestOnline);
					items.add(item);
				}
				
				// A successful result whose counters are all null is shown the same way as a
				// failure, but without a toast.
				if (items.size() > 0)
				{
					// Create Card
					StatisticsCard card = new StatisticsCard(appContext);
					// initChildren() iterates items and throws on null, so they are assigned right after
					// construction.
					card.items = items;

					// The first load sets the card on the view; later loads replace it.
					card.init();
					// Set card in the cardView
					if (statisticsCard.getCard() == null)
						statisticsCard.setCard(card);
					else
						statisticsCard.replaceCard(card);
					
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else
				{
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// A failed or null result always shows the empty view, and the server message is
				// toasted only when it is non-empty.
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0)
				{
					Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
				}				
			}
			
			try
			{
				if (getView() != null)
				{
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					// Animation
					Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					// The listener hides the bar when the fade ends; without it the bar would show
					// again once the animation finished.
					fadeOutAnimation.setAnimationListener(new ProgressFadeListener(progressBar));
					progressBar.startAnimation(fadeOutAnimation);
				}				
			} 
			catch (Exception e)
			{
				ErrorLogger.logError(e);
			}
		}

		/**
		 * Any exception from the store is logged and yields null, which onPostExecute handles as a
		 * failure with no toast.
		 */
		private ServiceResult<ForumStatistics> loadStatistics()
		{
			ServiceResult<ForumStatistics> serviceResult = null;

			try
			{
				// The forum is loaded on demand before asking for statistics; a null forumModule
				// throws here and ends in the catch.
				if (forumModule.forum == null)
				{
					appContext.forumAccountStore.loadForum(moduleId);
				}

				serviceResult = appContext.forumAccountStore.getStatistics(moduleId);
			}
			catch (Exception ex)
			{
				ErrorLogger.logError(ex);
			}

			return serviceResult;
		}
	}

	/**
	 * Hides the given progress bar when the animation it listens to ends; the other callbacks do
	 * nothing.
	 */
	final class ProgressFadeListener implements Animation.AnimationListener
	{
		private ProgressBar progressBar;

		public ProgressFadeListener(ProgressBar progressBar)
		{
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation)
		{

		}

		@Override
		public final void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public final void onAnimationEnd(Animation animation)
		{
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/*
	 * Card
	 */	
	public final class StatisticsCard extends CardWithList
	{
		/**
		 * Filled by onPostExecute just before init(); initChildren turns each item into one row.
		 */
		List<StatisticsItem> items;
		private List<CardWithList.ListObject> rows;
	
		public StatisticsCard(Context context)
		{
			super(context);
		}
	
		@Override
		protected final CardHeader initCardHeader()
		{
			StatisticsCardHeader header = new StatisticsCardHeader(mContext);
			// getString resolves through the enclosing fragment, so the fragment must be attached
			// when the card is built.
			header.mTitle = getString(R.string.statistics);
			return header;
		}
	
		@Override
		protected final void initCard()
		{
			// The card's own empty view is turned off because the fragment shows emptyView
			// whenever there are no rows.
			setUseEmptyView(false);
		}
	
		@Override
		protected final List<CardWithList.ListObject> initChildren()
		{
			rows = new ArrayList<CardWithList.ListObject>();
	
			for (StatisticsItem item : items)
			{
				StatisticsRow row = new StatisticsRow(this);
				row.label = item.label;
				row.value = item.value;
				// Every row gets the same icon; setupChildView tints it.
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}

			return rows;
		}

		// Binds a statistics row to its view; long values are shortened
		@Override
		public final View setupChildView(CardWithList.ListObject object, View convertView)
		{
			TextView labelView = (TextView) convertView.findViewById(R.id.row_label);
			TextView valueView = (TextView) convertView.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);

			StatisticsRow row = (StatisticsRow) object;
			labelView.setText(row.label);
			// A value longer than 20 characters shows its first 19 followed by "...", so a
			// 25-character value becomes 22 characters. Tapping the row toasts the full value.
			if (row.value.length() > 20)
			{
				valueView.setText(row.value.substring(0, 19) + "...");
			}
			else
			{
				valueView.setText(row.value);
			}
			iconView.setImageResource(row.iconRes);
			// A partly transparent light-blue tint, alpha 200 of 255, applied to every row icon.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}
	
		@Override
		public final int getChildLayoutId()
		{
			// Same theme rule as onCreateView, so the rows match the fragment's layout.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
			{
				return R.layout.forum_statistics_cardwithlist_item_dark;
			}
			else
			{
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}
	
		public final class StatisticsRow extends CardWithList.DefaultListObject
		{
	
			public String label;
			public String value;
			public int iconRes;
	
			/**
			 * Constructor with the parent card
			 * 
			 */
			public StatisticsRow(Card card)
			{
				super(card);
				// The click listener shows the full value, which is the only way to read a value
				// cut off in setupChildView.
				setOnItemClickListener(new CardWithList.OnItemClickListener()
				{
					@Override
					public final void onItemClick(CardWithList.ListObject object)
					{
						StatisticsRow row = (StatisticsRow) object;
						// The application context is used, so the toast does not depend on the
						// activity.
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	
		public final class StatisticsCardHeader extends CardHeader
		{
			/**
			 * Url of the picture of the header
			 */
			public String imageUrl;
	
			/**
			 * Constructor
			 */
			public StatisticsCardHeader(Context context)
			{
				// The header uses its own layout, whose icon and title views
				// setupInnerViewElements fills.
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}
	
			/**
			 * Setup the imageView if exists
			 * 
			 * @param view
			 */
			@Override
			public final void setupInnerViewElements(View view)
			{
				// Each view is checked for null, so a layout without the icon or the title still
				// works.
				if (view != null)
				{
					SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (icon != null)
					{
						// The header built in initCardHeader() never sets imageUrl, so the icon is hidden for
						// this card.
						if (TextUtils.isEmpty(imageUrl))
							icon.setVisibility(View.GONE);
						else
						{
							try
							{
								// Passing the old controller lets Fresco reuse it; a bad URL is
								// caught and logged, leaving the icon as it was.
								icon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
										.setAutoPlayAnimations(false)
										.setOldController(icon.getController())
										.build());
							}
							catch (Exception ex)
							{
								ErrorLogger.logError(ex);
							}
						}
					}
	
					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null)
					{
						title.setText(mTitle);
						// The title color follows the same "DARK" rule as the layouts.
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
						{
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}
						else
						{
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
	
		}
	}
}
