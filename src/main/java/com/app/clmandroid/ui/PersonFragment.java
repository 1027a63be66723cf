/*
 * Lists the guests of one event and checks them in or out in three ways: by tapping a row, by
 * scanning one barcode, or by collecting a bulk list of scanned ids. When the event requires it, a
 * signature popup captures the guest's signature first. personArrayList is the one list
 * PersonListAdapter reads. Tab switches, searches, saves and sync callbacks replace that list and
 * then notify or re-set the adapter, and tabInView decides which of three queries (all, checked
 * in, not checked in) refills it. Searches run on a worker thread started 800 ms after typing
 * stops, and a static counter drops results from older searches. Barcode mode counts as on while
 * the scan field holds focus; its text is parsed 1 s after input stops and handed to
 * createCheckin.
 */
package com.app.clmandroid.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.app.clmandroid.ui.R;
import com.app.clmandroid.businesslogiclayer.CheckInBLL;
import com.app.clmandroid.businesslogiclayer.EventsSyncBLL;
import com.app.clmandroid.businesslogiclayer.PersonsBLL;
import com.app.clmandroid.businesslogiclayer.Signature;
import com.app.clmandroid.dataaccesslayer.CheckInDAL;
import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.dataaccesslayer.PersonDAL;
import com.app.clmandroid.domain.CheckIn;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.domain.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The fragment is its own OnClickListener, so the switch in onClick serves the tab, sync and
 * barcode dropdown buttons registered in onCreateView. Row buttons, dialogs and the search boxes
 * use their own anonymous listeners instead.
 */
@SuppressLint("HandlerLeak")
public class PersonFragment extends Fragment implements OnClickListener {

    /**
     * Holds the views of one person_list_row, looked up once when the row is inflated and stored
     * as its tag. The same row layout serves both a letter header (alphabetIndex, index) and a
     * person (person, name, company, check-in and check-out controls), and visibility decides
     * which part shows.
     */
    class EventHolder {
        RelativeLayout person, alphabetIndex;
        TextView name, company;
        Button index, checkIn, checkout, unCheck,undoCheckout;
        public RelativeLayout layoutcheckout,undoLayoutcheckout;
        public RelativeLayout undoLayoutCheckin,layoutCheckin;
        ImageView personPic,adjustingCheckingButtonLoc;
        public TextView checkedIn;
    }

    /**
     * Holds the row views for the bulk scan list, kept as the row tag so that recycled rows skip
     * the view lookups.
     */
    class EventHolderBulk {
        TextView name, company;
        ImageView personPic;
    }

    private TextView textviewBarcode,textviewHeaderCount,textviewHeading, textviewGetSign;
    private RelativeLayout layoutSearch;
    private LinearLayout layoutSearchPort;
    /**
     * These are the values of tabInView. Code that refills personArrayList compares tabInView
     * against these three to pick its query, and any other value leaves the list as it was.
     */
    private final int All_Guest_Tab = 1, Checked_In_Tab = 2, Not_Checked_In_Tab = 3;
    private ImageView searchIcon;
    private TextView searchLabel, textviewtabList, txt_dialogMessage,
            textviewBulkReadingMsg,textviewAddRemove;
    private EditText edittextIdList;
    private EditText textviewBarCode;
    /**
     * The list that PersonListAdapter reads on every getCount and getView call. Code replaces the
     * reference rather than editing the list in place, so after each reassignment the adapter must
     * be notified or set again before the ListView shows the change. Header rows are Person
     * objects whose getAlphabet is non-empty.
     */
    private ArrayList<Person> personArrayList;
    private PersonListAdapter adapter;
    private ListView listviewPerson;
    /**
     * Every getView call writes this field, so it only names the row being bound at that moment.
     * Listeners created in getView copy it into their own final field for that reason.
     */
    private EventHolder holder;
    private ImageButton buttonClear;
    ImageButton imageButtonMenu;
    private PopupWindow replayPopUp;
    private RelativeLayout mContent,longclickMenu;
    private Signature mSignature;
    private RelativeLayout mView,layoutCheckinSync,syncLoadinLayout,buttontabList,
            layoutSynctabList,layoutBarcodeList,buttonBarcode,layouttabList;
    private Dialog confirmDlg;
    Dialog alphabets;
    private LinearLayout layoutLine1, layoutLine2, buttonAllguest, buttonForceSync,
            layoutAllguest, layoutForceSync, buttonSyncCheckin, layoutSyncCheckin, layoutCheckedInGuests,
            buttonCheckedInGuests,layoutBarcode, layoutNotCheckedInGuests,buttonNotCheckedInGuests,buttonEventSync,
            buttonSyncAttendees,layoutSyncAttendees,buttonSynctabList,layoutAddRemButton,longclickLayout,
            layoutBarcodeSingle,buttonBarcodeSingle,layoutBarcodeBulk,buttonBarcodeBulk,buttoncheckinSync;
    private TextWatcher barcodeTextWatcher;
    private Button buttonSwap;
    /**
     * Search generation counter; it is static, so all instances share it. Each text change adds
     * one, and a search thread applies its result only if the counter still equals the value it
     * captured when it was built.
     */
    protected static int isExecute;
    protected int selectedPosition = -1;
    private MainClass mainClass;
    private ImageView imageViewSearchLoading,imageviewCheckinSync,loadingImage;
    private Animation searchAnim,animIn,animOut,animRotate;
    private EditText editTextPersonSearch = null,editTextDisableBarcode;
    protected EditText editTextPersonSearchPort;
    private PersonListActivity personListActivity = null;
    /**
     * autoRegisterFlag comes from the launching intent. The three ...Showing flags record which
     * dropdown is open, and the matching list method reads its flag to decide whether to slide in
     * or out.
     */
    private boolean autoRegisterFlag, isBarcodeListShowing,isTabListShowing,isSyncTabListShowing;
    /**
     * isBarcodeEnabled becomes true once the user has confirmed a reader is connected. After that,
     * loadBarcodeStartDialog skips the Bluetooth prompt.
     */
    boolean searchBarVisible = false, isBarcodeEnabled = false;
    private static Handler searchHandler;
    /**
     * Points at the running search thread's own flag array, so the next text change can set that
     * flag to false.
     */
    private boolean[] sendMessageGlobal = new boolean[] { false };
    private Thread searchThread = null;
    /**
     * Screen position of the long-pressed row, filled by getLocationOnScreen; loc[1] gives the top
     * of the swap menu.
     */
    protected int[] loc;
    /**
     * The row highlighted by a long press. It is set back to white when the menu closes or a swap
     * starts.
     */
    protected View selectedView;
    private View rootView,processReading;
    protected CountDownTimer timer;
    /**
     * ems is set to 20 in portrait and 40 in landscape. index also receives the result of
     * searchPerson and searchPersonInBaseEvent. tabInView holds one of the three tab constants.
     */
    private int ems,index,tabInView;
    ArrayList<Events> eventList = new ArrayList<Events>();
    LayoutInflater inflater;
    private Events parentEvent;
    private Context context;
    /**
     * Direction of barcode mode: true sends scans to check-in, false to check-out. createCheckin
     * branches on it, and the scan dialogs flip it.
     */
    protected boolean isBarCodeCheckin;
    private long eventID;
    /**
     * X of the last touch on the list. The list's touch listener stores it before the long press
     * fires, and the long press uses it as the menu's left margin.
     */
    protected static int horizontalOffset;
    /**
     * Read by getView to hide person pictures on phones held in portrait.
     */
    private boolean isPortrait;
    private boolean isTablet;
    private Runnable currenRunnable;
    public LinearLayout layoutLine3;
    public LinearLayout layoutLine4;
    public LinearLayout layoutLine5;
    public LinearLayout layoutLine6;
    public LinearLayout layoutLine7;
    public LinearLayout layoutLine8;
    public LinearLayout layoutLine9;
    /**
     * The event whose guests are listed, read from the intent extra eventid (-1 when absent).
     * parentEventId is read from the extra parentid the same way.
     */
    long eventId;
    long parentEventId;
    /**
     * While false, Alphabet.cancel plays the slide-out before closing. The header tap sets it to
     * false, and the delayed cancel sets it back to true.
     */
    private boolean closeAlphabet = true;
    private LayoutInflater layoutInflater;
    private boolean hasWindowFocus;
    /**
     * Hides the keyboard 10 s after the last touch or keystroke in a search box. Each such event
     * cancels and restarts the timer.
     */
    CountDownTimer hidekeyboardTimer;
    /**
     * The search box touched or edited last; hideKeyboard receives it but works on whichever view
     * has focus.
     */
    View currentSearchbox;
    /**
     * Row index of the last check-in or check-out tap.
     */
    int currentPosition;
    /**
     * Static flags set to true when a sync starts. Each sync handler's delayed refresh sets its
     * flag back to false.
     */
    static boolean isResync;
    static boolean isSyncCheckin;
    /**
     * The word shown in the "saved" confirmation, set to Check in or Check Out before the save so
     * that the delayed dialog can read it.
     */
    protected String confirmDialgText;



