/*
 * Lets the user search for a person and swap them with mainClass.swapPerson in the current event.
 * Search and swap requests go through the persons business object, and their replies come back
 * through two Handlers that personSwapHandler installs on the application object, so it must run
 * before either request; onCreateView does this. The list adapter reads mainClass.swapPersonList
 * directly, and the search handler redraws it once results arrive. A confirmed swap calls
 * updateDBAfterSwap and then the activity's back handler to return to the person list.
 */
package com.app.clmandroid.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.clmandroid.domain.Events;
import com.app.clmandroid.domain.Person;

import java.util.ArrayList;

public class PersonSwapFragment extends Fragment implements View.OnClickListener {

	LayoutInflater inflater;
	private boolean hasWindowFocus;
	private EditText editTextPersonSearch = null;
	private Animation animIn, animOut;
	public Holder holder;
	private PersonSwapListAdapter adapter;
	int currentPosition;
	private ListView listviewPerson;
	private MainClass mainClass;
	private Context context;
	private LayoutInflater layoutInflater;
	private int ems;
	private ImageView loadingImage;
	private boolean isPortrait;
	/**
	 * Counts down 10 s after each touch on the search box and then hides the keyboard.
	 */
	CountDownTimer hidekeyboardTimer;
	ArrayList<Person> personList = new ArrayList<Person>();
	private RelativeLayout layoutSearch, mContent;
	private Events parentEvent;
	public LinearLayout layoutLine3;
	private View rootView;
	private boolean isTablet;
	ImageButton imageButtonMenu;
	private TextView textviewHeading, textviewAddRemove, textViewError;
	private ImageView searchProgress;
	protected Animation loadingAnim;
	protected int[] loc;
	private int tabInView;
	private long eventId;
	/**
	 * Person chosen in the confirm dialog; the swap handler passes it to updateDBAfterSwap on
	 * success.
	 */
	protected Person selectedSwapPerson;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_person_swap, container,
				false);
		context = getActivity().getApplicationContext();
		mainClass = (MainClass) context;
		textviewHeading = (TextView) rootView
				.findViewById(R.id.textview_person_heading);
		layoutSearch = (RelativeLayout) rootView
				.findViewById(R.id.layout_person_swap_search);
		imageButtonMenu = (ImageButton) rootView
				.findViewById(R.id.imagebutton_person_heading_menu);
		listviewPerson = (ListView) rootView
				.findViewById(R.id.listview_person_swap_list);
		layoutInflater = inflater;
		textViewError = (TextView) rootView
				.findViewById(R.id.textview_login_errormessage);
		searchProgress = (ImageView) rootView
				.findViewById(R.id.imageview_loging_progress);
		// -1 when the intent carries no eventid; used for the event lookup and the swap request.
		eventId = getActivity().getIntent().getLongExtra("eventid", -1);
		parentEvent = mainClass.getEventBll(context)
				.getEventDetail(eventId);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		textviewHeading.setTypeface(null, Typeface.NORMAL);
		// The bold heading names mainClass.swapPerson, which must be set before this screen opens.
		String headingText = "<b>" + mainClass.swapPerson.getFirstName() + " "
				+ mainClass.swapPerson.getLastName() + "</b>";
		textviewHeading.setText(Html.fromHtml(headingText),
				TextView.BufferType.SPANNABLE);
		adapter = new PersonSwapListAdapter();
		listviewPerson.setAdapter(adapter);
		// Installs the reply handlers before any search or swap can be sent from the listeners
		// below.
		personSwapHandler();
		editTextPersonSearch = (EditText) rootView
				.findViewById(R.id.edittext_person_swap_search);

		// 10000 ms in total with 1000 ms ticks; only onFinish acts.
		hidekeyboardTimer = new CountDownTimer(10000, 1000) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				hideKeyboard(editTextPersonSearch);
			}
		};
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		editTextPersonSearch.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent e) {
				try {

					// Cancelling first makes each touch restart the countdown instead of running a
					// second one, so the keyboard hides 10 s after the last touch.
					hidekeyboardTimer.cancel();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				hidekeyboardTimer.start();
				// Returning false lets the EditText handle the touch as usual, so it still takes
				// focus.
				return false;
			}
		});

		imageButtonMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				hideKeyboard(editTextPersonSearch);
				PersonSwapActivity.showMenu();
			}
		});

		// Sets isPortrait for the first layout; the adapter must already exist because this calls
		// notifyDataSetChanged.
		onConfigurationChanged(getActivity().getResources().getConfiguration());
		listviewPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// The position indexes swapPersonList, the same list the adapter draws.
				selectedSwapPerson = mainClass.swapPersonList.get(position);
				final Dialog confirmDlg = new Dialog(getActivity());
				confirmDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				confirmDlg.setContentView(R.layout.undo_confirm);
				TextView headingView = (TextView) confirmDlg
						.findViewById(R.id.textview_dialog_heading);
				TextView messageView = (TextView) confirmDlg
						.findViewById(R.id.textview_confirmdialog_message);
				headingView.setText("Confirm swapping");
				messageView.setText("Continue swapping with "
						+ selectedSwapPerson.getFirstName() + " "
						+ selectedSwapPerson.getLastName());
				Button btnCancel = (Button) confirmDlg
						.findViewById(R.id.button_confirmdialog_cancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideKeyboard(editTextPersonSearch);
						confirmDlg.cancel();
					}
				});
				Button btnOk = (Button) confirmDlg
						.findViewById(R.id.button_confirmdialog_ok);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDlg.cancel();
						loadingAnim = AnimationUtils.loadAnimation(context,
								R.anim.loading_rotate);
						searchProgress.setVisibility(View.VISIBLE);
						searchProgress.startAnimation(loadingAnim);
						textViewError.setVisibility(View.INVISIBLE);
						// Reads the person again by position when OK is pressed; the swap handler
						// uses this field.
						selectedSwapPerson = mainClass.swapPersonList
								.get(position);
						mainClass.getPersonsBll(context).swapPerson(
								selectedSwapPerson, eventId);

					}
				});
				confirmDlg.show();
			}
		});
		// Tapping the search bar clears old results, shows the spinner and sends the text; results
		// arrive through personSwapSearchHandler.
		layoutSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(editTextPersonSearch);
				mainClass.swapPersonList.clear();
				adapter.notifyDataSetChanged();
				loadingAnim = AnimationUtils.loadAnimation(context,
						R.anim.loading_rotate);
				searchProgress.setVisibility(View.VISIBLE);
				textViewError.setVisibility(View.INVISIBLE);
				searchProgress.startAnimation(loadingAnim);
				String searchText = editTextPersonSearch.getText().toString();
				mainClass.getPersonsBll(context)
						.searchSwapPerson(searchText);
			}
		});

		// Checked only when the view is created; later network changes do not update this message.
		if (!mainClass.isNetworkAvailable()) {
			textViewError.setVisibility(View.VISIBLE);
			textViewError.setText("No network connection");
		}
		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rows hide photos on phones in portrait, so they are redrawn when orientation changes.
		isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
		adapter.notifyDataSetChanged();
	}

	public void personSwapHandler() {
		// Runs on a search reply: stops the spinner, redraws from swapPersonList, and shows "No
		// persons found" for an empty success, or the failure text when either server flag reports
		// a failure.
		mainClass.personSwapSearchHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				searchProgress.clearAnimation();
				searchProgress.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
				if (mainClass.isServerResponseSuccess
						&& (!mainClass.isServerResponseError)) {
					if (mainClass.swapPersonList.size() == 0) {
						textViewError.setVisibility(View.VISIBLE);
						textViewError.setText("No persons found");
					}
				} else {
					textViewError.setVisibility(View.VISIBLE);
					textViewError.setText("Could not complete search");
				}
			}
		};
		mainClass.personSwapHandler = new Handler() {
			public void handleMessage(Message message) {
				// message.obj is compared as a string, case-insensitively and with its quote
				// marks, so a reply of "success" in quotes matches; an empty reply counts as
				// failure. Any other reply leaves the spinner running.
				if (message.obj.toString().equalsIgnoreCase("")) {
					searchProgress.clearAnimation();
					searchProgress.setVisibility(View.INVISIBLE);
					mainClass.setLongToast("Swapping process failed");
				} else if (message.obj.toString().equalsIgnoreCase(
						"\"success\"")) {
					searchProgress.clearAnimation();
					searchProgress.setVisibility(View.INVISIBLE);
					mainClass.getPersonsBll(context).updateDBAfterSwap(
							selectedSwapPerson, mainClass.swapPerson);
					mainClass.setLongToast("Swapping completed ");
					getActivity().onBackPressed();
				} else if (message.obj.toString().equalsIgnoreCase(
						"\"Failure\"")) {
					searchProgress.clearAnimation();
					searchProgress.setVisibility(View.INVISIBLE);
					mainClass.setLongToast("Swapping process failed");
				} else if (message.obj.toString()
						.equalsIgnoreCase("\"Exists\"")) {
					searchProgress.clearAnimation();
					searchProgress.setVisibility(View.INVISIBLE);
					mainClass.setLongToast("Person already exists in the same event");
				} else if (message.obj.toString().equalsIgnoreCase(
						"\"notexists\"")) {
					searchProgress.clearAnimation();
					searchProgress.setVisibility(View.INVISIBLE);
					mainClass.setLongToast("Person does not exist");
				}
			}
		};

	}

	/**
	 * Returns the index of the last person whose alphabet equals the argument, or -1 if none does,
	 * since the scan runs to the end. For example, alphabets A, B, B give 2 for B.
	 */
	public int getAlphabetLocation(String alphabet) {
		int position = -1;
		for (int i = 0; i < personList.size(); i++) {
			Person person = personList.get(i);
			if (person.getAlphabet() != null) {
				if (person.getAlphabet().equals(alphabet)) {
					position = i;
					continue;
				}
			}
		}
		return position;
	}

	/**
	 * Slides 26 letter buttons in from the left in rows of five; six rows give 30 slots, and the
	 * loop stops after index 25. Durations restart on each row, so a row's buttons take 600, 700,
	 * 800, 900 and 1000 ms.
	 */
	public void loadingAlphabetButtons(ArrayList<View> buttons) {
		int buttonIndex = 0;
		for (int j = 0; j < 6; j++) {
			int i = 0;
			int delayvalue = 100;
			while (i < 5) {
				if (buttonIndex == 26) {
					break;
				}
				View letterButton = buttons.get(buttonIndex);
				Animation animation = new TranslateAnimation(-1100, 0, 0, 0);
				animation.setDuration(delayvalue + 500);
				animation.setFillAfter(true);
				letterButton.setAnimation(animation);
				animation.start();
				delayvalue = delayvalue + 100;
				buttonIndex++;
				i++;
			}
		}
	}

	/**
	 * Slides the buttons 1200 pixels to the left, taking 1100 to 1500 ms in each row; setFillAfter
	 * keeps them there when done.
	 */
	public void removingAlphabetButtons(ArrayList<View> buttons) {
		int buttonIndex = 0;
		for (int j = 0; j < 6; j++) {

			int i = 0;
			int delayvalue = 100;
			while (i < 5) {
				if (buttonIndex == 26) {
					break;
				}
				View letterButton = buttons.get(buttonIndex);
				Animation animation = new TranslateAnimation(0, -1200, 0, 0);
				animation.setDuration(delayvalue + 1000);
				animation.setFillAfter(true);
				letterButton.startAnimation(animation);
				delayvalue = delayvalue + 100;
				buttonIndex++;
				i++;
			}
		}

	}

	@Override
	public void onClick(View buttonView) {
		hideKeyboard(editTextPersonSearch);
		switch (buttonView.getId()) {

		}
	}

	/**
	 * Any exception, such as from a null view, is caught and printed, so a null argument does not
	 * throw.
	 */
	public void hideKeyboard(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rightSlideNav() {
	}

	class Holder {
		TextView company, name;
		ImageView personPic;
	}

	class PersonSwapListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mainClass.swapPersonList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh Holder is filled only for a new row; a recycled row uses the one stored in
			// its tag, and the tag is set again on every call.
			holder = new Holder();
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.person_swap_list_row, null);
				holder.company = (TextView) convertView
						.findViewById(R.id.textview_person_swap_list_row_person_company);
				holder.name = (TextView) convertView
						.findViewById(R.id.textview_person_swap_list_row_person_name);
				holder.personPic = (ImageView) convertView
						.findViewById(R.id.imageview_person_swap_list_row_person_pic);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Person person = mainClass.swapPersonList.get(position);
			holder.name.setText(person.getFirstName() + " "
					+ person.getLastName());
			holder.company.setText(person.getCompanyName());
			// Photos are hidden only on phones in portrait.
			if (!isTablet && (isPortrait)) {
				holder.personPic.setVisibility(View.GONE);
			} else {
				holder.personPic.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
			return convertView;
		}
	}
}
