/*
 * Shows a list of events stored in the local database. When the launching intent carries an
 * "eventid" extra, the list holds that event's sub-events; otherwise it holds the events chosen by
 * the logged-in user's permission type and chapter ID. onCreateView loads the list and wraps it in
 * the inner SyncEvents adapter. Each row can open its event's sub-events in SynchActivity, or
 * delete the event after a confirmation dialog. Deletion goes through EventBLL, and a Handler
 * stored on the shared MainClass object later hides the loading overlay and reloads the list.
 * onConfigurationChanged sets ems and eventTypeVisibility, which every row bound afterwards reads.
 */
package com.app.clmandroid.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.clmandroid.businesslogiclayer.EventBLL;
import com.app.clmandroid.businesslogiclayer.SubEventBLL;
import com.app.clmandroid.domain.Events;

import java.util.ArrayList;

/**
 * The Class AlreadySyncEventFragment is responsible for handling Already
 * sync event list screens
 */
public class AlreadySyncEventFragment extends Fragment {

	private View rootView = null;
	private ListView listviewEventSync = null;
	private ArrayList<Events> eventList = null;
	private EventBLL eventBLL = null;
	private SyncEvents syncEventsAdapter = null;
	private Context context = null;
	private MainClass mainClass = null;
	private ImageView imaageViewDeleting = null;
	private LayoutInflater inflater = null;
	private Animation loadingAnim = null;
	/**
	 * Width in ems for each row's event name. It stays -1 until onConfigurationChanged sets 10 for
	 * portrait or 20 for landscape.
	 */
	private int ems = -1;
	/**
	 * Visibility given to each row's event type block: GONE in portrait, VISIBLE in landscape.
	 */
	private int eventTypeVisibility = -1;
	private Animation animRotate = null;
	private RelativeLayout reSyncLoadinLayout = null;
	/**
	 * Parent event ID from the intent, or -1 for the top-level list. onCreateView and the delete
	 * handler use it to choose the same query.
	 */
	private long eventID = -1;
	private boolean isSyncButtonPressed = false;
	private int[] tickStatus = null;

	/**
	 * This method create view of Already Sync Event Screen and populate data in
	 * screen.
	 * 
	 * @param inflater
	 *            the inflater instance, is use to inflate a xml file.
	 * @param container
	 *            the contaner[view value] of screen
	 * @param savedInstanceState
	 *            the saved instance state
	 * @return View, the View of screen.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this.getActivity().getApplicationContext();
		// The cast needs the application object to be a MainClass; it holds the logged-in user and
		// the shared handlers.
		mainClass = (MainClass) (this.getActivity().getApplicationContext());
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_already_syncevents,
				container, false);
		imaageViewDeleting = (ImageView) rootView
				.findViewById(R.id.imageview_deleteEvent_loading);
		loadingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
		eventBLL = new EventBLL(context);
		listviewEventSync = (ListView) rootView
				.findViewById(R.id.listView_alreadysyncevents_list);
		eventList = new ArrayList<Events>();
		// With no "eventid" extra the default -1 is returned, which selects the top-level event
		// query below.
		eventID = getActivity().getIntent().getLongExtra("eventid", -1);
		if (eventID != -1) {
			eventList = new SubEventBLL(context).getSubEventList(eventID);
		} else {
			// The permission type is kept as a string and parsed here, so a non-numeric value
			// throws NumberFormatException.
			eventList = eventBLL.getEventListFromDB(
					Integer.parseInt(mainClass.loginUser.getPermissionType()),
					mainClass.loginUser.getChapterID());
		}
		listviewEventSync.setAdapter(new SyncEvents(eventList));
		// Called directly so ems and eventTypeVisibility match the current orientation. Rows are
		// bound only after this view is laid out, so they already see these values.
		onConfigurationChanged(getActivity().getResources().getConfiguration());

		return rootView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onConfigurationChanged(android.content
	 * .res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any other orientation leaves ems and eventTypeVisibility unchanged, and a change only
		// affects rows bound afterwards.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			ems = 10;
			eventTypeVisibility = View.GONE;
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			eventTypeVisibility = View.VISIBLE;
			ems = 20;

		}
	}

	/**
	 * The ViewHolder class is used to hold view which is used later to find
	 * those view from Widget Layout.
	 */
	public class ViewHolder {

		/** The delete events. */
		ImageButton deleteEvents;

		/** The button subevent. */
		public ImageButton buttonSubevent;