    /**
     * Builds the screen in a fixed order. Views are looked up, the event and its guests are loaded
     * using the intent's eventid, the adapter is attached and the listeners are wired. Then
     * onConfigurationChanged applies the current orientation, which needs the search views found
     * above. Returns the inflated root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        tabInView = All_Guest_Tab ;
        rootView = inflater.inflate(R.layout.fragment_persons, container,false);
        // The application context is cast to MainClass, so the app's Application class must be
        // MainClass. It carries the counts, the current person and the sync handlers this class
        // reads and writes.
        context = getActivity().getApplicationContext();
        mainClass = (MainClass) context;
        searchIcon = (ImageView) rootView.findViewById(R.id.imageview_person_subheader_searchicon);
        searchLabel = (TextView) rootView.findViewById(R.id.textview_person_subheader_search);
        imageViewSearchLoading = (ImageView) rootView.findViewById(R.id.imageview_personSerach);
        textviewHeaderCount = (TextView) rootView.findViewById(R.id.textview_person_heading_count);
        textviewHeading = (TextView) rootView.findViewById(R.id.textview_person_heading);
        textviewBarCode = (EditText) rootView.findViewById(R.id.textview_barcodeReader);
        layoutAddRemButton = (LinearLayout) rootView.findViewById(R.id.button_person_addremovebutton);
        textviewAddRemove = (TextView) rootView.findViewById(R.id.textview_person_header_addremove);
        layoutSearch = (RelativeLayout) rootView.findViewById(R.id.layout_person_subheader_search);
        layoutSearchPort = (LinearLayout) rootView.findViewById(R.id.layout_person_subheader_search_portrait);
        imageButtonMenu = (ImageButton) rootView.findViewById(R.id.imagebutton_person_heading_menu);
        listviewPerson = (ListView) rootView.findViewById(R.id.listview_person_list);
        longclickMenu = (RelativeLayout) rootView.findViewById(R.id.layout_personMenuContainer);
        longclickLayout = (LinearLayout) rootView.findViewById(R.id.layout_personLongClickLayout);
        layoutInflater = inflater; 
        buttonSwap = (Button)rootView.findViewById(R.id.button_personSwap);
        eventId = getActivity().getIntent().getLongExtra("eventid",-1);
        parentEventId = getActivity().getIntent().getLongExtra("parentid", -1);
        autoRegisterFlag = getActivity().getIntent().getBooleanExtra("auto-register",false);
        // Stored in a static field so code outside this fragment can read the open event id.
        MainClass.currentEventId = eventId;
        parentEvent = mainClass.getEventBll(context).getEventDetail(eventId);
        // The returned list is not kept; personArrayList is filled by a second call below.
        mainClass.getPersonsBll(context).getAllPersonsByEvent(eventId);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        textviewHeading.setTypeface(null,Typeface.NORMAL);
        textviewHeaderCount.setVisibility(View.INVISIBLE);
        // The heading is the trimmed event name in bold, followed by mainClass.allGuestCount in
        // colored parentheses. For example, an event named Gala with 120 guests shows as Gala
        // (120).
        String center = "<b>"+parentEvent.getEventName().trim() + "</b> <font color=#cc0029>(" + mainClass.allGuestCount + ")"+"</font>";
        textviewHeading.setText(Html.fromHtml(center), BufferType.SPANNABLE);
        personArrayList = mainClass.getPersonsBll(context).getAllPersonsByEvent(eventId);
        textviewHeaderCount.setText("(" + personArrayList.size() + ")");
        // There is a single adapter instance, and it reads the personArrayList field by reference.
        // Later code can therefore swap the list and then call notifyDataSetChanged or setAdapter.
        adapter = new PersonListAdapter();
        listviewPerson.setAdapter(adapter);
        buttonAllguest = (LinearLayout) rootView.findViewById(R.id.layout_person_allguest_button);
        layoutAllguest = (LinearLayout) rootView.findViewById(R.id.layout_person_allguest);
        editTextDisableBarcode = (EditText)rootView.findViewById(R.id.textview_barcodeReaderInactive);
        buttonSyncCheckin = (LinearLayout) rootView.findViewById(R.id.layout_person_SyncCheckin_button);
        layoutSyncCheckin = (LinearLayout) rootView.findViewById(R.id.layout_person_sync_checkin);
        buttonSyncCheckin.setOnClickListener(this);
        buttonForceSync = (LinearLayout) rootView.findViewById(R.id.layout_Force_Sync_button);
        layoutForceSync = (LinearLayout) rootView.findViewById(R.id.layout_force_sync);
        buttonForceSync.setOnClickListener(this);
        layoutBarcodeSingle = (LinearLayout)rootView.findViewById(R.id.layout_person_barcodesingle);
        buttonBarcodeSingle = (LinearLayout)rootView.findViewById(R.id.layout_person_barcodeSingle_button);
        buttonBarcodeSingle.setOnClickListener(this);
        layoutBarcodeBulk =(LinearLayout)rootView.findViewById(R.id.layout_person_barcodebulk);
        buttonBarcodeBulk =(LinearLayout)rootView.findViewById(R.id.layout_person_barcode_bulk_button);
        buttonBarcodeBulk.setOnClickListener(this);
        buttonSyncAttendees = (LinearLayout) rootView.findViewById(R.id.layout_person_SyncAttendees_button);
        layoutSyncAttendees = (LinearLayout) rootView.findViewById(R.id.layout_person_SyncAttendees);
        buttonSyncAttendees.setOnClickListener(this);
        // The shared CheckInBLL used by row check-in taps and by the bulk submit thread.
        chekinBll = new CheckInBLL(PersonFragment.this.context);
        textviewtabList = (TextView)rootView.findViewById(R.id.textview_person_subheader_tab_list);
        buttontabList = (RelativeLayout)rootView.findViewById(R.id.layout_person_tab_list_button);
        buttontabList.setOnClickListener(this);
        buttonSynctabList = (LinearLayout)rootView.findViewById(R.id.layout_person_sync);
        buttonSynctabList.setOnClickListener(this);
        textviewBarcode = (TextView) rootView.findViewById(R.id.textview_person_barcode);
        // Total time 10000 ms with 1000 ms ticks. The ticks do nothing; only onFinish, which hides
        // the keyboard, matters.
        hidekeyboardTimer = new CountDownTimer(10000,1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideKeyboard(currentSearchbox);
            }
        };
        // Events flagged auto-register hide the add/remove button.
        if(parentEvent.isAutoRegister())
            layoutAddRemButton.setVisibility(View.GONE);
        layouttabList = (RelativeLayout)rootView.findViewById(R.id.layout_person_list_tab);
        layoutSynctabList = (RelativeLayout)rootView.findViewById(R.id.layout_person_SyncList_tab);
        layoutBarcodeList = (RelativeLayout)rootView.findViewById(R.id.layout_person_barcode_tab);
        buttonAllguest.setOnClickListener(this);
        editTextPersonSearchPort = (EditText) rootView.findViewById(R.id.edittext_person_subheader_search_portrait);
        buttonCheckedInGuests = (LinearLayout) rootView.findViewById(R.id.layout_person_checkedin_button);
        layoutCheckedInGuests = (LinearLayout) rootView.findViewById(R.id.layout_person_checkedin);
        buttonCheckedInGuests.setOnClickListener(this);
        buttonBarcode =  (RelativeLayout) rootView.findViewById(R.id.layout_person_tab_barcode_button);
        layoutBarcode = (LinearLayout) rootView.findViewById(R.id.layout_person_barcode);
        buttonBarcode.setOnClickListener(this);
        buttonNotCheckedInGuests = (LinearLayout) rootView.findViewById(R.id.layout_person_notcheckedin_button);
        layoutNotCheckedInGuests = (LinearLayout) rootView.findViewById(R.id.layout_person_notcheckedin);
        buttonNotCheckedInGuests.setOnClickListener(this);
        // Keeps the soft keyboard closed when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        editTextPersonSearch = (EditText) rootView.findViewById(R.id.edittext_person_subheader_search);
        // Touching the landscape search box marks it as the current box and restarts the 10 s
        // keyboard timer. Returning false lets the EditText still take the touch and gain focus.
        editTextPersonSearch.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                currentSearchbox = editTextPersonSearch;
                try{
                    hidekeyboardTimer.cancel();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                hidekeyboardTimer.start();
                return false;
            }
        });
        // Each edit of the landscape search box starts a debounced search on the tab in view. The
        // list is emptied at once and refilled when the search thread finishes.
        editTextPersonSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                currentSearchbox = editTextPersonSearch;
                try
                {
                    hidekeyboardTimer.cancel();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                hidekeyboardTimer.start();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Shows the spinner; the search thread's UI callback hides it again.
                imageViewSearchLoading.setVisibility(View.VISIBLE);
                imageViewSearchLoading.clearAnimation();
                imageViewSearchLoading.setVisibility(View.VISIBLE);
                searchAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.loading_rotate);
                imageViewSearchLoading.startAnimation(searchAnim);
                searchAnim.start();
                // Clears the flag of the search thread started last.
                if(searchThread != null) sendMessageGlobal[0] = false;
                // Cancelling the pending 800 ms timer means the previous thread, if it had not
                // started yet, never runs. Only the search built for the newest keystroke gets
                // launched.
                if(timer != null){
                    timer.cancel();
                }

                // Every entry is nulled before clearing, and the shared list is left empty while
                // the search runs. The adapter reads this same list, so it is told at once.
                try{
                    for(int index = 0 ; index < personArrayList.size(); index++)
                        personArrayList.set(index, null);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                personArrayList.clear();
                adapter.notifyDataSetChanged();

                // The counter is bumped before the thread is built, so the thread's initializer
                // below captures the new value.
                isExecute++;
                searchThread = new Thread(new Runnable() {

                    int isExecute_ ;
                    public boolean[] sendMessage = new boolean[] { false };

                    {
                        // This instance initializer runs on the UI thread when the Runnable is
                        // built. It fixes the generation this search belongs to.
                        isExecute_ = isExecute;
                    }

                    @Override
                    public void run() {
                        // The flag is set when the thread actually runs, not when it is built.
                        sendMessage[0]= true ;
                        sendMessageGlobal = sendMessage;
                        // The text is read when the thread runs, which is at least 800 ms after
                        // the last edit, so it sees the final text.
                        String searchKey = editTextPersonSearch.getText().toString();
                        PersonDAL pDAL = new PersonDAL(context);
                        PersonsBLL psblL = new PersonsBLL(context);
                        // An empty key reloads the tab's full list through PersonsBLL. A non-empty
                        // key queries the PersonDAL search method for the same tab.
                        if(searchKey.equals("")){
                            if(tabInView==All_Guest_Tab){
                                personArrayList = psblL.getAllPersonsByEvent(eventId);
                            }else if(tabInView == Checked_In_Tab){
                                personArrayList = psblL.getCheckInPersons(eventId);
                            }else if(tabInView == Not_Checked_In_Tab){
                                personArrayList = psblL.getNotCheckInPersons(eventId);
                            }
                            // getActivity returns null once the fragment is detached, and then the
                            // UI update is skipped. This branch applies its list without checking
                            // the generation counter.
                            if(getActivity() != null)
                                getActivity().runOnUiThread(new  Runnable() {

                                    @Override
                                    public void run() {
                                        // Setting the adapter again makes the ListView re-read
                                        // personArrayList, which this thread has just replaced.
                                        listviewPerson.setAdapter(adapter);
                                        imageViewSearchLoading.clearAnimation();
                                        imageViewSearchLoading.setVisibility(View.GONE);
                                        Log.i("SearchLoading", "Code executed");
                                    }
                                });

                        }else{
                            System.out.println("Start");
                            if(tabInView==All_Guest_Tab){
                                personArrayList = pDAL.gettingAllPersonsBySearch(searchKey, eventId);

                            }else if(tabInView == Checked_In_Tab){
                                personArrayList = pDAL.gettingCheckInPersonsBySearch(searchKey, eventId);

                            }else if(tabInView == Not_Checked_In_Tab){
                                personArrayList = pDAL.gettingNotCheckInPersonsBySearch(searchKey, eventId);

                            }
                            System.out.println("End");
                            Log.i("Search Executed", "----------" +isExecute_+"--"+ isExecute);
                            // Only the newest search may replace the list; older threads finish
                            // their query but drop the result.
                            // The fragment may have been detached while the query ran.
                            if(isExecute_ == isExecute && getActivity() != null){

                                Log.i("Search Executed", "----------" +isExecute_+"--------------"+ isExecute);
                                getActivity().runOnUiThread(new  Runnable() {

                                    @Override
                                    public void run() {
                                        listviewPerson.setAdapter(adapter);
                                        imageViewSearchLoading.clearAnimation();
                                        imageViewSearchLoading.setVisibility(View.GONE);
                                        Log.i("SearchLoading", "Code executed");
                                    }
                                });

                            }
                        }
                    }
                });
                // Debounce. The thread starts only when 800 ms pass without another edit. For
                // example, typing "sm" and then "i" 300 ms later cancels the first timer, and a
                // single search for "smi" runs.
                timer = new CountDownTimer(800 , 100){

                    @Override
                    public void onFinish() {
                        searchThread.start();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {}
                };
                timer.start();

            }
        });

        imageButtonMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(currentSearchbox);
                // Hides the keyboard first, then opens the activity's menu through its static
                // method.
                PersonListActivity.showMenu();
            }
        });

        // Applies the search layout for the current orientation on creation, because the system
        // calls onConfigurationChanged only on later changes.
        onConfigurationChanged(getActivity().getResources().getConfiguration());
        // Fills the checked-in and not-checked-in counts and redraws the heading.
        updatePersonCountsTitle();
        layoutAddRemButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(currentSearchbox);
                // Replaces this screen with AboutActivity for the same event. The activity is
                // finished and both event trace maps are cleared, so the navigation trail starts
                // over.
                Intent anIntent = new Intent(getActivity().getApplicationContext(), AboutActivity.class);
                mainClass.isAbout = false ;
                anIntent.putExtra("eventid", eventId);
                startActivity(anIntent);
                getActivity().finish();
                MainClass.eventTrace.clear();
                MainClass.eventIDTrace.clear();
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // The menu container covers the list. Tapping it closes the menu, removes the row
        // highlight and drops the swap handler, so a stale position cannot be swapped later.
        longclickMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(selectedView != null)
                    selectedView.setBackgroundColor(Color.WHITE);
                longclickMenu.setVisibility(View.GONE);
                buttonSwap.setOnClickListener(null);

            }
        });

        listviewPerson.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records X here because the long-press listener receives no touch coordinates.
                horizontalOffset = (int) event.getX();
                return false;
            }
        });

        listviewPerson.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position,
                                           long arg3) {
                // Header rows have a non-empty alphabet. Returning true consumes the long press
                // without showing a menu.
                if(personArrayList.get(position).getAlphabet() != null && !personArrayList.get(position).getAlphabet().equalsIgnoreCase(""))
                    return true;
                loc = new int[2];
                view.getLocationOnScreen(loc);
                // The swap menu appears only when eventTrace maps the intent's event id to -1.
                // Otherwise the press is consumed and nothing shows.
                if(MainClass.eventTrace.get(getActivity().getIntent().getLongExtra("eventid", -1))==-1){
                    longclickMenu.setVisibility(View.VISIBLE);
                    selectedView = view;
                    selectedView.setBackgroundColor(Color.parseColor("#E0F8E0"));
                    int top = loc[1];
                    int left = horizontalOffset;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

                    params.leftMargin = left ;
                    // Places the menu 30 px above the row. For example, a row top of 400 and a
                    // touch X of 120 give margins of top 370 and left 120.
                    params.topMargin = top -30;
                    longclickLayout.setLayoutParams(params);

                    // Replaces any earlier swap handler, binding it to this position.
                    buttonSwap.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(selectedView != null)
                                selectedView.setBackgroundColor(Color.WHITE);
                            longclickMenu.setVisibility(View.GONE);
                            // The person to swap travels through mainClass.swapPerson, and the
                            // swap list is cleared first.
                            mainClass.swapPersonList.clear();
                            mainClass.swapPerson = personArrayList.get(position);
                            Intent intent = new Intent(context, PersonSwapActivity.class);
                            // Passes parentEvent's own id to the swap screen, then finishes this
                            // screen.
                            intent.putExtra("eventid", parentEvent.getEventID());
                            getActivity().startActivity(intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
                        }
                    });
                }
                return true;
            }
        });
        // Focus goes to the inactive field. Because focus on textviewBarCode is what marks
        // scanning as on, scanning starts off.
        editTextDisableBarcode.requestFocus();
        return rootView;
    }

    /**
     * Switches the search bar between two layouts. Portrait hides the inline box and turns
     * layoutSearch into a tappable button that opens layoutSearchPort. Landscape shows
     * editTextPersonSearch inline with 7 px margins and disables the button. Text typed in the
     * portrait box is carried into the landscape box on rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            isPortrait = true;
            ems = 20;
            layoutSearchPort.setVisibility(View.GONE);
            editTextPersonSearch.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutSearch.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            layoutSearch.setLayoutParams(params);
            layoutSearch.setClickable(true);
            // Each tap clears both boxes, shows the portrait bar, and adds a new touch listener
            // and another text watcher to the portrait box.
            layoutSearch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(currentSearchbox);
                    editTextPersonSearchPort.setText("");
                    editTextPersonSearch.setText("");
                    searchBarVisible = true;
                    layoutSearchPort.setVisibility(View.VISIBLE);
                    // Touching the portrait box marks it as current and restarts the keyboard
                    // timer.
                    editTextPersonSearchPort.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v,MotionEvent event) {
                            currentSearchbox = editTextPersonSearchPort;
                            try
                            {
                                hidekeyboardTimer.cancel();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            hidekeyboardTimer.start();
                            return false;
                        }
                    });
                    // Runs the same search pipeline as the landscape watcher but reads
                    // editTextPersonSearchPort. It shares timer, searchThread and isExecute with
                    // that watcher, so an edit in either box cancels the other box's pending
                    // search.
                    editTextPersonSearchPort.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,int count) {
                            currentSearchbox = editTextPersonSearch;
                            try
                            {
                                hidekeyboardTimer.cancel();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            hidekeyboardTimer.start();
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            imageViewSearchLoading.setVisibility(View.VISIBLE);
                            imageViewSearchLoading.clearAnimation();
                            imageViewSearchLoading.setVisibility(View.VISIBLE);
                            searchAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.loading_rotate);
                            imageViewSearchLoading.startAnimation(searchAnim);
                            searchAnim.start();
                            if(searchThread != null) sendMessageGlobal[0] = false;
                            if(timer != null){
                                timer.cancel();
                            }

                            // Errors are caught here as well as exceptions while entries are
                            // nulled.
                            try{
                                for(int index = 0 ; index < personArrayList.size(); index++)
                                    personArrayList.set(index, null);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }catch (Error e) {
                                e.printStackTrace();
                            }

                            personArrayList.clear();
                            adapter.notifyDataSetChanged();

                            isExecute++;
                            searchThread = new Thread(new Runnable() {

                                int isExecute_ ;
                                public boolean[] sendMessage = new boolean[] { false };

                                {
                                    isExecute_ = isExecute;
                                }

                                @Override
                                public void run() {
                                    sendMessage[0]= true ;
                                    sendMessageGlobal = sendMessage;
                                    // Reads the portrait box, not the landscape one.
                                    String searchKey = editTextPersonSearchPort.getText().toString();
                                    PersonDAL pDAL = new PersonDAL(context);
                                    PersonsBLL psblL = new PersonsBLL(context);
                                    if(searchKey.equals("")){
                                        if(tabInView==All_Guest_Tab){
                                            personArrayList = psblL.getAllPersonsByEvent(eventId);
                                        }else if(tabInView == Checked_In_Tab){
                                            personArrayList = psblL.getCheckInPersons(eventId);
                                        }else if(tabInView == Not_Checked_In_Tab){
                                            personArrayList = psblL.getNotCheckInPersons(eventId);
                                        }
                                        if(getActivity() != null)
                                        getActivity().runOnUiThread(new  Runnable() {

                                            @Override
                                            public void run() {
                                                listviewPerson.setAdapter(adapter);
                                                imageViewSearchLoading.clearAnimation();
                                                imageViewSearchLoading.setVisibility(View.GONE);
                                                Log.i("SearchLoading", "Code executed");
                                            }
                                        });

                                    }else{

                                        if(tabInView==All_Guest_Tab){
                                            personArrayList = pDAL.gettingAllPersonsBySearch(searchKey, eventId);

                                        }else if(tabInView == Checked_In_Tab){
                                            personArrayList = pDAL.gettingCheckInPersonsBySearch(searchKey, eventId);

                                        }else if(tabInView == Not_Checked_In_Tab){
                                            personArrayList = pDAL.gettingNotCheckInPersonsBySearch(searchKey, eventId);

                                        }
                                        // Search results get a new adapter, which reads the same
                                        // personArrayList field.
                                        adapter = new PersonListAdapter();
                                    }
                                    Log.i("Search Executed", "----------" +isExecute_+"--"+ isExecute);
                                    if(isExecute_ == isExecute && getActivity() != null){
                                        Log.i("Search Executed", "----------" +isExecute_+"--------------"+ isExecute);
                                        getActivity().runOnUiThread(new  Runnable() {

                                            @Override
                                            public void run() {
                                                listviewPerson.setAdapter(adapter);
                                                imageViewSearchLoading.clearAnimation();
                                                imageViewSearchLoading.setVisibility(View.GONE);
                                                Log.i("SearchLoading", "Code executed");
                                            }
                                        });

                                    }
                                }
                            });
                            timer = new CountDownTimer(800 , 100){

                                @Override
                                public void onFinish() {
                                    searchThread.start();
                                }

                                @Override
                                public void onTick(long millisUntilFinished) {}
                            };
                            timer.start();
                        }
                    });
                }
            });
            // performClick runs the handler synchronously. The portrait bar is therefore shown and
            // wired, and both boxes are emptied, before the checks below run.
            layoutSearch.performClick();
            if(editTextPersonSearch.getText().length() > 0 && !editTextPersonSearch.getText().toString().equalsIgnoreCase(" ")){
                // Phones hide the default search row, while tablets keep it and restyle the search
                // button.
                if(!isTablet)
                    rootView.findViewById(R.id.layout_person_subheader_search_default).setVisibility(View.GONE);
                else
                    layoutSearch.setBackgroundResource(R.drawable.image_checkintab);
                String searchKey = editTextPersonSearch.getText().toString();
                searchBarVisible = false;
                layoutSearch.performClick();
                editTextPersonSearchPort.setText(searchKey);
            }else{
                if(!isTablet){
                    rootView.findViewById(R.id.layout_person_subheader_search_default).setVisibility(View.GONE);
                    searchBarVisible = false;
                    layoutSearch.performClick();
                }else
                    layoutSearch.setBackgroundResource(R.drawable.image_checkintab);
            }
            // The landscape search row is hidden in portrait.
            rootView.findViewById(R.id.layout_person_subheader_search_landscape).setVisibility(View.GONE);
        }else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            isPortrait = false ;
            layoutSearch.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_person_subheader_search_landscape).setVisibility(View.VISIBLE);
            // Copying text across fires the landscape watcher, so the same search reruns in the
            // inline box.
            if(editTextPersonSearchPort.getText().length() > 0)
                editTextPersonSearch.setText(editTextPersonSearchPort.getText());
            if(!isTablet)
                rootView.findViewById(R.id.layout_person_subheader_search_default).setVisibility(View.VISIBLE);
            layoutSearchPort.setVisibility(View.GONE);
            ems =40;
            layoutSearch.setBackgroundColor(Color.LTGRAY);
            layoutSearch.setClickable(false);
            layoutSearch.setOnClickListener(null);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutSearch.getLayoutParams();
            // The margins are changed on the existing params object, which is applied with
            // setLayoutParams after the box is shown.
            params.setMargins(7, 7, 7, 7);
            editTextPersonSearch.setVisibility(View.VISIBLE);
            layoutSearch.setLayoutParams(params);
        }
    }

    /**
     * Refreshes the checked-in, not-checked-in and total counts. Each BLL call's returned list is
     * discarded, and the text comes from the mainClass counter read right after that call, so each
     * call must come before its read. parentEvent is also reloaded, so flags such as the signature
     * settings are re-read.
     */
    public void updatePersonCountsTitle(){
        parentEvent = mainClass.getEventBll(context).getEventDetail(eventId);
        mainClass.getPersonsBll(context).getCheckInPersons(eventId);
        TextView countView = (TextView) rootView.findViewById(R.id.textview_person_subheader_checkedincount);
        countView.setText("(" + mainClass.checkInPersonCount + ")");
        mainClass.getPersonsBll(context).getNotCheckInPersons(eventId);
        countView = (TextView) rootView.findViewById(R.id.textview_person_subheader_notcheckedincount);
        countView.setText("(" + mainClass.notCheckInPersonCount + ")");
        mainClass.getPersonsBll(context).getAllPersonsByEvent(eventId);
        String center = "<b>"+parentEvent.getEventName().trim() + "</b> <font color=#cc0029>(" + mainClass.allGuestCount + ")"+"</font>";
        textviewHeading.setText(Html.fromHtml(center), BufferType.SPANNABLE);
    }

    /**
     * Builds a new Alphabet dialog on every call, using a full-screen translucent theme. Its
     * buttons are created in onCreate, which Dialog.show runs, so callers must show the dialog
     * before animating buttonList.
     */
    public Dialog getAlphabetIndexWindow(){
        System.out.println("------------1");
        alphabets = new Alphabet(PersonListActivity.context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        alphabets.setContentView(R.layout.fragment_personindex);

        final View bg = alphabets.findViewById(R.id.layout_dialog_personindex_background);
        // Tapping the backdrop calls Alphabet.cancel, which plays the slide-out when closeAlphabet
        // is false. The backdrop is then made unclickable.
        bg.setClickable(true);
        bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(currentSearchbox);
                alphabets.cancel();
                bg.setClickable(false);
            }
        });
        return alphabets;
    }

    private LinearLayout buttonGetSign;
    CheckInBLL chekinBll;


    /**
     * Shows a signature pad for mainClass.checkInPerson and saves the check-in or check-out once
     * signed. button is the row button that was tapped, vHolder is its row, pos its list position,
     * and checkType is check-in or anything else for check-out. A second call while the popup is
     * showing returns at once.
     */
    private void showSignaturePopUp(final View button, final EventHolder vHolder, final int pos, final String checkType) {

        if(replayPopUp !=null && replayPopUp.isShowing()){
            return;
        }
        View popupView = inflater.inflate(R.layout.signatue, null);
        TextView personName = (TextView) popupView.findViewById(R.id.textview_signature_title_name);
        ImageButton buttonClose = (ImageButton)popupView.findViewById(R.id.imageButton_signature_close);
        TextView companyName = (TextView)popupView.findViewById(R.id.textview_signature_title_company);
        // The title shows the person that the row tap set before this call.
        personName.setText(mainClass.checkInPerson.getFirstName()+" "+mainClass.checkInPerson.getLastName());
        companyName.setText(mainClass.checkInPerson.getCompanyName());
        mContent = (RelativeLayout) popupView.findViewById(R.id.linearLayout_Sign);
        mSignature = new Signature(context, null);
        mSignature.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams signatureParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        signatureParams.addRule(RelativeLayout.BELOW,R.id.layout_signature_titlebar);
        signatureParams.addRule(RelativeLayout.ABOVE,R.id.layout_signature_footer);
        // The pad is inserted at child index 1, between the title bar and the footer, placed by
        // the BELOW and ABOVE rules.
        mContent.addView(mSignature,1,signatureParams);
        buttonClear = (ImageButton)popupView.findViewById(R.id.button_signature_clear);
        buttonGetSign = (LinearLayout)popupView.findViewById(R.id.button_signature_getsign);
        textviewGetSign = (TextView)popupView.findViewById(R.id.textview_signature_getsign);
        mView = mContent;
        mView.setBackgroundResource(R.drawable.inputboxstyle);
        // Relabels the save button when the tapped button is the row's checkout button, compared
        // by view id.
        if(button.getId() == vHolder.checkout.getId()){
            textviewGetSign.setText(" Check out");
        }
        replayPopUp = new PopupWindow(mView);
        buttonClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing asks for confirmation first. Only Continue dismisses the pad and gives
                // orientation back to the sensor, undoing the landscape lock that the row tap set.
                final Dialog confirmDlg = new Dialog(getActivity());
                confirmDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmDlg.setContentView(R.layout.undo_confirm);
                TextView confirmHead = (TextView)confirmDlg.findViewById(R.id.textview_dialog_heading);
                TextView confirmMessage = (TextView)confirmDlg.findViewById(R.id.textview_confirmdialog_message);
                confirmHead.setText("Warning");
                confirmMessage.setText("Your signature will not be saved. Continue ?");
                Button btn = (Button)confirmDlg.findViewById(R.id.button_confirmdialog_singlebtn);
                btn.setVisibility(View.GONE);
                Button buttonCancel = (Button)confirmDlg.findViewById(R.id.button_confirmdialog_cancel);
                buttonCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideKeyboard(currentSearchbox);
                        confirmDlg.dismiss();
                    }
                });
                Button buttonOk = (Button)confirmDlg.findViewById(R.id.button_confirmdialog_ok);
                buttonOk.setText("Continue");
                buttonOk.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideKeyboard(currentSearchbox);
                        confirmDlg.dismiss();
                        replayPopUp.dismiss();
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                });
                confirmDlg.show();
            }
        });


        // Clear Button
        buttonClear.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                Log.v("log_tag", "Panel Cleared");
                hideKeyboard(currentSearchbox);
                mSignature.clear();
            }
        });

        // Save Button
        buttonGetSign.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                hideKeyboard(currentSearchbox);
                // The save path runs only when save returns false. buttonGetSign is made
                // unclickable at once, so a double tap cannot save twice.
                if(!mSignature.save(mSignature,checkType)){
                    buttonGetSign.setClickable(false);
                    Log.v("log_tag", "Panel Saved");
                    mView.setDrawingCacheEnabled(true);
                    CheckInBLL chekinBll = new CheckInBLL(context);
                    boolean flag = false;
                    // Any checkType other than check-in is saved as a check-out.
                    if(checkType.equals("check-in")){
                        confirmDialgText = "Check in";
                        flag = chekinBll.saveCheckInDataToDB(parentEvent.isCheckInSignatureRequired());
                    }
                    else{
                        confirmDialgText = "Check Out";
                        flag = chekinBll.saveCheckOutDataToDB(parentEvent.isCheckOutSignatureRequired());
                    }
                    // On success the row's check-in or check-out area is hidden, both search boxes
                    // are cleared, the counts are refreshed and the tapped button fades out over
                    // 1000 ms.
                    if(flag){
                        if(button.getId() ==vHolder.checkout.getId()){
                            vHolder.layoutcheckout.clearAnimation();
                            vHolder.layoutcheckout.setVisibility(View.INVISIBLE);
                        }else{
                            vHolder.layoutCheckin.clearAnimation();
                            vHolder.layoutCheckin.setVisibility(View.INVISIBLE);
                        }

                        editTextPersonSearchPort.setText("");
                        editTextPersonSearch.setText("");
                        updatePersonCountsTitle();
                        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                        fadeOut.setFillAfter(false);
                        fadeOut.setDuration(1000);
                        button.setAnimation(fadeOut);
                        fadeOut.start();
                        button.startAnimation(fadeOut);
                        button.setClickable(false);
                        // After the fade the button is hidden, the event's check-in sync time is
                        // reset and the list is reloaded. Only the All and Not-checked-in tabs
                        // reload; the latter rebuilds its adapter and scrolls to the row above
                        // pos, so pos 7 selects 6.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                button.clearAnimation();
                                button.setVisibility(View.INVISIBLE);
                                EventDAL eDAL = new EventDAL(getActivity());
                                eDAL.updateTheCheckInSyncTime(eventId ,"");
                                if(tabInView == All_Guest_Tab){
                                    personArrayList = mainClass.getPersonsBll(context).getAllPersonsByEvent(eventId);
                                    adapter.notifyDataSetChanged();
                                }else if(tabInView == Not_Checked_In_Tab){
                                    personArrayList = mainClass.getPersonsBll(context).getNotCheckInPersons(eventId);
                                    adapter = new PersonListAdapter();
                                    listviewPerson.setAdapter(adapter);
                                    listviewPerson.setSelection(pos -1);
                                }
                            }
                        }, 1000);
                    }else{
                        // Failure makes the save button clickable again and shows a toast.
                        buttonGetSign.setClickable(true);
                        mainClass.setLongToast("Failed to save CheckIn details.");
                    }
                    // Runs 500 ms after the save attempt, even on failure, and then shows the
                    // "saved" confirmation only if the save succeeded.
                    final boolean saved = flag;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            buttonGetSign.setClickable(true);
                            replayPopUp.dismiss();
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            if (!saved)
                                return;
                            final Dialog confirmDlg_ = new Dialog(getActivity());
                            confirmDlg_.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            confirmDlg_.setContentView(R.layout.undo_confirm);
                            TextView confirmHead = (TextView)confirmDlg_.findViewById(R.id.textview_dialog_heading);
                            TextView confirmMessage = (TextView)confirmDlg_.findViewById(R.id.textview_confirmdialog_message);
                            confirmHead.setText(confirmDialgText+" Saved");
                            confirmMessage.setText(confirmDialgText+" saved with signature.");
                            Button buttonCancel = (Button)confirmDlg_.findViewById(R.id.button_confirmdialog_cancel);
                            buttonCancel.setVisibility(View.GONE);
                            Button buttonOk = (Button)confirmDlg_.findViewById(R.id.button_confirmdialog_singlebtn);
                            buttonOk.setVisibility(View.VISIBLE);
                            buttonOk.setText("OK");
                            buttonOk.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    hideKeyboard(currentSearchbox);
                                    confirmDlg_.dismiss();
                                }
                            });
                            Button btn = (Button)confirmDlg_.findViewById(R.id.button_confirmdialog_ok);
                            btn.setVisibility(View.GONE);
                            confirmDlg_.show();
                        }
                    }, 500);

                }
            }
        });

        // The popup is shown centered over rootView, then resized to 100 px less than the display
        // in each direction; a 1280x800 display gives 1180x700. It is made focusable so the pad
        // and its buttons receive input.
        replayPopUp.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        replayPopUp.setFocusable(true);
        replayPopUp.setOutsideTouchable(true);
        replayPopUp.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        Display display =getActivity().getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int width = display.getWidth();
        @SuppressWarnings("deprecation")
        int height = display.getHeight();
        replayPopUp.update(0, 0, width-100, height-100);
    }

    /**
     * Dialog for jumping to a letter. cancel either closes at once or, when closeAlphabet is
     * false, slides the buttons out first and closes 1200 ms later.
     */
    class Alphabet extends Dialog {
        public Alphabet(Context context, int theme) {
            super(context, theme);
        }


        @Override
        public void cancel() {
            if(closeAlphabet)
                super.cancel();
            else{
                // The delayed runnable sets closeAlphabet to true before calling cancel again, so
                // the second call closes the dialog instead of starting another slide-out.
                removingAlphabetButtons(buttonList);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        closeAlphabet = true;
                        alphabets.cancel();
                    }
                }, 1200);

            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            buttonList = new ArrayList<View>();
            layoutLine1 = (LinearLayout)findViewById(R.id.layout_dialog_personindex_line1);
            layoutLine2 = (LinearLayout)findViewById(R.id.layout_dialog_personindex_line2);
            layoutLine3 =  (LinearLayout)findViewById(R.id.layout_dialog_personindex_line3);
            layoutLine4 = (LinearLayout)findViewById(R.id.layout_dialog_personindex_line4);
            layoutLine5 = (LinearLayout)findViewById(R.id.layout_dialog_personindex_line5);
            layoutLine6 = (LinearLayout)findViewById(R.id.layout_dialog_personindex_line6);
            layoutLine7 = (LinearLayout)findViewById(R.id.layout_dialog_personindex_line7);
            layoutLine8 = (LinearLayout)findViewById(R.id.layout_dialog_personindex_line8);
            layoutLine9 = (LinearLayout)findViewById(R.id.layout_dialog_personindex_line9);
            int count = 0;
            // Rows 1 to 5 hold A to Y. Row 6 receives Z, and the break at count 26 ends that row.
            for(int index = 0 ; index < 6 ; index++){
                for(int index2 = 0 ; index2 < 5; index2++){
                    if(count == 26 )
                        break;
                    View view = inflater.inflate(R.layout.alphabet_button, null);
                    Button buttonIndex = (Button)view.findViewById(R.id.button_person_index_button);
                    // count + 65 is the character code, so count 0 gives A and count 25 gives Z.
                    char c = (char) (count + 65);
                    buttonIndex.setText(""+c);
                    if(getAlphabetLocation(buttonIndex.getText().toString())==-1){
                        buttonIndex.setBackgroundResource(R.drawable.header_gray);
                    }else
                        buttonIndex.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                hideKeyboard(currentSearchbox);
                                // Jumps the list to the header row for the tapped label, then
                                // cancels, which slides the buttons out.
                                getAlphabetLocation(((TextView)v).getText().toString());
                                listviewPerson.setSelection(getAlphabetLocation(((TextView)v).getText().toString()));
                                alphabets.cancel();
                            }
                        });
                    buttonList.add(view);
                    switch (index) {
                        case 0:
                            layoutLine1.addView(view);
                            break;
                        case 1:
                            layoutLine2.addView(view);
                            break;
                        case 2:
                            layoutLine3.addView(view);
                            break;
                        case 3:
                            layoutLine4.addView(view);
                            break;
                        case 4:
                            layoutLine5.addView(view);
                            break;
                        case 5:
                            layoutLine6.addView(view);
                            break;
                        default:
                            break;
                    }
                    count++;
                }
            }
            Iterator head = mainClass.numberHead.iterator();
            // the column counter is shared by both rows
            int m = 0;
            for(int l = 0; l<2 ; l++){
                // Because m carries over, row 7 takes up to four labels, and the pass for row 8
                // starts with m already at its limit unless numberHead ran out earlier.
                for(; m<4 && head.hasNext() ; m++){
                    View view = inflater.inflate(R.layout.alphabet_button, null);
                    Button buttonIndex = (Button)view.findViewById(R.id.button_person_index_button);
                    buttonIndex.setText(""+head.next());
                    if(getAlphabetLocation(buttonIndex.getText().toString())==-1){
                        buttonIndex.setBackgroundResource(R.drawable.header_gray);
                    }else
                        buttonIndex.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                hideKeyboard(currentSearchbox);
                                getAlphabetLocation(((TextView)v).getText().toString());
                                listviewPerson.setSelection(getAlphabetLocation(((TextView)v).getText().toString()));
                                alphabets.cancel();
                            }
                        });
                    buttonList.add(view);
                    if(l==0)
                        layoutLine7.addView(view);
                    else if(l==1)
                        layoutLine8.addView(view);
                }
            }
        }
    }


    /**
     * Returns the index of the header row whose alphabet equals the label exactly, case-sensitive,
     * or -1 if there is none. The loop does not stop at a match, so if two headers share a label
     * the later index is returned. Rows with a null alphabet are skipped.
     */
    public int getAlphabetLocation(String alphabet){
        int alphabetLocation = -1;
        for(int index = 0 ; index < personArrayList.size() ; index++){
            Person person = personArrayList.get(index);
            if(person.getAlphabet() != null && person.getAlphabet().equals(alphabet)){
                alphabetLocation = index;
            }
        }
        return alphabetLocation;
    }
    private ArrayList<View> buttonList;
    /**
     * Slides each button in from 1101 px to the left, with longer durations further along. It
     * assumes list holds the 26 letters first, as Alphabet.onCreate builds it. Letter rows take
     * 600 to 1000 ms in 100 ms steps per column, Z takes 600 ms, and the number buttons take 506,
     * 606, 706 and 806 ms.
     */
    public void loadingAlphabetButtons(ArrayList<View> list){
        int index = 0,count = 100;
        for(int index1 = 0 ; index1<6 ; index1++){
            int rowCount = 100;
            int index2;
            for(index2 = 0 ; index2<5; index2++){

                if(index == 26 )
                    break;
                View view = list.get(index);
                Animation slideIn = new TranslateAnimation(-1101,0,0,0);
                slideIn.setDuration(500+rowCount);
                slideIn.setFillAfter(true);
                // setAnimation only attaches the animation; it plays when the view is next drawn,
                // which follows the dialog's show.
                view.setAnimation(slideIn);
                slideIn.start();
                rowCount += 100;
                index++;
            }
            // a full row hands its delay on; the row cut short after the last letter leaves 6
            count = index2 >= 5 ? rowCount : 6;
        }
        // The number buttons follow the 26 letters in list, and the shared n limits them to four.
        if(index < list.size()){
            int n = 0;
            for(int m = 0; m<2 ; m++){
                for(; n<4 && index < list.size() ; n++){
                    View view = list.get(index);
                    Animation slideIn = new TranslateAnimation(-1101,0,0,0);
                    slideIn.setDuration(500+count);
                    slideIn.setFillAfter(true);
                    view.setAnimation(slideIn);
                    slideIn.start();
                    count += 100;
                    index++;
                }
                System.out.println("-------loop");
            }
        }
    }

    /**
     * Mirror of the slide-in: each button moves 1200 px left over 1000 ms plus its delay. A full
     * row takes 1100 to 1500 ms, and the first number button takes 1006 ms. setFillAfter keeps the
     * buttons off-screen until the dialog closes.
     */
    public void removingAlphabetButtons(ArrayList<View> list){
        int index = 0,count = 100;
        for(int index1 = 0 ; index1<6 ; index1++){
            int rowCount = 100;
            int index2;
            for(index2 = 0 ; index2<5; index2++){

                if(index == 26 )
                    break;
                View view = list.get(index);
                Animation slideOut = new TranslateAnimation(0,-1200,0,0);
                slideOut.setDuration(1000+rowCount);
                slideOut.setFillAfter(true);
                // startAnimation starts each slide immediately, unlike the slide-in, which only
                // attaches its animation.
                view.startAnimation(slideOut);
                rowCount += 100;
                index++;
            }
            // a full row hands its delay on; the row cut short after the last letter leaves 6
            count = index2 >= 5 ? rowCount : 6;
        }
        if(index < list.size()){
            int n = 0;
            for(int m = 0; m<2 ; m++){
                for(; n<4 && index < list.size() ; n++){
                    View view = list.get(index);
                    Animation slideOut = new TranslateAnimation(0,-1200,0,0);
                    slideOut.setDuration(1000+count);
                    slideOut.setFillAfter(true);
                    view.startAnimation(slideOut);
                    count += 100;
                    index++;
                }
                System.out.println("-------loop");
            }
        }
    }



    /**
     * Handles the buttons registered with this fragment. The three tab buttons set tabInView,
     * clear both search boxes, restyle the tabs and reload personArrayList. The sync and barcode
     * buttons start their flows, and the three dropdown headers toggle their lists. Most item
     * buttons also post a click on their dropdown header 400 ms later to close it.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard(currentSearchbox);
        switch (v.getId()) {
            case R.id.layout_person_allguest_button:
                // tabInView changes before the search boxes are cleared, so the empty-text search
                // their watchers start reloads the same tab.
                tabInView = All_Guest_Tab;
                textviewtabList.setText("Attendees");
                new Handler().postDelayed(new Runnable() {


                    @Override
                    public void run() {
                        buttontabList.performClick();
                    }
                }, 400);
                editTextPersonSearchPort.setText("");
                editTextPersonSearch.setText("");
                buttonAllguest.setBackgroundResource(R.drawable.image_redbox);
                buttonCheckedInGuests.setBackgroundResource(R.drawable.image_checkintab);
                buttonNotCheckedInGuests.setBackgroundResource(R.drawable.image_checkintab);
                ((TextView)rootView.findViewById(R.id.textview_person_subheader_allguest)).setTextColor(Color.WHITE);
                ((TextView)rootView.findViewById(R.id.textview_person_subheader_notcheckedin)).setTextColor(Color.DKGRAY);
                ((TextView)rootView.findViewById(R.id.textview_person_subheader_checkedin)).setTextColor(Color.DKGRAY);
                // The list is reloaded here too, so it is right before the debounced search
                // finishes.
                personArrayList = mainClass.getPersonsBll(context).getAllPersonsByEvent(eventId);
                rightSlideNav();
                // setAdapter makes the ListView re-read the replaced list.
                listviewPerson.setAdapter(adapter);
                break;
            case R.id.layout_person_checkedin_button:
                textviewtabList.setText("Checked in");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttontabList.performClick();
                    }
                }, 400);

                tabInView = Checked_In_Tab;

                editTextPersonSearchPort.setText("");
                editTextPersonSearch.setText("");
                buttonCheckedInGuests.setBackgroundResource(R.drawable.image_redbox);
                buttonAllguest.setBackgroundResource(R.drawable.image_checkintab);
                buttonNotCheckedInGuests.setBackgroundResource(R.drawable.image_checkintab);
                ((TextView)rootView.findViewById(R.id.textview_person_subheader_checkedin)).setTextColor(Color.WHITE);
                ((TextView)rootView.findViewById(R.id.textview_person_subheader_allguest)).setTextColor(Color.DKGRAY);
                ((TextView)rootView.findViewById(R.id.textview_person_subheader_notcheckedin)).setTextColor(Color.DKGRAY);

                rightSlideNav();
                personArrayList = mainClass.getPersonsBll(context).getCheckInPersons(eventId);
                listviewPerson.setAdapter(adapter);
                break;
            case R.id.layout_person_notcheckedin_button:
                textviewtabList.setText("Not Checked in");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttontabList.performClick();
                    }
                }, 400);

                tabInView = Not_Checked_In_Tab;
                editTextPersonSearchPort.setText("");
                editTextPersonSearch.setText("");
                buttonAllguest.setBackgroundResource(R.drawable.image_checkintab);
                buttonCheckedInGuests.setBackgroundResource(R.drawable.image_checkintab);
                ((TextView)rootView.findViewById(R.id.textview_person_subheader_notcheckedin)).setTextColor(Color.WHITE);
                ((TextView)rootView.findViewById(R.id.textview_person_subheader_allguest)).setTextColor(Color.DKGRAY);
                ((TextView)rootView.findViewById(R.id.textview_person_subheader_checkedin)).setTextColor(Color.DKGRAY);
                buttonNotCheckedInGuests.setBackgroundResource(R.drawable.image_redbox);
                personArrayList = mainClass.getPersonsBll(context).getNotCheckInPersons(eventId);
                rightSlideNav();
                listviewPerson.setAdapter(adapter);
                break;

            case R.id.layout_Force_Sync_button:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonSynctabList.performClick();
                    }
                }, 400);
                // Sync needs a network. Without one only a toast shows, though the dropdown still
                // closes.
                if(!mainClass.isNetworkAvailable()){
                    mainClass.setLongToast("No network connection.");
                }else{
                    // Shows the activity's progress overlay and spinner, then installs a fresh
                    // check-in sync handler on mainClass before starting the sync, so the
                    // completion message reaches this fragment's refresh.
                    isSyncCheckin = true;
                    syncLoadinLayout = (RelativeLayout)getActivity().findViewById(R.id.layout_checkin_progres);
                    syncLoadinLayout.setVisibility(View.VISIBLE);
                    layoutCheckinSync = (RelativeLayout)getActivity().findViewById(R.id.layout_checkin_progres_icon);
                    loadingImage = (ImageView) getActivity().findViewById(R.id.imageview_checkin_progres_arrow);
                    animRotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
                    animRotate.setFillAfter(true);
                    loadingImage.setAnimation(animRotate);
                    animRotate.start();
                    initializeChekinSyncHandler();
                    new CheckInBLL(context).checkingSyncedCheckInData(eventId);
                    mainClass.getPersonsBll(context).logCheckinSync(eventId + "");
                }
                break;

            case R.id.layout_person_SyncCheckin_button:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonSynctabList.performClick();
                    }
                }, 400);
                if(!mainClass.isNetworkAvailable()){
                    mainClass.setLongToast("No network connection.");
                }else{
                    isSyncCheckin = true;
                    syncLoadinLayout = (RelativeLayout)getActivity().findViewById(R.id.layout_checkin_progres);
                    syncLoadinLayout.setVisibility(View.VISIBLE);
                    layoutCheckinSync = (RelativeLayout)getActivity().findViewById(R.id.layout_checkin_progres_icon);
                    loadingImage = (ImageView) getActivity().findViewById(R.id.imageview_checkin_progres_arrow);
                    animRotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
                    animRotate.setFillAfter(true);
                    loadingImage.setAnimation(animRotate);
                    animRotate.start();
                    initializeChekinSyncHandler();
                    // Same flow as Force Sync, but calls checkingUnsyncedCheckInData instead.
                    new CheckInBLL(context).checkingUnsyncedCheckInData(eventId);
                    mainClass.getPersonsBll(context).logCheckinSync(eventId + "");
                }

                break;
                
            case R.id.layout_person_SyncAttendees_button:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonSynctabList.performClick();
                    }
                }, 400);
                if(!mainClass.isNetworkAvailable()){
                    mainClass.setLongToast("No network connection.");
                }else{
                    // Resync sets isResync, installs the resync handler and passes the event's
                    // details, loaded again here, to reSyncSubEvents.
                    isResync = true;
                    syncLoadinLayout = (RelativeLayout)getActivity().findViewById(R.id.layout_checkin_progres);
                    syncLoadinLayout.setVisibility(View.VISIBLE);
                    layoutCheckinSync = (RelativeLayout)getActivity().findViewById(R.id.layout_checkin_progres_icon);
                    loadingImage = (ImageView) getActivity().findViewById(R.id.imageview_checkin_progres_arrow);
                    animRotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
                    animRotate.setFillAfter(true);
                    loadingImage.setAnimation(animRotate);
                    animRotate.start();
                    initializeReSyncHandler();
                 
                    new EventsSyncBLL(context).reSyncSubEvents(mainClass.getEventBll(context).getEventDetail(eventId));
                }
               
                break;

            case R.id.layout_person_barcodeSingle_button:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonBarcode.performClick();
                    }
                }, 400);
                // Focus on the scan field means scanning is on. When check-out needs a signature,
                // the user chooses what to do in a dialog. Otherwise scanning is turned off by
                // moving focus to the inactive field and resetting the tab's look.
                if(textviewBarCode.hasFocus()){
                    if(parentEvent.isCheckOutSignatureRequired())
                        loadBarcodeCancelDialog();
                    else{
                        isBarcodeEnabled = false;
                        editTextDisableBarcode.requestFocus();
                        rootView.findViewById(R.id.imageview_person_barcode).setBackgroundResource(R.drawable.image_barcode);
                        rootView.findViewById(R.id.textview_barcodeActive).setVisibility(View.INVISIBLE);
                        buttonBarcode.setBackgroundResource(R.drawable.image_checkintab);
                        textviewBarcode.setTextColor(Color.parseColor("#5E5F5D"));
                    }
                }
                else
                    loadBarcodeStartDialog();
                
                break;
            	
            case R.id.layout_person_barcode_bulk_button:
                // Bulk mode first turns single scanning off in the same way.
                isBarcodeEnabled = false;
                editTextDisableBarcode.requestFocus();
                rootView.findViewById(R.id.imageview_person_barcode).setBackgroundResource(R.drawable.image_barcode);
                rootView.findViewById(R.id.textview_barcodeActive).setVisibility(View.INVISIBLE);
                buttonBarcode.setBackgroundResource(R.drawable.image_checkintab);
                textviewBarcode.setTextColor(Color.parseColor("#5E5F5D"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonBarcode.performClick();
                    }
                }, 400);
                // Bulk check-in is refused for events that require a check-in signature.
                if(parentEvent.isCheckInSignatureRequired()&&parentEvent.isCheckInSignatureRequired())
                    mainClass.setLongToast("Cannot enable Bulk Checkin for events required signature");
                else
                    loadBlueToothSettingsDialog(true);
                break;
            case R.id.layout_person_tab_barcode_button:
                listBarcode();
                break;
            case R.id.layout_person_tab_list_button:
                listAttendeesTabs();
                break;
            case R.id.layout_person_sync:
                listSyncTabs();
                break;
        }
    }

    /**
     * Starts single scanning. Once a reader has been confirmed, isBarcodeEnabled is true and the
     * Bluetooth prompt is skipped. After a 2 s toast, the user picks a direction if check-out
     * needs a signature; otherwise check-in scanning starts.
     */
    private void loadBarcodeStartDialog(){
        if(isBarcodeEnabled){
            hideKeyboard(currentSearchbox);
            mainClass.setLongToast("Loading automatic check in/Check out mode.");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(parentEvent.isCheckOutSignatureRequired())
                        loadActionSelectionDialog();
                    else{
                        rootView.findViewById(R.id.textview_barcodeActive).setVisibility(View.VISIBLE);
                        buttonBarcode.setBackgroundResource(R.drawable.image_checkintabblue);
                        textviewBarcode.setTextColor(Color.parseColor("#000000"));
                        rootView.findViewById(R.id.imageview_person_barcode).setBackgroundResource(R.drawable.image_barcodeactive);
                        isBarCodeCheckin = true;
                        hideKeyboard(currentSearchbox);
                        // Focus on the scan field is the on state, and loadTextChangeListner then
                        // attaches the scan watcher.
                        textviewBarCode.requestFocus();
                        loadTextChangeListner();
                    }

                }
            }, 2000);
            // Both search boxes are cleared now, before the delayed start runs.
            editTextPersonSearchPort.setText("");
            editTextPersonSearch.setText("");
        }
        else{
            loadBlueToothSettingsDialog(false);
        }
    }
    
    /**
     * Asks whether a scanner is connected. Already Connected (the cancel button) goes ahead after
     * 2 s: bulk opens the bulk dialog, and single either asks for a direction or starts check-in
     * scanning and sets isBarcodeEnabled. Bluetooth Settings opens the system page and closes the
     * dialog without turning scanning on.
     */
    private void loadBlueToothSettingsDialog(final boolean isBulk){
        hideKeyboard(currentSearchbox);
        final Dialog confirmDlg = new Dialog(getActivity());
        confirmDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDlg.setContentView(R.layout.undo_confirm);
        TextView confirmHead = (TextView)confirmDlg.findViewById(R.id.textview_dialog_heading);
        TextView confirmMessage = (TextView)confirmDlg.findViewById(R.id.textview_confirmdialog_message);
        confirmHead.setText("Connect Barcode Reader");
        String center = "Tap on <b>Already Connected</b>, if your barcode scanner is paired and connected with this device. Tap on <b>Bluetooth Settings</b> to pair a barcode scanner..";
        confirmMessage.setText(Html.fromHtml(center), BufferType.SPANNABLE);
        final Button buttonCancel = (Button)confirmDlg.findViewById(R.id.button_confirmdialog_cancel);
        buttonCancel.setText("Already Connected");
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(currentSearchbox);
                confirmDlg.cancel();
                if(isBulk){
                    mainClass.setLongToast("Loading automatic check in mode.");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadBulkBarcodeDialog();
                        }
                    }, 2000);
                }
                else{
                    mainClass.setLongToast("Loading automatic check in/Check out mode.");
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if(parentEvent.isCheckOutSignatureRequired())
                                loadActionSelectionDialog();
                            else{
                                rootView.findViewById(R.id.textview_barcodeActive).setVisibility(View.VISIBLE);
                                buttonBarcode.setBackgroundResource(R.drawable.image_checkintabblue);
                                textviewBarcode.setTextColor(Color.parseColor("#000000"));
                                isBarcodeEnabled = true;
                                rootView.findViewById(R.id.imageview_person_barcode).setBackgroundResource(R.drawable.image_barcodeactive);
                                isBarCodeCheckin = true;
                                hideKeyboard(currentSearchbox);
                                textviewBarCode.requestFocus();
                                loadTextChangeListner();
                            }

                        }
                    }, 2000);
                }
                editTextPersonSearchPort.setText("");
                editTextPersonSearch.setText("");
            }
        });
        final Button buttonOk = (Button)confirmDlg.findViewById(R.id.button_confirmdialog_ok);
        buttonOk.setBackgroundResource(R.drawable.image_checkintab);
        buttonOk.setText("BlueTooth Settings");
        buttonOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(currentSearchbox);
                // Both buttons are disabled, so the dialog cannot act twice while the settings
                // page opens.
                buttonOk.setClickable(false);
                buttonCancel.setClickable(false);
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                confirmDlg.cancel();
            }
        });
        confirmDlg.show();
    }

    /**
     * Offered while scanning is on and check-out needs a signature. Disable Scan turns scanning
     * off. The ok button switches direction: it reads Check out while check-ins are being scanned
     * and Check in while check-outs are. The neutral button keeps the current direction and only
     * closes.
     */
    private void loadBarcodeCancelDialog(){

        final Dialog confirmDlg = new Dialog(getActivity());
        confirmDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDlg.setContentView(R.layout.three_button_confirm);
        TextView confirmHead = (TextView)confirmDlg.findViewById(R.id.textview_dialog_heading);
        TextView confirmMessage = (TextView)confirmDlg.findViewById(R.id.textview_confirmdialog_message);
        confirmHead.setText("Select Action");
        final Button buttonCancel = (Button)confirmDlg.findViewById(R.id.button_confirmdialog_cancel);
        final Button buttonOk = (Button)confirmDlg.findViewById(R.id.button_confirmdialog_ok);
        buttonOk.setBackgroundResource(R.drawable.image_checkintab);
        Button btnNeutral = (Button)confirmDlg.findViewById(R.id.button_confirmdialog_neutral);
        if(isBarCodeCheckin){
            String center = "Tap on <b>Disable Scan</b> to turn off barcode Scanning <br/>Tap on <b>Check out</b> to change scanning mode<br/>Tap on <b>Check in</b> to continue scanning";
            confirmMessage.setText(Html.fromHtml(center), BufferType.SPANNABLE);
            btnNeutral.setText("Check in");
            buttonCancel.setText("Disable Scan");
            buttonOk.setText("Check out");
        }else {
            String center = "Tap on <b>Disable Scan</b> to turn off barcode Scanning <br/>Tap on <b>Check in</b> to change scanning mode<br/>Tap on <b>Check out</b> to continue scanning";
            confirmMessage.setText(Html.fromHtml(center), BufferType.SPANNABLE);
            btnNeutral.setText("Check out");
            buttonCancel.setText("Disable Scan");
            buttonOk.setText("Check in");
        }
        buttonCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isBarcodeEnabled = false;
                editTextDisableBarcode.requestFocus();
                rootView.findViewById(R.id.imageview_person_barcode).setBackgroundResource(R.drawable.image_barcode);
                rootView.findViewById(R.id.textview_barcodeActive).setVisibility(View.INVISIBLE);
                buttonBarcode.setBackgroundResource(R.drawable.image_checkintab);
                textviewBarcode.setTextColor(Color.parseColor("#5E5F5D"));
                confirmDlg.cancel();
            }
        });
        buttonOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches from check-in scanning to check-out scanning.
                if(isBarCodeCheckin){

                    rootView.findViewById(R.id.textview_barcodeActive).setVisibility(View.VISIBLE);
                    buttonBarcode.setBackgroundResource(R.drawable.image_checkintabblue);
                    textviewBarcode.setTextColor(Color.parseColor("#000000"));
                    isBarcodeEnabled =true;
                    isBarCodeCheckin = false;
                    hideKeyboard(currentSearchbox);
                    rootView.findViewById(R.id.imageview_person_barcode).setBackgroundResource(R.drawable.image_barcodeactive);
                    buttonOk.setClickable(false);
                    buttonCancel.setClickable(false);
                    textviewBarCode.requestFocus();
                    loadTextChangeListner();
                    confirmDlg.cancel();
                }
                else{

                    // Switches from check-out scanning to check-in scanning.
                    rootView.findViewById(R.id.textview_barcodeActive).setVisibility(View.VISIBLE);
                    buttonBarcode.setBackgroundResource(R.drawable.image_checkintabblue);
                    textviewBarcode.setTextColor(Color.parseColor("#000000"));
                    isBarcodeEnabled =true;
                    isBarCodeCheckin = true;
                    hideKeyboard(currentSearchbox);
                    confirmDlg.cancel();
                    textviewBarCode.requestFocus();
                    rootView.findViewById(R.id.imageview_person_barcode).setBackgroundResource(R.drawable.image_barcodeactive);
                    loadTextChangeListner();
                }
            }
        });
        btnNeutral.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDlg.cancel();
            }
        });
        confirmDlg.show();
    }

    /**
     * Picks the scan direction: the cancel button is Check in and the ok button is Check out.
     * Either choice turns scanning on, focuses the scan field and attaches the scan watcher.
     */
    private void loadActionSelectionDialog(){
        final Dialog confirmDlg = new Dialog(getActivity());
        confirmDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDlg.setContentView(R.layout.undo_confirm);
        TextView confirmHead = (TextView)confirmDlg.findViewById(R.id.textview_dialog_heading);
        TextView confirmMessage = (TextView)confirmDlg.findViewById(R.id.textview_confirmdialog_message);
        confirmHead.setText("Select Action");
        confirmMessage.setText("Please select an action you want to perform.");
        final Button buttonCancel = (Button)confirmDlg.findViewById(R.id.button_confirmdialog_cancel);
        buttonCancel.setText("Check in");
        buttonCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.textview_barcodeActive).setVisibility(View.VISIBLE);
                buttonBarcode.setBackgroundResource(R.drawable.image_checkintabblue);
                textviewBarcode.setTextColor(Color.parseColor("#000000"));
                isBarcodeEnabled = true;
                isBarCodeCheckin = true;
                hideKeyboard(currentSearchbox);
                confirmDlg.cancel();
                textviewBarCode.requestFocus();
                rootView.findViewById(R.id.imageview_person_barcode).setBackgroundResource(R.drawable.image_barcodeactive);
                loadTextChangeListner();
            }
        });
        final Button buttonOk = (Button)confirmDlg.findViewById(R.id.button_confirmdialog_ok);
        buttonOk.setBackgroundResource(R.drawable.image_checkintab);
        buttonOk.setText("Check out");
        buttonOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.textview_barcodeActive).setVisibility(View.VISIBLE);
                buttonBarcode.setBackgroundResource(R.drawable.image_checkintabblue);
                textviewBarcode.setTextColor(Color.parseColor("#000000"));
                isBarcodeEnabled = true;
                isBarCodeCheckin = false;
                hideKeyboard(currentSearchbox);
                rootView.findViewById(R.id.imageview_person_barcode).setBackgroundResource(R.drawable.image_barcodeactive);
                buttonOk.setClickable(false);
                buttonCancel.setClickable(false);
                textviewBarCode.requestFocus();
                loadTextChangeListner();
                confirmDlg.cancel();
            }
        });
        confirmDlg.show();
    }
    
    /**
     * Offered 2 s after a bulk check-in finishes.
     */
    private void loadSyncDialog(){

        final Dialog confirmDlg = new Dialog(getActivity());
        confirmDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDlg.setContentView(R.layout.undo_confirm);
        TextView confirmHead = (TextView)confirmDlg.findViewById(R.id.textview_dialog_heading);
        TextView confirmMessage = (TextView)confirmDlg.findViewById(R.id.textview_confirmdialog_message);
        confirmHead.setText("Sync");
        confirmMessage.setText("Do you want to sync check in now ?");
        final Button buttonCancel = (Button)confirmDlg.findViewById(R.id.button_confirmdialog_cancel);
        buttonCancel.setText("Cancel");
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDlg.cancel();
            }
        });
        final Button buttonOk = (Button)confirmDlg.findViewById(R.id.button_confirmdialog_ok);
        buttonOk.setBackgroundResource(R.drawable.image_checkintab);
        buttonOk.setText("Sync Check in");
        buttonOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sync-checkin click starts the sync and posts a toggle of the sync dropdown
                // 400 ms later. The direct toggle here runs first, so a closed dropdown opens and
                // then closes again.
                buttonSyncCheckin.performClick();
                buttonSynctabList.performClick();
                confirmDlg.cancel();
            }
        });
        confirmDlg.show();
    }

    /**
     * Attaches the scan watcher, first removing the one from any earlier call. A scan is therefore
     * handled once, however often scanning is restarted.
     */
    private void loadTextChangeListner(){
        if(barcodeTextWatcher!=null)
            textviewBarCode.removeTextChangedListener(barcodeTextWatcher);
        barcodeTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String scannedText =""+textviewBarCode.getText();
                // Each nonblank change restarts barcodeTimer, so a scanner typing 1000042 produces
                // one timer run, 1 s after its last character. The setText("") in the timer's
                // onFinish fires this with empty text, which is skipped.
                if(!scannedText.equalsIgnoreCase("")){
                    barcodeTimer.cancel();
                    barcodeTimer.start();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        textviewBarCode.addTextChangedListener(barcodeTextWatcher);
        // Focus tracks the on state: losing focus greys the barcode tab, and gaining focus shows
        // it as active.
        textviewBarCode.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){

                    rootView.findViewById(R.id.imageview_person_barcode).setBackgroundResource(R.drawable.image_barcode);
                    rootView.findViewById(R.id.textview_barcodeActive).setVisibility(View.INVISIBLE);
                    buttonBarcode.setBackgroundResource(R.drawable.image_checkintab);
                    textviewBarcode.setTextColor(Color.parseColor("#5E5F5D"));
                }else{

                    rootView.findViewById(R.id.textview_barcodeActive).setVisibility(View.VISIBLE);
                    buttonBarcode.setBackgroundResource(R.drawable.image_checkintabblue);
                    textviewBarcode.setTextColor(Color.parseColor("#000000"));
                }
            }
        });
    }

    /**
     * Called on every tab switch; the body is empty.
     */
    public void rightSlideNav(){}

    /**
     * Handles a scan 1 s after its last character. Only the first line is used when the field
     * holds several. Input that is not a whole decimal number finds no person.
     */
    CountDownTimer barcodeTimer = new CountDownTimer(1000,500) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            try{
            // For example, the field holds "1000042" followed by a newline. trim removes the
            // newline, the value parses as 1000042, and createCheckin reduces it to 42.
            if(textviewBarCode.getText().toString().trim().contains("\n")){
                createCheckin(Long.parseLong(((""+textviewBarCode.getText()).trim().split("\n")[0])));
            }else{
                createCheckin(Long.parseLong(""+textviewBarCode.getText().toString().trim()));
            }
            }catch (NumberFormatException e) {
                // a code that is not a person id names nobody
                mainClass.setLongToastBarcode("No person Found");
            }
            // The field is emptied even when parsing failed, ready for the next scan.
            textviewBarCode.setText("");
        }
    };

    /**
     * Toggles the sync dropdown. Opening shows a layer that closes the list when tapped, sizes the
     * list to the sync header's width and offsets it by the attendees header's width so it sits
     * under its own header. The three items then slide down from one, two and three header heights
     * above over 100, 200 and 300 ms; a 60 px header gives -60, -120 and -180.
     */
    private void listSyncTabs(){
        if(!isSyncTabListShowing){

            isSyncTabListShowing = true;
            rootView.findViewById(R.id.layout_hide_tablist).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_hide_tablist).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    buttonSynctabList.performClick();
                }
            });
            layoutSynctabList.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)layoutSynctabList.getLayoutParams();
            params.width = buttonSynctabList.getWidth();
            params.setMargins(buttontabList.getWidth(), 0, 0, 0);
            layoutSynctabList.setLayoutParams(params);
            layoutSyncCheckin.setVisibility(View.VISIBLE);
            layoutSyncAttendees.setVisibility(View.VISIBLE);
            layoutForceSync.setVisibility(View.VISIBLE);
            layoutSyncCheckin.clearAnimation();
            Animation menuItem = new TranslateAnimation(0,0,buttonSynctabList.getHeight()*-1,0);
            menuItem.setDuration(100);
            layoutSyncCheckin.setAnimation(menuItem);
            menuItem.start();
            menuItem = new TranslateAnimation(0,0,buttonSynctabList.getHeight()*-2,0);
            menuItem.setDuration(200);
            layoutSyncAttendees.setAnimation(menuItem);
            menuItem.start();
            menuItem = new TranslateAnimation(0,0,buttonSynctabList.getHeight()*-3,0);
            menuItem.setDuration(300);
            layoutForceSync.setAnimation(menuItem);
            menuItem.start();
        }else{
            // Closing slides the items up and hides each one when its animation ends, using
            // matching delays of 400, 300 and 200 ms. The container itself stays visible.
            rootView.findViewById(R.id.layout_hide_tablist).setVisibility(View.GONE);
            isSyncTabListShowing = false;
            layoutSynctabList.setVisibility(View.VISIBLE);
            layoutSyncCheckin.clearAnimation();
            Animation menuItem = new TranslateAnimation(0,0,0,buttonSynctabList.getHeight()*-1);
            menuItem.setDuration(400);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    layoutSyncCheckin.setVisibility(View.INVISIBLE);
                }
            }, 400);
            layoutSyncCheckin.setAnimation(menuItem);
            menuItem.start();
            
            layoutSyncAttendees.clearAnimation();
            menuItem = new TranslateAnimation(0,0,0,buttonSynctabList.getHeight()*-2);
            menuItem.setDuration(300);
            layoutSyncAttendees.setAnimation(menuItem);
            menuItem.start();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    layoutSyncAttendees.setVisibility(View.INVISIBLE);
                }
            }, 300);
            
            layoutForceSync.clearAnimation();
            menuItem = new TranslateAnimation(0,0,0,buttonSynctabList.getHeight()*-3);
            menuItem.setDuration(200);
            layoutForceSync.setAnimation(menuItem);
            menuItem.start();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    layoutForceSync.setVisibility(View.INVISIBLE);
                }
            }, 200);
            
        }
    }
    
    /**
     * Same dropdown pattern for the barcode header, offset by the attendees and sync header widths
     * so that it sits third, with two items. The opening offsets use the sync header's height and
     * the closing ones use the barcode header's height.
     */
    private void listBarcode(){
        if(!isBarcodeListShowing){

            isBarcodeListShowing = true;
            rootView.findViewById(R.id.layout_hide_tablist).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_hide_tablist).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    buttonBarcode.performClick();
                }
            });
            layoutBarcodeList.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)layoutBarcodeList.getLayoutParams();
            params.width = buttonBarcode.getWidth();
            params.setMargins(buttonSynctabList.getWidth() + buttontabList.getWidth(), 0, 0, 0);
            layoutBarcodeList.setLayoutParams(params);
            layoutBarcodeSingle.setVisibility(View.VISIBLE);
            layoutBarcodeBulk.setVisibility(View.VISIBLE);
            layoutBarcodeSingle.clearAnimation();
            Animation menuItem = new TranslateAnimation(0,0,buttonSynctabList.getHeight()*-1,0);
            menuItem.setDuration(100);
            layoutBarcodeSingle.setAnimation(menuItem);
            menuItem.start();
            menuItem = new TranslateAnimation(0,0,buttonSynctabList.getHeight()*-2,0);
            menuItem.setDuration(200);
            layoutBarcodeBulk.setAnimation(menuItem);
            menuItem.start();
        }else{
            rootView.findViewById(R.id.layout_hide_tablist).setVisibility(View.GONE);
            isBarcodeListShowing = false;
            layoutBarcodeList.setVisibility(View.VISIBLE);
            layoutBarcodeSingle.clearAnimation();
            Animation menuItem = new TranslateAnimation(0,0,0,buttonBarcode.getHeight()*-1);
            menuItem.setDuration(400);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    layoutBarcodeSingle.setVisibility(View.INVISIBLE);
                }
            }, 400);
            layoutBarcodeSingle.setAnimation(menuItem);
            menuItem.start();
            layoutBarcodeBulk.clearAnimation();
            menuItem = new TranslateAnimation(0,0,0,buttonBarcode.getHeight()*-2);
            menuItem.setDuration(300);
            layoutBarcodeBulk.setAnimation(menuItem);
            menuItem.start();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    layoutBarcodeBulk.setVisibility(View.INVISIBLE);
                }
            }, 300);
        }
    }

    /**
     * Checks in or checks out the person with this scanned id, according to isBarCodeCheckin. Ids
     * above 1,000,000 lose 1,000,000 first, so 1000042 becomes 42. Unknown ids are registered from
     * the base event and retried when auto-register is on; otherwise a toast reports that no
     * person was found.
     */
    void createCheckin(long personId){
        if(personId>1000000){
            personId = personId - 1000000;
        }
        int personLocation = searchPerson(personId);
        // searchPerson returns -1 when no person row carries the id.
        if(personLocation == -1 || personLocation == personArrayList.size() ){
            if(autoRegisterFlag==true ){
                // The base event is the eventIDTrace key whose value is -1; getKey returns -1 when
                // there is none.
                long baseEventID = getKey(MainClass.eventIDTrace,-1);
                if(baseEventID!=-1){
                    PersonDAL pdal = new PersonDAL(context);
                    Person person = pdal.getPersonByEventAndPersonID(personId, baseEventID);
                    // A person id of -1 signals that the person has no registration in the base
                    // event.
                    if(person.getPersonID()!=-1){
                        // The loaded person is re-pointed at this event and marked as new before
                        // saving.
                        person.setEventID(eventId);
                        person.setIsNewRegistration(1);
                        boolean isSaved = mainClass.getPersonsBll(context).addNewRegistrationPerson(person, eventId);
                        if(isSaved){
                            // The list is reloaded so that the recursive call finds the new row
                            // and performs the check-in. The parent events are registered after
                            // that.
                            personArrayList = mainClass.getPersonsBll(context).getAllPersonsByEvent(eventId);
                            createCheckin(personId);
                            checkAndRegisterForParentEvents(person);
                        }
                    }
                    else{
                        mainClass.setLongToastBarcode("No person Found");
                    }
                }
                else{
                    Log.e("Base event not found","cant find base event id");
                }
            }
            else{
                mainClass.setLongToastBarcode("No person Found");
            }
            return;
        }
        Log.i("Barcode check in index", personLocation+"");
        // The save methods take no person argument, and every save call in this class is preceded
        // by setting mainClass.checkInPerson.
        mainClass.checkInPerson = personArrayList.get(personLocation);
        if (isBarCodeCheckin) {
            // Check-in is allowed from states 0, 3 and 5; any other state reports the person as
            // already checked in.
            if (mainClass.checkInPerson.getIsCheckIn() == 0
                    || mainClass.checkInPerson.getIsCheckIn() == 3
                    || mainClass.checkInPerson.getIsCheckIn() == 5) {
                perfomCheckin(personLocation);
            } else {
                String name = mainClass.checkInPerson.getFirstName() + " "
                        + mainClass.checkInPerson.getLastName();
                mainClass.setLongToastBarcode(name + " already checked in");
            }
        }
        else { // checkout barcode..
            // Check-out is allowed from states 0 and 3 only.
            if (mainClass.checkInPerson.getIsCheckOut() == 0
                    || mainClass.checkInPerson.getIsCheckOut() == 3) {
                performCheckOut(personLocation);
            } else {
                String name = mainClass.checkInPerson.getFirstName() + " "
                        + mainClass.checkInPerson.getLastName();
                mainClass.setLongToastBarcode(name + " already checked out");
            }
        }
    }

    /**
     * Registers the person in every other traced event (value not -1, key not this event) where a
     * lookup finds no registration. The person is saved there with check-in state 5, and a
     * placeholder check-in is added. The same Person object is reused, with its event id
     * overwritten on each save.
     */
    private void checkAndRegisterForParentEvents(Person person) {

        PersonDAL pDal = new PersonDAL(context);
        for (Map.Entry<Long, Long> entry : MainClass.eventIDTrace.entrySet())
        {
            System.out.println(entry.getKey() + "/" + entry.getValue());
            if(entry.getValue() != -1L){
                if(entry.getKey() != eventId
                        && pDal.getPersonByEventAndPersonID(person.getPersonID(), entry.getKey()).getPersonID() == -1L)
                {
                    Log.i(person.getPersonID() + " Not Registered for - " + entry.getKey(), "creating registration...");
                    person.setEventID(entry.getKey());
                    person.setIsNewRegistration(1);
                    person.setIsCheckIn(5);
                    pDal.SavePerson(person);
                    Log.i("Person Registered", "Person Registered for parent event - "+entry.getKey());
                    createDummyCheckinForPerson(person, entry.getKey());
                }else{
                    Log.i(person.getPersonID() + " - Already Registered ", "already Registered for - "+entry.getKey());
                }
            }
        }
    }

    /**
     * Builds a check-in for the given event with fixed placeholder values: date text "null",
     * unsynced, empty signature and modified date, source 1, type 1, modified by the logged-in
     * user. It is logged as CI before saving, and a logging failure is printed without stopping
     * the save. Returns whether SaveCheckIn succeeded.
     */
    private boolean createDummyCheckinForPerson(Person person, long parentEventId) {
        CheckIn chekin = new CheckIn();
        Log.i("(dummy checkin) Person ", person.getFirstName() + "" + person.getPersonID());
        chekin.setEventID(parentEventId);
        chekin.setPersonID(person.getPersonID());
        chekin.setCheckInDateTime("null");
        chekin.setSynched(false);
        chekin.setCheckInSignatureImage("");
        chekin.setModifiedDate("");
        chekin.setModifiedBy(mainClass.loginUser.getPersonID());
        chekin.setCheckInSource(1);
        chekin.setType(1);
        // The new-registration flag is stored as the text true or false.
        if (person.getIsNewRegistration() == 1)
            chekin.setIsNewRegistration("true");
        else
            chekin.setIsNewRegistration("false");
        CheckInDAL checkinDal = new CheckInDAL(context);
        try {
            mainClass.getPersonsBll(context).logCheckin(chekin, "CI", "false");
        }catch (Exception e) {
            e.printStackTrace();
        }
        boolean saved = checkinDal.SaveCheckIn(chekin);
        Log.i("Person Dummy Checkin", "Person checked in for parent event - "+parentEventId +" - "+ saved);
        return saved;
    }

    /**
     * Check-out for a scanned person at the given list index. With a signature required it opens
     * the barcode signature pad. Otherwise it saves, refreshes the counts, and a second later
     * reloads the list for the All or Not-checked-in tab, the latter scrolling to index - 1.
     */
    private void performCheckOut(final int index) {
        hideKeyboard(currentSearchbox);
        if(parentEvent.isCheckOutSignatureRequired())
            showSignaturePopUpBarcode(index,"check-out");
        else{
            CheckInBLL chekinBll = new CheckInBLL(context);
            boolean flag = chekinBll.saveCheckOutDataToDB(parentEvent.isCheckOutSignatureRequired());
            if(flag){
                updatePersonCountsTitle();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(tabInView == All_Guest_Tab){
                            personArrayList = mainClass.getPersonsBll(context).getAllPersonsByEvent(eventId);
                            adapter.notifyDataSetChanged();
                        }else if(tabInView == Not_Checked_In_Tab){
                            personArrayList = mainClass.getPersonsBll(context).getNotCheckInPersons(eventId);
                            adapter = new PersonListAdapter();
                            listviewPerson.setAdapter(adapter);
                            listviewPerson.setSelection(index -1);
                        }
                    }
                }, 1000);
            }else
                mainClass.setLongToast("Failed to save CheckIn details.");
        }
    }

    /**
     * Check-in for a scanned person. Without a signature it resets the event's check-in sync time
     * before saving and shows the result in a toast. On success it refreshes the counts, and a
     * second later clears the search boxes and reloads the All or Not-checked-in list.
     */
    private void perfomCheckin(final int index ) {
        if (parentEvent.isCheckInSignatureRequired())
            showSignaturePopUpBarcode(index,"check-in");
        else {
            EventDAL eDAL = new EventDAL(getActivity());
            eDAL.updateTheCheckInSyncTime(eventId, "");
            CheckInBLL chekinBll = new CheckInBLL(context);
            String name = mainClass.checkInPerson.getFirstName() + " "
                    + mainClass.checkInPerson.getLastName();
            if (chekinBll.saveCheckInDataToDB(parentEvent.isCheckInSignatureRequired())) {
                mainClass.setLongToastBarcode(name
                        + " sucessfully checked in");
                updatePersonCountsTitle();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        editTextPersonSearchPort.setText("");
                        editTextPersonSearch.setText("");
                        if (tabInView == All_Guest_Tab) {
                            personArrayList = mainClass
                                    .getPersonsBll(context)
                                    .getAllPersonsByEvent(eventId);
                            adapter.notifyDataSetChanged();
                        } else if (tabInView == Not_Checked_In_Tab) {
                            personArrayList = mainClass
                                    .getPersonsBll(context)
                                    .getNotCheckInPersons(eventId);
                            adapter = new PersonListAdapter();
                            listviewPerson.setAdapter(adapter);
                            listviewPerson.setSelection(index - 1);
                        }
                    }
                }, 1000);
            } else {
                mainClass.setLongToast("Failed to save CheckIn details.");
            }
        }
    }

    /**
     * Signature pad for scanned check-ins and check-outs. Unlike showSignaturePopUp, it has no row
     * to animate, close dismisses without confirmation or an orientation change, and no "saved"
     * dialog follows. pos is used only to scroll the Not-checked-in list after a save.
     */
    private void showSignaturePopUpBarcode(final int pos, final String checkType) {

        if(replayPopUp !=null && replayPopUp.isShowing()){
            return;
        }
        View popupView = inflater.inflate(R.layout.signatue, null);
        TextView personName = (TextView) popupView.findViewById(R.id.textview_signature_title_name);
        ImageButton buttonClose = (ImageButton)popupView.findViewById(R.id.imageButton_signature_close);
        TextView companyName = (TextView)popupView.findViewById(R.id.textview_signature_title_company);
        personName.setText(mainClass.checkInPerson.getFirstName()+" "+mainClass.checkInPerson.getLastName());
        companyName.setText(mainClass.checkInPerson.getCompanyName());
        mContent = (RelativeLayout) popupView.findViewById(R.id.linearLayout_Sign);
        mSignature = new Signature(context, null);
        mSignature.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams signatureParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        signatureParams.addRule(RelativeLayout.BELOW,R.id.layout_signature_titlebar);
        signatureParams.addRule(RelativeLayout.ABOVE,R.id.layout_signature_footer);
        mContent.addView(mSignature,1,signatureParams);
        buttonClear = (ImageButton)popupView.findViewById(R.id.button_signature_clear);
        buttonGetSign = (LinearLayout)popupView.findViewById(R.id.button_signature_getsign);
        textviewGetSign = (TextView)popupView.findViewById(R.id.textview_signature_getsign);
        // The label compares checkType ignoring case, while the save below compares check-in
        // exactly; any other value saves a check-out.
        if(checkType.equalsIgnoreCase("check-out")){
            textviewGetSign.setText(" Check out");
        }
        mView = mContent;
        mView.setBackgroundResource(R.drawable.inputboxstyle);
        replayPopUp = new PopupWindow(mView);
        buttonClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(currentSearchbox);
                replayPopUp.dismiss();
            }
        });


        // Clear Button
        buttonClear.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                Log.v("log_tag", "Panel Cleared");
                hideKeyboard(currentSearchbox);
                mSignature.clear();
            }
        });

        // Save Button
        buttonGetSign.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                hideKeyboard(currentSearchbox);
                if(!mSignature.save(mSignature,checkType)){
                    buttonGetSign.setClickable(false);
                    Log.v("log_tag", "Panel Saved");
                    mView.setDrawingCacheEnabled(true);
                    CheckInBLL chekinBll = new CheckInBLL(context);
                    boolean flag = false;
                    if(checkType.equals("check-in"))
                        flag = chekinBll.saveCheckInDataToDB(parentEvent.isCheckInSignatureRequired());
                    else
                        flag = chekinBll.saveCheckOutDataToDB(parentEvent.isCheckOutSignatureRequired());
                    if(flag){
                        editTextPersonSearchPort.setText("");
                        editTextPersonSearch.setText("");
                        updatePersonCountsTitle();
                        new Handler().postDelayed(new Runnable() {


                            @Override
                            public void run() {
                                EventDAL eDAL = new EventDAL(getActivity());
                                eDAL.updateTheCheckInSyncTime(eventId , "");
                                if(tabInView == All_Guest_Tab){
                                    personArrayList = mainClass.getPersonsBll(context).getAllPersonsByEvent(eventId);
                                    adapter.notifyDataSetChanged();
                                }else if(tabInView == Not_Checked_In_Tab){
                                    personArrayList = mainClass.getPersonsBll(context).getNotCheckInPersons(eventId);
                                    adapter = new PersonListAdapter();
                                    listviewPerson.setAdapter(adapter);
                                    listviewPerson.setSelection(pos -1);
                                }
                            }
                        }, 1000);
                    }else{
                        buttonGetSign.setClickable(true);
                        mainClass.setLongToast("Failed to save CheckIn details.");
                    }
                    // The pad closes 500 ms after any save attempt, whether it succeeded or not.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            buttonGetSign.setClickable(true);
                            replayPopUp.dismiss();
                        }
                    }, 500);

                }
            }
        });

        replayPopUp.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        replayPopUp.setFocusable(true);
        replayPopUp.setOutsideTouchable(true);
        replayPopUp.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        Display display =getActivity().getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int width = display.getWidth();
        @SuppressWarnings("deprecation")
        int height = display.getHeight();
        replayPopUp.update(0, 0, width-100, height-100);
    }

    /**
     * Scans the list for the first person row (empty alphabet) with this id, skipping header rows.
     * The result is also stored in the index field, and -1 means no match.
     */
    private int searchPerson(long personId) {

        index = -1 ;
        for(int index_ = 0 ; index_ < personArrayList.size() ; index_ ++){
            Person person = personArrayList.get(index_);
            if(person.getAlphabet().equalsIgnoreCase("")){
                if(person.getPersonID() == personId){
                    index = index_;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Toggles the attendees dropdown, using the same pattern as listSyncTabs with the items All,
     * Checked in and Not checked in. Unlike the other two, closing also sets the container to GONE
     * after 200 ms.
     */
    private void listAttendeesTabs(){
        if(!isTabListShowing){
            isTabListShowing = true;
            rootView.findViewById(R.id.layout_hide_tablist).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_hide_tablist).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    buttontabList.performClick();
                }
            });
            layouttabList.setVisibility(View.VISIBLE);
            // Only the width is set; the list keeps its layout position under the first header.
            ViewGroup.LayoutParams params =layouttabList.getLayoutParams();
            params.width = buttontabList.getWidth();
            layouttabList.setLayoutParams(params);
            layoutAllguest.setVisibility(View.VISIBLE);
            layoutCheckedInGuests.setVisibility(View.VISIBLE);
            layoutNotCheckedInGuests.setVisibility(View.VISIBLE);
            layoutAllguest.clearAnimation();
            Animation menuItem = new TranslateAnimation(0,0,buttontabList.getHeight()*-1,0);
            menuItem.setDuration(100);
            layoutAllguest.setAnimation(menuItem);
            menuItem.start();
            menuItem = new TranslateAnimation(0,0,buttontabList.getHeight()*-2,0);
            menuItem.setDuration(200);
            layoutCheckedInGuests.setAnimation(menuItem);
            menuItem.start();
            menuItem = new TranslateAnimation(0,0,buttontabList.getHeight()*-3,0);
            menuItem.setDuration(300);
            layoutNotCheckedInGuests.setAnimation(menuItem);
            menuItem.start();
        }else{
            rootView.findViewById(R.id.layout_hide_tablist).setVisibility(View.GONE);
            isTabListShowing = false;
            layouttabList.setVisibility(View.VISIBLE);
            layoutAllguest.clearAnimation();
            Animation menuItem = new TranslateAnimation(0,0,0,buttontabList.getHeight()*-1);
            menuItem.setDuration(400);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    layoutAllguest.setVisibility(View.INVISIBLE);
                }
            }, 400);
            layoutAllguest.setAnimation(menuItem);
            menuItem.start();
            
            layoutCheckedInGuests.clearAnimation();
            menuItem = new TranslateAnimation(0,0,0,buttontabList.getHeight()*-2);
            menuItem.setDuration(300);
            layoutCheckedInGuests.setAnimation(menuItem);
            menuItem.start();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    layoutCheckedInGuests.setVisibility(View.INVISIBLE);
                }
            }, 300);
            
            layoutNotCheckedInGuests.clearAnimation();
            menuItem = new TranslateAnimation(0,0,0,buttontabList.getHeight()*-3);
            menuItem.setDuration(200);
            layoutNotCheckedInGuests.setAnimation(menuItem);
            menuItem.start();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    layoutNotCheckedInGuests.setVisibility(View.INVISIBLE);
                    layouttabList.setVisibility(View.GONE);
                }
            }, 200);
            
        }
    }

    /**
     * Installs on mainClass the handler the resync reports back to. It is created on the UI
     * thread, so its messages and the 5 s delayed refresh run there. The refresh clears isResync,
     * reloads the current tab into a new adapter, updates the counts and removes the overlay.
     */
    public void initializeReSyncHandler() {

        mainClass.reSyncHAndler = new Handler() {
            public void handleMessage(Message msgObj) {
                msgObj.obj.equals("success");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isResync = false;
                        if(tabInView == All_Guest_Tab){
                            personArrayList = mainClass.getPersonsBll(context).getAllPersonsByEvent(eventId);
                        }else if(tabInView == Checked_In_Tab){
                            personArrayList = mainClass.getPersonsBll(context).getCheckInPersons(eventId);
                        }else if(tabInView == Not_Checked_In_Tab){
                            personArrayList = mainClass.getPersonsBll(context).getNotCheckInPersons(eventId);
                        }
                        adapter = new PersonListAdapter();

                        listviewPerson.setAdapter(adapter);
                        updatePersonCountsTitle();
                        // animRotate, loadingImage and syncLoadinLayout were set when the sync
                        // button was pressed, so this refresh depends on that click having run
                        // first.
                        animRotate.cancel();
                        loadingImage.clearAnimation();
                        syncLoadinLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        };
    }

    /**
     * Runs the same refresh after check-in syncs and is installed as mainClass.checkinSyncHAndler;
     * it clears isSyncCheckin. Any message triggers it, and the message content is not read.
     */
    public void initializeChekinSyncHandler() {

        mainClass.checkinSyncHAndler = new Handler() {
            public void handleMessage(Message msgObj) {

                new Handler().postDelayed(new Runnable() {
                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void run() {
                        isSyncCheckin = false;
                        if(tabInView == All_Guest_Tab){
                            personArrayList = mainClass.getPersonsBll(context).getAllPersonsByEvent(eventId);
                        }else if(tabInView == Checked_In_Tab){
                            personArrayList = mainClass.getPersonsBll(context).getCheckInPersons(eventId);
                        }else if(tabInView == Not_Checked_In_Tab){
                            personArrayList = mainClass.getPersonsBll(context).getNotCheckInPersons(eventId);
                        }
                        adapter = new PersonListAdapter();
                        updatePersonCountsTitle();
                        listviewPerson.setAdapter(adapter);
                        animRotate.cancel();
                        loadingImage.clearAnimation();
                        syncLoadinLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        };
    }


    /**
     * Maps the display rotation to an ActivityInfo orientation, allowing for the way the device is
     * naturally held. Rotation 0 or 180 with height > width, or 90 or 270 with width > height,
     * means a naturally portrait device; a 1080x1920 phone at rotation 0 gives PORTRAIT. Otherwise
     * the device counts as naturally landscape: a 1280x800 tablet at rotation 0 gives LANDSCAPE,
     * and at rotation 90 (800x1280) gives PORTRAIT.
     */
    private int getScreenOrientation()
    {
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e("", "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e("TAG", "Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }


    /**
     * People found by bulk scanning, in scan order. The timer's worker thread fills it,
     * BulkPersonListAdapter shows it, and Submit walks it.
     */
    protected ArrayList<Person> bulkcheckinList = new ArrayList<Person>();

    /**
     * Parses the bulk scan field 1 s after input stops, on a worker thread. Lines that are not a
     * whole number are skipped. IDs above 1,000,000 are reduced as for single scans.
     */
    CountDownTimer barcodeBulkTimer = new CountDownTimer(1000, 500) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Parsing and the database lookup run on a new thread. edittextIdList is read from
            // that thread, and the UI is changed only through runOnUiThread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ArrayList<String>  newIds = new ArrayList<String>();

                    for(String idText : edittextIdList.getText().toString().split("\n")){
                        try{
                            long scannedId = Long.parseLong(idText);
                            if(scannedId > 1000000){
                                idText = (scannedId - 1000000)+"";
                            }
                        }catch (Exception e) {
                            // a blank or unreadable line names nobody
                            e.printStackTrace();
                            continue;
                        }

                        if(!ids.contains(idText)){
                            newIds.add(idText);
                            ids.add(idText);
                        }
                    }
                    // Only the new ids are looked up, and their people are appended.
                    bulkcheckinList.addAll(mainClass.getPersonsBll(getActivity()).getPersonListById(newIds, eventId));
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The list view is looked up in the bulk dialog that confirmDlg holds.
                            ListView listView =(ListView)confirmDlg.findViewById(R.id.listview_idlist);
                            textviewBulkReadingMsg.setVisibility(View.INVISIBLE);
                            processReading.clearAnimation();
                            processReading.setVisibility(View.INVISIBLE);
                            listView.setAdapter(new BulkPersonListAdapter());
                        }
                    });
                }
            }).start();
        }
    };
    /**
     * Ids already taken during this bulk session, stored as text; cleared when the dialog opens.
     */
    ArrayList<String> ids = new ArrayList<String>();

    /**
     * Opens the bulk scan dialog, resetting ids and bulkcheckinList. Back presses and outside taps
     * do not dismiss it; only Cancel or a finished Submit closes it. Text arriving in the id field
     * shows the processing spinner and restarts the 1 s bulk timer.
     */
    public void loadBulkBarcodeDialog() {
        ids.clear();
        bulkcheckinList.clear();
        confirmDlg = new Dialog(getActivity());
        confirmDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDlg.setContentView(R.layout.bulk_barcode);
        confirmDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        confirmDlg.setCancelable(false);
        TextView confirmHead = (TextView) confirmDlg
                .findViewById(R.id.textview_dialog_heading);
        txt_dialogMessage = (TextView) confirmDlg
                .findViewById(R.id.textview_confirmdialog_message);
        confirmHead.setText("Bulk Check in");
        txt_dialogMessage.setText("");
        // A new rotate animation is assigned to animRotate and reused for the spinner for as long
        // as the dialog is open.
        animRotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
        animRotate.setFillAfter(true);
        processReading = confirmDlg.findViewById(R.id.imageview_personBulkLoading);
        processReading.setAnimation(animRotate);
        animRotate.start();
        textviewBulkReadingMsg = (TextView) confirmDlg
                .findViewById(R.id.textview_bulkbarcodeMesg);
        textviewBulkReadingMsg.setText("Waiting for barcode input");
        final Button buttonCancel = (Button) confirmDlg
                .findViewById(R.id.button_confirmdialog_cancel);
        buttonCancel.setText("Cancel");
        edittextIdList = (EditText) confirmDlg.findViewById(R.id.edittext_idlist);
        edittextIdList.requestFocus();
        edittextIdList.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                textviewBulkReadingMsg.setText("Processing input");
                processReading.setVisibility(View.VISIBLE);
                processReading.setAnimation(animRotate);
                animRotate.start();
                String scannedText = ""+ edittextIdList.getText();
                if (!scannedText.equalsIgnoreCase("")) {
                    barcodeBulkTimer.cancel();
                    barcodeBulkTimer.start();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        buttonCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDlg.cancel();

            }
        });
        final Button buttonOk = (Button) confirmDlg
                .findViewById(R.id.button_confirmdialog_ok);

        buttonOk.setText("Submit");
        buttonOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submit is disabled at once, and a loading layer covers the dialog while a worker
                // thread saves.
                buttonOk.setClickable(false);
                confirmDlg.findViewById(R.id.layout_loadingBackground).setVisibility(View.VISIBLE);
                processReading.setAnimation(animRotate);
                animRotate.start();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Only people in check-in state 0 or 3 are saved; state 5, which single
                        // scans accept, is skipped here. A failed save is printed and the loop
                        // moves on to the next person.
                        for (Person person : bulkcheckinList) {
                            if(person.getIsCheckIn() == 0 ||
                                    person.getIsCheckIn() == 3){
                                // Sets the shared person before each save, on the worker thread.
                                mainClass.checkInPerson =  person;
                                try{
                                    chekinBll.saveCheckInDataToDB(parentEvent.isCheckInSignatureRequired());
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Back on the UI thread, the code reloads the current tab with a new
                        // adapter, updates the counts, clears the loading layer and shows a toast.
                        // It then closes the dialog and offers a check-in sync 2 s later.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (tabInView == All_Guest_Tab) {
                                    personArrayList = mainClass
                                            .getPersonsBll(context)
                                            .getAllPersonsByEvent(eventId);
                                } else if (tabInView == Checked_In_Tab) {
                                    personArrayList = mainClass
                                            .getPersonsBll(context)
                                            .getCheckInPersons(eventId);
                                } else if (tabInView == Not_Checked_In_Tab) {
                                    personArrayList = mainClass
                                            .getPersonsBll(context)
                                            .getNotCheckInPersons(eventId);
                                }

                                adapter = new PersonListAdapter();
                                updatePersonCountsTitle();
                                listviewPerson.setAdapter(adapter);
                                confirmDlg.findViewById(R.id.layout_loadingBackground).setVisibility(View.GONE);
                                processReading.clearAnimation();
                                processReading.setVisibility(View.INVISIBLE);
                                mainClass.setLongToast("Bulk Check in pocess Completed");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadSyncDialog();
                                    }
                                }, 2000);
                                confirmDlg.cancel();

                            }
                        });
                    }
                }).start();
            }
        });
        confirmDlg.show();
    }

    /**
     * Shows bulkcheckinList by position. getItem returns null and getItemId returns 0; rows are
     * built from the list directly in getView.
     */
    class BulkPersonListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return bulkcheckinList.size();
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            EventHolderBulk holder_ ;
            // Row views are looked up once when a row is inflated and kept as its tag, so recycled
            // rows reuse them.
            if (view == null) {
                holder_ = new EventHolderBulk();
                view = layoutInflater.inflate(R.layout.person_list_row_bulk, null);
                holder_.company = (TextView) view
                        .findViewById(R.id.textview_person_list_row_person_company);
                holder_.name = (TextView) view
                        .findViewById(R.id.textview_person_list_row_person_name);
                view.setTag(holder_);
            } else {
                holder_ = (EventHolderBulk) view.getTag();
            }

            Person persn = bulkcheckinList.get(pos);
            Log.i("Bulk list", ""+pos);
            holder_.name.setText(persn.getFirstName() + " " + persn.getLastName());
            holder_.company.setText(persn.getCompanyName());
            return view;
        }

    }

    /**
     * Hides the keyboard for whichever view holds focus, whatever the argument.
     */
    public void hideKeyboard(View layout){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentfocus = getActivity().getCurrentFocus();
        // When no view has focus there is no window token to hide the keyboard from.
        if (currentfocus != null) {
            imm.hideSoftInputFromWindow(currentfocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns the first key whose value equals value, or -1 if none does. HashMap order is
     * unspecified, so when several keys match, any one of them may come back. For example, {5→-1,
     * 9→5} with value -1 gives 5.
     */
    static Long getKey(HashMap<Long, Long> map, long value){
        long key = -1;
        for (Map.Entry<Long, Long> entry : map.entrySet()) {
            if (value == entry.getValue()) {
                key = entry.getKey();
                break;
            }
        }
        Log.e("Base event key ", "" + key);
        return key;
    }

    /**
     * Performs the same scan as searchPerson over a given list, and also writes the index field.
     */
    private int searchPersonInBaseEvent(ArrayList<Person> list, long personId) {

        index = -1 ;
        for(int index_ = 0 ; index_ < list.size() ; index_ ++){
            Person person = list.get(index_);
            if(person.getAlphabet().equalsIgnoreCase("")){
                if(person.getPersonID() == personId){
                    index = index_;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Adapter over personArrayList, read by reference on each call, so it shows whatever list the
     * field holds after a notify or setAdapter. getItem returns null and getItemId returns 0.
     */
    class PersonListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return personArrayList.size();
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
        public View getView(final int position, View view, ViewGroup parent) {
            try{
            // A holder is created on every call and replaced by the tag on recycled rows; either
            // way it is assigned to the shared holder field.
            holder = new EventHolder();
            if (view == null) {
                view = layoutInflater.inflate(R.layout.person_list_row, null);
                holder.alphabetIndex = (RelativeLayout) view
                        .findViewById(R.id.layout_person_list_row_index);
                holder.company = (TextView) view
                        .findViewById(R.id.textview_person_list_row_person_company);
                holder.index = (Button) view
                        .findViewById(R.id.button_person_list_row_index_button);
                holder.name = (TextView) view
                        .findViewById(R.id.textview_person_list_row_person_name);
                holder.person = (RelativeLayout) view
                        .findViewById(R.id.layout_person_list_row_person);
                holder.checkIn = (Button) view
                        .findViewById(R.id.button_person_list_row_checkin);
                holder.unCheck = (Button) view
                        .findViewById(R.id.button_person_list_row_uncheck);
                holder.layoutCheckin = (RelativeLayout) view
                        .findViewById(R.id.layout_person_list_row_checkin);
                holder.checkedIn = (TextView) view
                        .findViewById(R.id.textview_person_list_row_checkedin);
                holder.undoLayoutCheckin = (RelativeLayout) view
                        .findViewById(R.id.layout_person_list_row_uncheck);
                holder.checkout = (Button) view
                        .findViewById(R.id.button_person_list_row_checkout);
                holder.undoCheckout = (Button)view.findViewById(R.id.button_person_list_row_undocheckout);
                holder.layoutcheckout = (RelativeLayout) view
                        .findViewById(R.id.layout_person_list_row_checkout);
                holder.checkedIn = (TextView) view
                        .findViewById(R.id.textview_person_list_row_checkedin);
                holder.undoLayoutcheckout = (RelativeLayout) view
                        .findViewById(R.id.layout_person_list_row_undocheckout);
                holder.personPic = (ImageView) view
                        .findViewById(R.id.imageview_person_list_row_person_pic);
                holder.adjustingCheckingButtonLoc = (ImageView) view.findViewById(R.id.imageview_person_list_row_adjustcheckinloc);
            } else {
                holder = (EventHolder) view.getTag();
            }
            // Every row is reset to white, which removes a long-press highlight left on a recycled
            // view.
            view.setBackgroundColor(Color.WHITE);
            // Phones in portrait hide the picture; tablets and landscape show it.
            if ((!isTablet) && isPortrait) {
                holder.personPic.setVisibility(View.GONE);
            } else {
                holder.personPic.setVisibility(View.VISIBLE);
            }
            holder.checkedIn.setVisibility(View.INVISIBLE);
            holder.undoLayoutCheckin.setVisibility(View.VISIBLE);
            holder.unCheck.setVisibility(View.VISIBLE);
            final Person person = personArrayList.get(position);
            // States 1, 2 and 4 count as checked in: the check-in button is hidden and undo stays.
            // Other states restore the button at full alpha with no animation, since a recycled
            // row may still carry a faded button from an earlier check-in.
            if (person.getIsCheckIn() == 1
                    || person.getIsCheckIn() == 2
                    || person.getIsCheckIn() == 4) {
                holder.layoutCheckin.setVisibility(View.GONE);
                holder.checkIn.setVisibility(View.GONE);
                holder.undoLayoutCheckin.setVisibility(View.VISIBLE);
                holder.unCheck.setVisibility(View.VISIBLE);
            } else {
                holder.checkIn.setAlpha(1);
                holder.layoutCheckin.setAlpha(1);
                holder.checkIn.clearAnimation();
                holder.layoutCheckin.clearAnimation();
                holder.layoutCheckin.setVisibility(View.VISIBLE);
                holder.checkIn.setVisibility(View.VISIBLE);
            }
            holder.undoLayoutcheckout.setVisibility(View.VISIBLE);
            holder.undoCheckout.setVisibility(View.VISIBLE);
            // The same rule applies to check-out, using getIsCheckOut.
            if (person.getIsCheckOut() == 1
                    || person.getIsCheckOut() == 2
                    || person.getIsCheckOut() == 4) {
                holder.layoutcheckout.setVisibility(View.GONE);
                holder.checkout.setVisibility(View.GONE);
                holder.undoLayoutcheckout.setVisibility(View.VISIBLE);
                holder.undoCheckout.setVisibility(View.VISIBLE);
            } else {
                holder.checkout.setAlpha(1);
                holder.layoutcheckout.setAlpha(1);
                holder.checkout.clearAnimation();
                holder.layoutcheckout.clearAnimation();
                holder.layoutcheckout.setVisibility(View.VISIBLE);
                holder.checkout.setVisibility(View.VISIBLE);
            }

            // Listeners capture the position, person and holder in fields when created, because
            // the holder field is overwritten by the next getView.
            holder.unCheck.setOnClickListener(new OnClickListener() {
                final int pos = position;
                Person persn = person;
                final EventHolder holdr = holder;
                @Override
                public void onClick(View v) {
                    hideKeyboard(currentSearchbox);
                    final Dialog confirmDlg = new Dialog(getActivity());
                    confirmDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    confirmDlg.setContentView(R.layout.undo_confirm);
                    TextView confirmMessage = (TextView) confirmDlg
                            .findViewById(R.id.textview_confirmdialog_message);
                    // OK disables both buttons, fades the check-in area back in over 1000 ms and
                    // deletes the check-in. On success, a second later it logs a UCI entry,
                    // reloads the All or Checked-in list, updates the counts and sync time, and
                    // closes the dialog.
                    confirmMessage.setText("Check in will be cancelled.");
                    final Button buttonCancel = (Button) confirmDlg
                            .findViewById(R.id.button_confirmdialog_cancel);
                    buttonCancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideKeyboard(currentSearchbox);
                            confirmDlg.cancel();
                            editTextPersonSearchPort.setText("");
                            editTextPersonSearch.setText("");
                        }
                    });
                    final Button buttonOk = (Button) confirmDlg
                            .findViewById(R.id.button_confirmdialog_ok);
                    buttonOk.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideKeyboard(currentSearchbox);
                            buttonOk.setClickable(false);
                            buttonCancel.setClickable(false);
                            holdr.checkIn.clearAnimation();
                            holdr.checkIn.setVisibility(View.VISIBLE);
                            holdr.layoutCheckin.setVisibility(View.VISIBLE);
                            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                            fadeIn.setFillAfter(true);
                            fadeIn.setDuration(1000);
                            holdr.layoutCheckin.setAnimation(fadeIn);
                            fadeIn.start();
                            holdr.layoutCheckin.startAnimation(fadeIn);
                            holdr.checkIn.setClickable(true);
                            holdr.checkIn.setVisibility(View.VISIBLE);
                            holdr.layoutCheckin.setVisibility(View.VISIBLE);
                            boolean flagdeletecheckin = new CheckInBLL(
                                    context).deleteIndividualCheckInFromDB(persn);
                            if (flagdeletecheckin) {
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        editTextPersonSearchPort.setText("");
                                        editTextPersonSearch.setText("");
                                        holdr.checkIn.clearAnimation();
                                        CheckIn ceckin = new CheckIn();
                                        ceckin.setEventID(eventId);
                                        ceckin.setPersonID(persn.getPersonID());
                                        try
                                        {
                                            mainClass.getPersonsBll(context).logCheckin(ceckin, "UCI", "");
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (tabInView == All_Guest_Tab) {
                                            personArrayList = mainClass
                                                    .getPersonsBll(context)
                                                    .getAllPersonsByEvent(eventId);
                                            adapter.notifyDataSetChanged();
                                        } else if (tabInView == Checked_In_Tab){
                                            personArrayList = mainClass
                                                    .getPersonsBll(context)
                                                    .getCheckInPersons(eventId);
                                            adapter = new PersonListAdapter();
                                            listviewPerson
                                                    .setAdapter(adapter);
                                            // Selects the row above pos only when pos is greater
                                            // than 0.
                                            if (pos > 0) {
                                                listviewPerson
                                                        .setSelection(pos - 1);
                                            }
                                        }
                                        updatePersonCountsTitle();
                                        EventDAL eDAL = new EventDAL(getActivity());
                                        eDAL.updateTheCheckInSyncTime(eventId ,"");
                                        confirmDlg.cancel();
                                    }
                                }, 1000);
                            }
                        }
                    });
                    confirmDlg.show();
                }
            });

            holder.checkIn.setOnClickListener(new OnClickListener() {
                final int pos = position;
                final EventHolder holdr = holder;

                @Override
                public void onClick(final View v) { 
                    hideKeyboard(currentSearchbox);
                    // The tapped person is read from the current list by position and set as
                    // mainClass.checkInPerson before any save.
                    mainClass.checkInPerson = personArrayList.get(pos);
                    currentPosition = pos;
                    // Events that require a signature lock the screen to landscape and open the
                    // pad 300 ms later. Close-and-continue or a finished save hands orientation
                    // back to the sensor.
                    if (parentEvent.isCheckInSignatureRequired()) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSignaturePopUp(v, holdr,pos,"check-in");
                            }
                        }, 300);
                    }
                    else {
                        // Without a signature, the sync time is reset for this event and, when
                        // they are set, for mainClass's current sub event and parent event before
                        // saving.
                        EventDAL eDAL = new EventDAL(getActivity());
                        eDAL.updateTheCheckInSyncTime(eventId,"");
                        Log.d("parentid",mainClass.currentSubEventId + "");
                        Log.d("parentid1", mainClass.currentParentEventId + "");
                        if (mainClass.currentSubEventId != null) {
                            eDAL.updateTheCheckInSyncTime(
                                    mainClass.currentSubEventId, "");
                        }
                        if (mainClass.currentParentEventId != null) {
                            eDAL.updateTheCheckInSyncTime(
                                    mainClass.currentParentEventId, "");
                        }
                        boolean flag = chekinBll.saveCheckInDataToDB(parentEvent.isCheckInSignatureRequired());

                        // On success the button fades out over 1000 ms and is made unclickable. A
                        // second later it is hidden, and the list is reloaded for the All or
                        // Not-checked-in tab.
                        if (flag) {
                            holdr.layoutCheckin.clearAnimation();
                            holdr.layoutCheckin.setVisibility(View.INVISIBLE);
                            updatePersonCountsTitle();
                            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                            fadeOut.setFillAfter(false);
                            fadeOut.setDuration(1000);
                            v.setAnimation(fadeOut);
                            fadeOut.start();
                            v.startAnimation(fadeOut);
                            v.setClickable(false);
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    v.clearAnimation();
                                    v.setVisibility(View.INVISIBLE);
                                    editTextPersonSearchPort.setText("");
                                    editTextPersonSearch.setText("");
                                    if (tabInView == All_Guest_Tab) {
                                        personArrayList = mainClass
                                                .getPersonsBll(context)
                                                .getAllPersonsByEvent(eventId);
                                        adapter.notifyDataSetChanged();
                                    } else if (tabInView == Not_Checked_In_Tab) {
                                        personArrayList = mainClass
                                                .getPersonsBll(context)
                                                .getNotCheckInPersons(eventId);
                                        adapter = new PersonListAdapter();
                                        listviewPerson.setAdapter(adapter);
                                        listviewPerson.setSelection(pos - 1);
                                    }
                                }
                            }, 1000);
                        } else {
                            mainClass.setLongToast("Failed to save CheckIn details.");
                        }
                    }
                }
            });

            // Mirrors undo check-in for check-out: deletes the check-out, logs UCO, then reloads
            // the All or Checked-in list and the counts.
            holder.undoCheckout.setOnClickListener(new OnClickListener() {
                final int pos = position;
                Person persn = person;
                final EventHolder holdr = holder;
                @Override
                public void onClick(View v) {
                    hideKeyboard(currentSearchbox);
                    final Dialog confirmDlg = new Dialog(getActivity());
                    confirmDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    confirmDlg.setContentView(R.layout.undo_confirm);
                    TextView confirmMessage = (TextView) confirmDlg
                            .findViewById(R.id.textview_confirmdialog_message);
                    confirmMessage.setText("Check out will be cancelled.");
                    final Button buttonCancel = (Button) confirmDlg
                            .findViewById(R.id.button_confirmdialog_cancel);
                    buttonCancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideKeyboard(currentSearchbox);
                            confirmDlg.cancel();
                        }
                    });
                    final Button buttonOk = (Button) confirmDlg
                            .findViewById(R.id.button_confirmdialog_ok);
                    buttonOk.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideKeyboard(currentSearchbox);
                            buttonOk.setClickable(false);
                            buttonCancel.setClickable(false);
                            holdr.checkIn.clearAnimation();
                            holdr.checkIn.setVisibility(View.VISIBLE);
                            holdr.layoutcheckout.setVisibility(View.VISIBLE);
                            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                            fadeIn.setFillAfter(true);
                            fadeIn.setDuration(1000);
                            holdr.layoutcheckout.setAnimation(fadeIn);
                            fadeIn.start();
                            holdr.layoutcheckout.startAnimation(fadeIn);
                            holdr.checkIn.setClickable(true);
                            holdr.checkIn.setVisibility(View.VISIBLE);
                            holdr.layoutcheckout.setVisibility(View.VISIBLE);
                            CheckInBLL bll = new CheckInBLL(context);
                            boolean flagdeletecheckin = bll.deleteIndividualCheckOutFromDB(persn);
                            if (flagdeletecheckin) {
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        CheckIn ceckin = new CheckIn();
                                        ceckin.setEventID(eventId);
                                        ceckin.setPersonID(persn.getPersonID());
                                        try
                                        {
                                            mainClass.getPersonsBll(context).logCheckin(ceckin, "UCO", "");
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        editTextPersonSearchPort.setText("");
                                        editTextPersonSearch.setText("");
                                        holdr.checkIn.clearAnimation();
                                        if (tabInView == All_Guest_Tab) {
                                            personArrayList = mainClass
                                                    .getPersonsBll(context)
                                                    .getAllPersonsByEvent(eventId);
                                            adapter.notifyDataSetChanged();
                                        } else if (tabInView == Checked_In_Tab){
                                            personArrayList = mainClass
                                                    .getPersonsBll(context)
                                                    .getCheckInPersons(eventId);
                                            adapter = new PersonListAdapter();
                                            listviewPerson
                                                    .setAdapter(adapter);
                                            if (pos > 0) {
                                                listviewPerson
                                                        .setSelection(pos - 1);
                                            }
                                        }

                                        EventDAL eDAL = new EventDAL(getActivity());
                                        eDAL.updateTheCheckInSyncTime(eventId,"");
                                        updatePersonCountsTitle();
                                        confirmDlg.cancel();
                                    }
                                }, 1000);
                            }
                        }
                    });
                    confirmDlg.show();
                }
            });

            // Check-out tap, following the check-in flow with the checkout signature flag and
            // saveCheckOutDataToDB. The check-in sync time is not reset on this path.
            holder.checkout.setOnClickListener(new OnClickListener() {
                final int pos = position;
                final EventHolder holdr = holder;

                @Override
                public void onClick(final View v) {
                    hideKeyboard(currentSearchbox);
                    mainClass.checkInPerson = personArrayList.get(pos);
                    currentPosition = pos;
                    if (parentEvent.isCheckOutSignatureRequired()) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSignaturePopUp(v, holdr, pos,"check-out");
                            }
                        }, 300);
                    }
                    else {
                        CheckInBLL checkBll = new CheckInBLL(context);
                        boolean flag = checkBll.saveCheckOutDataToDB(parentEvent.isCheckOutSignatureRequired());
                        if (flag) {
                            holdr.layoutcheckout.clearAnimation();
                            holdr.layoutcheckout.setVisibility(View.INVISIBLE);
                            updatePersonCountsTitle();
                            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                            fadeOut.setFillAfter(false);
                            fadeOut.setDuration(1000);
                            v.setAnimation(fadeOut);
                            fadeOut.start();
                            v.startAnimation(fadeOut);
                            v.setClickable(false);
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    v.clearAnimation();
                                    v.setVisibility(View.INVISIBLE);
                                    if (tabInView == All_Guest_Tab) {
                                        personArrayList = mainClass
                                                .getPersonsBll(context)
                                                .getAllPersonsByEvent(eventId);
                                        adapter.notifyDataSetChanged();
                                    } else if (tabInView == Not_Checked_In_Tab) {
                                        personArrayList = mainClass
                                                .getPersonsBll(context)
                                                .getNotCheckInPersons(eventId);
                                        adapter = new PersonListAdapter();
                                        listviewPerson.setAdapter(adapter);
                                        listviewPerson.setSelection(pos - 1);
                                    }

                                }
                            }, 1000);

                        } else {
                            mainClass.setLongToast("Failed to save CheckIn details.");
                        }
                    }
                }
            });

            // Header rows show only the letter button, which opens the alphabet dialog with
            // closeAlphabet set to false, so closing slides the buttons out. Person rows show name
            // and company.
            if (person.getAlphabet() != null
                    && !person.getAlphabet().equalsIgnoreCase("")) {
                holder.person.setVisibility(View.GONE);
                holder.alphabetIndex.setVisibility(View.VISIBLE);
                holder.index.setText(person.getAlphabet());
                holder.index.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideKeyboard(currentSearchbox);
                        closeAlphabet = false;
                        // show must run before loadingAlphabetButtons, because the dialog's
                        // onCreate fills buttonList.
                        getAlphabetIndexWindow().show();
                        loadingAlphabetButtons(buttonList);
                        System.out.println("-------AfterShow");
                    }
                });
            } else {
                holder.alphabetIndex.setVisibility(View.GONE);
                holder.person.setVisibility(View.VISIBLE);
                holder.name.setText(person.getFirstName() + " "
                        + person.getLastName());
                holder.company.setText(person.getCompanyName());
            }

            // Events without a checkout signature hide all check-out controls, overriding the
            // state checks above.
            if(!parentEvent.isCheckOutSignatureRequired()){
                holder.undoLayoutcheckout.setVisibility(View.GONE);
                holder.layoutcheckout.setVisibility(View.GONE);
                holder.adjustingCheckingButtonLoc.setVisibility(View.GONE);
            }
            // The holder is stored as the tag at the end, so a recycled view returns the holder
            // its last getView built.
            view.setTag(holder);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