		/** The re sync. */
		public RelativeLayout reSync;

		/** The delete. */
		public ImageButton delete;

		/** The event type name. */
		public TextView eventTypeName;
		RelativeLayout eventType;
		TextView eventname, date, time, lastSynched;
	};

	/**
	 * Reloads the top-level event list, even when eventID is set, and installs a new adapter over
	 * it.
	 */
	public void resetList() {
		eventList = new ArrayList<Events>();
		eventBLL = new EventBLL(context);
		eventList = eventBLL.getEventListFromDB(
				Integer.parseInt(mainClass.loginUser.getPermissionType()),
				mainClass.loginUser.getChapterID());
		listviewEventSync.setAdapter(new SyncEvents(eventList));
	}

	/**
	 * Row adapter over the list passed in. Each reload creates a new instance rather than changing
	 * this one's list.
	 */
	class SyncEvents extends BaseAdapter {

		ArrayList<Events> eventList;

		public SyncEvents(ArrayList<Events> eventList) {
			this.eventList = eventList;
		}

		@Override
		public int getCount() {
			return eventList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Shared across calls but reset at the start of each getView, so it only ever refers to
		 * the row being bound.
		 */
		private ViewHolder viewHolder = null;
		protected ViewHolder reSyncHolder = null;
		protected ImageView loadingImage;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolder = null;
			// A new row is inflated only when the ListView has none to recycle. Its child views
			// are looked up once and kept in a ViewHolder stored as the row's tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.alredysync_event_list_row, null);
				viewHolder = new ViewHolder();
				viewHolder.buttonSubevent = (ImageButton) convertView
						.findViewById(R.id.imagebutton_sync_eventrow_subevent_button);
				viewHolder.eventType = (RelativeLayout) convertView
						.findViewById(R.id.layout_alreadysyncrow_type);
				viewHolder.eventTypeName = (TextView) convertView
						.findViewById(R.id.textview_alreadysyncrow_typeName);
				viewHolder.eventname = (TextView) convertView
						.findViewById(R.id.textview_alreadysyncrow_event_name);
				viewHolder.date = (TextView) convertView
						.findViewById(R.id.textview_alreadysyncrow_footer_date);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.textview_alreadysyncrow_footer_time);
				viewHolder.lastSynched = (TextView) convertView
						.findViewById(R.id.textview_alreadysyncrow_footer_sync_time);
				viewHolder.reSync = (RelativeLayout) convertView
						.findViewById(R.id.imagebutton_eventrow_sync_button);
				viewHolder.delete = (ImageButton) convertView
						.findViewById(R.id.imagebutton_sync_eventrow_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Events events = eventList.get(position);
			Log.i("Event Name", events.getEventTypeName());
			// A type name with a space is shown over two lines made of its first two words. For
			// example "Chapter Meeting" becomes "Chapter" and "Meeting" on separate lines.
			if (events.getEventTypeName().contains(" ")) {
				viewHolder.eventTypeName
						.setText(events.getEventTypeName().split(" ")[0] + "\n"
								+ events.getEventTypeName().split(" ")[1]);
			} else {
				viewHolder.eventTypeName.setText(events.getEventTypeName());
			}
			viewHolder.eventType.setVisibility(eventTypeVisibility);
			// The start date is split at "T": the part before goes to the date field and the part
			// after to the time field. A value with no "T" makes the next line throw
			// ArrayIndexOutOfBoundsException.
			viewHolder.date.setText(events.getEventStartDate().split("T")[0]);
			viewHolder.time.setText(events.getEventStartDate().split("T")[1]);
			viewHolder.eventname.setEms(ems);
			viewHolder.eventname.setText(
					Html.fromHtml(events.getEventName()),
					TextView.BufferType.SPANNABLE);
			// The sub-event button is enabled, with its normal image, only when the database
			// returns at least one sub-event. This runs a query each time a row is bound.
			if(new SubEventBLL(context).getSubEventList(events.getEventID()).size()==0){
				viewHolder.buttonSubevent.setEnabled(false);
				viewHolder.buttonSubevent.setImageResource(R.drawable.image_subeventsgrey);
			}else {
				viewHolder.buttonSubevent.setEnabled(true);
				viewHolder.buttonSubevent.setImageResource(R.drawable.click_eventlist_subevent);
			}
			viewHolder.buttonSubevent
					.setOnClickListener(new View.OnClickListener() {
						// Copies the row position into the listener, so the click opens the event
						// the row showed when it was bound.
						int pos = position;

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									SynchActivity.class);
							intent.putExtra("eventid",
									eventList.get(pos).getEventID());
							mainClass.eventListAnimation=false;
							// Records the current parent (-1 at top level) under the chosen
							// event's ID before switching screens.
							MainClass.eventSyncTrace.put(eventList.get(pos).getEventID(), eventID);
							// The current activity is finished before SynchActivity starts with
							// the chosen event as its "eventid", so that screen lists that event's
							// sub-events.
							getActivity().finish();
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.slide_out_right,
									R.anim.slide_in_left);
						}
					});
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loadDeleteDialog(events);
				}
			});
			return convertView;
		}

	}

	/**
	 * Replaces mainClass.deleteHandler with one tied to this fragment's views. On any message it
	 * hides the deleting overlay, stops its animation, and reloads the same list onCreateView
	 * chose.
	 */
	void loadDeleteHandler() {
		mainClass.deleteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				rootView.findViewById(R.id.layout_deletingLayout)
						.setVisibility(View.GONE);
				imaageViewDeleting.setVisibility(View.GONE);
				imaageViewDeleting.clearAnimation();
				if (eventID != -1) {
					eventList = new SubEventBLL(context)
							.getSubEventList(eventID);
				} else {
					eventList = eventBLL.getEventListFromDB(Integer
							.parseInt(mainClass.loginUser.getPermissionType()),
							mainClass.loginUser.getChapterID());
				}
				listviewEventSync.setAdapter(new SyncEvents(eventList));

			}
		};
	}

	/**
	 * Builds a title-less confirmation dialog. Cancel only closes it; Delete shows the loading
	 * overlay, asks EventBLL to delete the event and its sub-events, installs the delete handler,
	 * and then closes the dialog.
	 */
	public void loadDeleteDialog(final Events event) {
		final Dialog confirmDlg = new Dialog(AlreadySyncEventFragment.this
				.getActivity());
		confirmDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDlg.setContentView(R.layout.undo_confirm);
		TextView textViewDialigHeading = (TextView) confirmDlg
				.findViewById(R.id.textview_dialog_heading);
		TextView textViewDialigMessage = (TextView) confirmDlg
				.findViewById(R.id.textview_confirmdialog_message);
		textViewDialigHeading.setText("Delete Event");
		textViewDialigMessage.setText("Delete selected event ?");
		Button buttonConfirmDialogCancel = (Button) confirmDlg
				.findViewById(R.id.button_confirmdialog_cancel);
		buttonConfirmDialogCancel.setText("Cancel");
		buttonConfirmDialogCancel
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDlg.cancel();
					}
				});
		Button buttonConfirmDialogOk = (Button) confirmDlg
				.findViewById(R.id.button_confirmdialog_ok);
		buttonConfirmDialogOk.setText("Delete");
		buttonConfirmDialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay and rotating image become visible before deletion starts, and stay
				// visible until the delete handler hides them.
				rootView.findViewById(R.id.layout_deletingLayout)
						.setVisibility(View.VISIBLE);
				imaageViewDeleting.setVisibility(View.VISIBLE);
				imaageViewDeleting.setAnimation(loadingAnim);
				loadingAnim.start();
				imaageViewDeleting.startAnimation(loadingAnim);
				// A local EventBLL is used here; it shadows the fragment's field.
				EventBLL eventBLL = new EventBLL(context);
				eventBLL.deleteEventAndSubEvent(event.getEventID(),
						AlreadySyncEventFragment.this);
				loadDeleteHandler();
				confirmDlg.cancel();
			}
		});
		confirmDlg.show();

	}

	/**
	 * Replaces mainClass.reSyncHAndler. Each message schedules a task on a new Handler that
	 * cancels animRotate and hides reSyncLoadinLayout.
	 */
	public void initializeReSyncHandler() {
		mainClass.reSyncHAndler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// the result is not used; the loading layout is hidden either way
				msg.obj.equals("success");
				// The loading layout is hidden 5 seconds after the message, where this screen has
				// set one up.
				final Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Both fields stay null unless they are assigned, so each one is checked
						// before it is used.
						if (animRotate != null)
							animRotate.cancel();
						if (reSyncLoadinLayout != null)
							reSyncLoadinLayout.setVisibility(View.GONE);
					}
				}, 5000);
			}
		};
	}

}
