/*
 * Shows a list of energy price rows with an inline chart and a rotating news headline, kept fresh
 * by polling a background API while the fragment is started. onCreateView reads shared preferences
 * "data" through loadCache, which rebuilds the list from the last saved response and stored diff
 * values so something shows before the first request returns. onStart starts two timers: one
 * launches GetFinanceDataYQLAsync every 3.5 s unless a request is running or the chart is touched,
 * and one ticks every second for the age label and the news and chain countdowns. onPostExecute
 * takes the chain part (diffs, year ranges, news) and the html part (three price records) and
 * feeds both through getLocalData into the adapter. The flag first is shared by these paths and
 * decides whether the next request asks for the full data set; onStop saves everything back and
 * cancels the timers.
 */
package no.syrolin.oilwidget;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import no.syrolin.oilwidget.com.OnSwipeTouchListener;
import no.syrolin.oilwidget.com.apiData;
import no.syrolin.oilwidget.com.apiDataFormat;
import no.syrolin.oilwidget.com.apiDataResult;
import no.syrolin.oilwidget.com.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs settings and the views to be set in onCreateView before loadCache, saveCache or any timer
 * callback touches them, so onCreateView must run before onStart.
 */
public class EnergyFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Holds the one in-flight request; timUpdate_Tick only creates a new task when this is null or
     * FINISHED, so requests never overlap.
     */
    private GetFinanceDataYQLAsync getFinanceDataYQLAsync = null;

    private ListView lvEnergy;
    EnergyAdapter adapter;
    private ProgressBar spLiveLoading;
    private Timer timUpdate;
    private Timer timLastUpdate;

    private TextView txtLiveLastUpdate;
    /**
     * Epoch milliseconds of the last response whose html parsed into three records; loadCache
     * gives -1 when none was saved, and the label tick only shows it when it is above zero.
     */
    private Long lastUpdate;
    /**
     * Each en* flag gates one row in getLocalData; loadCache defaults them to true and hideOil
     * sets one to false and saves it.
     */
    private Boolean enWti;
    private Boolean enBrent;
    private Boolean enGas;
    private Boolean enDubai;
    private Boolean enOPEC;
    private Boolean enOman;
    private Boolean enREBCO;
    private Boolean enWCS;
    /**
     * Raw html of the last accepted response, saved in saveCache and parsed again by loadCache at
     * the next start.
     */
    private String lastHtml;
    /**
     * Value 1 turns the news ticker off: the news views are hidden, setNews returns at once and
     * the first request sends "false" for news.
     */
    private int ShowLiveNews = 0;
    private JSONArray news;
    private TextView liveMarkedClosed;
    private RelativeLayout relLiveNews;
    private TextView ivLiveNews;
    private TextView txtLiveNewsNew;
    private TextView txtLiveNewsHead;
    private TextView txtLiveNewsPubAndNet;
    /**
     * Index into news of the headline on screen; SetNextNews and SetPrevNews wrap it at both ends.
     */
    private int currentNews = 0;
    /**
     * Countdown in one-second ticks until the ticker moves on by itself; each manual swipe resets
     * it to Config.newsUpdate.
     */
    private int nextNews = Config.newsUpdate;
    private int newsTick = 20;
    /**
     * Becomes true after the first headline is shown; later news arrays replace news without
     * redrawing it, and saveCache only writes news while this is true.
     */
    private boolean newsIsSet = false;
    private boolean showNews = true;

    /**
     * Chain strings read from preferences with Config defaults and handed to Shared.getEnergyData
     * for the wti, brent and gas rows.
     */
    String wti_chain;
    String brent_chain;
    String gas_chain;
    /**
     * Year range strings from the "ylh" field of the diffs array, passed to ChartFragment when the
     * matching row is expanded.
     */
    private String YearRangeWTI;
    private String YearRangeBrent;
    private String YearRangeGas;
    /**
     * Each Price/Prev pair comes from the "p" and "c" fields of one diffs entry and is combined
     * with the wti or brent price in getEnergyDataDiff, or shown flat for opec.
     */
    private Double PriceDiffDubai;
    private Double PrevDiffDubai;
    private Double PriceDiffREBCO;
    private Double PrevDiffREBCO;
    private Double PriceDiffOman;
    private Double PrevDiffOman;
    private Double PriceDiffWCS;
    private Double PrevDiffWCS;
    private Double PriceOPEC;
    private Double PrevPriceOPEC;
    private SharedPreferences settings;
    /**
     * Sent unchanged as the api argument of every apiData.getBackgroundDataV2 call.
     */
    int api = -1;
    /**
     * Countdown in one-second ticks; when it drops below 1 the tick sets first to true so the next
     * request fetches chains and news again.
     */
    private int nextGetChains = Config.getChainsUpdate;
    private String newsURL;
    private String newsId;
    /**
     * Set once setDiffsQuotes parses a diffs array without error; until then onPostExecute keeps
     * first true so each request asks for the full data.
     */
    private boolean noneLiveIsSet = false;
    /**
     * Chooses the full request in doInBackground; it is set back to true on a failed request, a
     * response without html, an exception while applying results, and by the chain countdown.
     */
    private boolean first = true;
    /**
     * Picks light or dark icons and the ChartFragment colour argument; it is set in onCreateView
     * from the saved colour mode.
     */
    private boolean dark_mode = true;

    /**
     * Set after any accepted response so saveCache asks home screen widgets to refresh.
     */
    private boolean haveUpdatedData = false;

    private String mParam1;
    private String mParam2;

    /**
     * Arguments are passed through a Bundle so they survive the fragment being recreated; onCreate
     * reads them back.
     */
    public static EnergyFragment newInstance(String param1, String param2) {
        EnergyFragment fragment = new EnergyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EnergyFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // settings must be assigned here before loadCache, hideOil-free paths and saveCache use
        // it.
        settings = getActivity().getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        Integer mode = settings.getInt("appColorMode", 0);


        // Saved mode 0 sets dark_mode true and applies AppTheme; any other value sets it false and
        // applies the Dark style; the theme is set before the layout is inflated.
        if(mode == 0){
            dark_mode = true;
            this.getActivity().setTheme(R.style.AppTheme);
        } else {
            dark_mode = false;
            this.getActivity().setTheme(R.style.Dark);
        }

        View view = inflater.inflate(R.layout.fragment_energy, container, false);
        setViews(view);
        Configuration configuration = getActivity().getResources().getConfiguration();
        // loadCache runs after setViews because it puts the adapter on lvEnergy, and before the
        // news branch below because it loads ShowLiveNews.
        loadCache();

        lvEnergy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewExtra(view, position);
            }
        });

        // With news off the four news views are hidden and no touch listeners are attached, so
        // swipes and taps in that area do nothing.
        if ( ShowLiveNews == 1) {
            txtLiveNewsHead.setVisibility(View.GONE);
            txtLiveNewsPubAndNet.setVisibility(View.GONE);
            ivLiveNews.setVisibility(View.GONE);
            txtLiveNewsNew.setVisibility(View.GONE);
            showNews = false;
        } else {

            // The same gesture mapping goes on all four news views so a swipe anywhere on the
            // banner works: top or right shows the previous item, left or bottom the next, and a
            // tap opens its link.
            relLiveNews.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                public void onSwipeTop() {
                    SetPrevNews();
                }

                public void onSwipeRight() {
                    SetPrevNews();
                }

                public void onSwipeLeft() {
                    SetNextNews();
                }

                public void onSwipeBottom() {
                    SetNextNews();
                }

                public void onClick() {
                    ivLiveNews_Click();
                }
            });

            ivLiveNews.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                public void onSwipeTop() {
                    SetPrevNews();
                }

                public void onSwipeRight() {
                    SetPrevNews();
                }

                public void onSwipeLeft() {
                    SetNextNews();
                }

                public void onSwipeBottom() {
                    SetNextNews();
                }

                public void onClick() {
                    ivLiveNews_Click();
                }
            });

            txtLiveNewsHead.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                public void onSwipeTop() {
                    SetPrevNews();
                }

                public void onSwipeRight() {
                    SetPrevNews();
                }

                public void onSwipeLeft() {
                    SetNextNews();
                }

                public void onSwipeBottom() {
                    SetNextNews();
                }

                public void onClick() {
                    ivLiveNews_Click();
                }
            });

            txtLiveNewsPubAndNet.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                public void onSwipeTop() {
                    SetPrevNews();
                }

                public void onSwipeRight() {
                    SetPrevNews();
                }

                public void onSwipeLeft() {
                    SetNextNews();
                }

                public void onSwipeBottom() {
                    SetNextNews();
                }

                public void onClick() {
                    ivLiveNews_Click();
                }
            });

        }

         // With enlarged system fonts the headline may wrap to a second line instead of being cut.
         if ( configuration.fontScale > 1 )  {
             txtLiveNewsHead.setMaxLines(2);
         }

         return view;
     }

     /**
      * Looks up every view the fragment uses; the progress bar is the one with id spLiveWTI.
      */
     private void setViews(View view){
         lvEnergy = (ListView)view.findViewById(R.id.lvEnergy);
         spLiveLoading = (ProgressBar)view.findViewById(R.id.spLiveWTI);
         txtLiveLastUpdate = (TextView)view.findViewById(R.id.txtLiveLastUpdate);
         liveMarkedClosed = (TextView)view.findViewById(R.id.liveMarkedClosed);
         txtLiveNewsNew = (TextView)view.findViewById(R.id.liveNewsNew);
         ivLiveNews = (TextView)view.findViewById(R.id.txtLiveNewsImage);
         txtLiveNewsHead = (TextView)view.findViewById(R.id.txtLiveNewsHead);
         txtLiveNewsPubAndNet = (TextView)view.findViewById(R.id.txtLiveNewsPubAndNet);
         relLiveNews = (RelativeLayout)view.findViewById(R.id.liveNews);

     }

     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         if (getArguments() != null) {
             mParam1 = getArguments().getString(ARG_PARAM1);
             mParam2 = getArguments().getString(ARG_PARAM2);
         }

         // Starts with an empty adapter so adapter is never null before loadCache replaces it with
         // a filled one.
         try {
            ArrayList<EnergyData> list = new ArrayList<EnergyData>();
            adapter = new EnergyAdapter( getActivity(), list, R.layout.row_energy, dark_mode );
         } catch (Exception e){
            e.printStackTrace();
         }
     }

     /**
      * Both timers start at once; their tasks run on timer threads and only hop onto the UI thread
      * through runOnUiThread. New Timer objects are made each time because a cancelled Timer
      * cannot schedule again.
      */
     public void onStart() {

         timUpdate = new Timer();
         timUpdate.schedule(new TimerTask() {
             @Override
             public void run() {
                 TimerMethod();
             }
         }, 0, 3500);

         timLastUpdate = new Timer();
         timLastUpdate.schedule(new TimerTask() {
             @Override
             public void run() {
                 TimerLastUpdateMethod();
             }
         }, 0, 1000);

         super.onStart();
     }

     /**
      * Saves before cancelling so the last response and the diffs are stored even if the timers
      * fail to stop.
      */
     public void onStop() {
         saveCache();

         try {
             timUpdate.cancel();
         } catch (Exception e) {
             System.out.println("Ex onStop() timUpdate.cancel()");
         }
         try {
             timLastUpdate.cancel();
         } catch (Exception e) {
             System.out.println("Ex onStop() timLastUpdate.cancel();");
         }

         super.onStop();
     }


     /**
      * Only non-null values are written, so a value missing in this session leaves the previously
      * stored one in place. Doubles are stored as strings and read back with util.tryParseDouble
      * in loadCache.
      */
     private void saveCache() {
         try {
             SharedPreferences.Editor editor = settings.edit();
             if ( PriceDiffREBCO != null ) editor.putString("PriceDiffREBCO", Double.toString(PriceDiffREBCO));
             if ( PrevDiffREBCO != null ) editor.putString("PrevDiffREBCO", Double.toString(PrevDiffREBCO));
             if ( PriceDiffDubai != null ) editor.putString("PriceDiffDubai", Double.toString(PriceDiffDubai));
             if ( PrevDiffDubai != null ) editor.putString("PrevDiffDubai", Double.toString(PrevDiffDubai));
             if ( PriceDiffWCS != null ) editor.putString("PriceDiffWCS", Double.toString(PriceDiffWCS));
             if ( PrevDiffWCS != null ) editor.putString("PrevDiffWCS", Double.toString(PrevDiffWCS));
             if ( PriceDiffOman != null ) editor.putString("PriceDiffOman", Double.toString(PriceDiffOman));
             if ( PrevDiffOman != null ) editor.putString("PrevDiffOman", Double.toString(PrevDiffOman));
             if ( PriceOPEC != null ) editor.putString("PriceOPEC", Double.toString(PriceOPEC));
             if ( PrevPriceOPEC != null ) editor.putString("PrevPriceOPEC", Double.toString(PrevPriceOPEC));
             if ( lastHtml != null ) editor.putString("lastHtml", lastHtml);

             /** *****NEWS******* **/
             if ( newsIsSet ) {
                 try {
                     editor.putString("newsJson", news.toString());
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }

             // apply writes asynchronously, so onStop does not wait for disk.
             if ( lastUpdate != null ) editor.putLong("liveLastUpdate", lastUpdate);

             editor.apply();

             // Sends ACTION_APPWIDGET_UPDATE so widgets reading the same preferences refresh after
             // new data arrived this session.
             if ( haveUpdatedData ) {
                 Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                 getActivity().sendBroadcast(intent);
             }
         } catch (Exception e) {
             System.out.println("Ex onStop() Save Data");
         }
     }

     /**
      * Loads settings, the enable flags and the last diffs first because getLocalData reads them
      * when the adapter is built below.
      */
     private void loadCache() {
         lastUpdate = settings.getLong("liveLastUpdate", -1);
         ShowLiveNews = settings.getInt("ShowLiveNews", 0 );
         wti_chain = settings.getString("wti_chain", Config.WTI_CHAIN );
         brent_chain = settings.getString("brent_chain", Config.BRENT_CHAIN );
         gas_chain = settings.getString("gas_chain", Config.GAS_CHAIN );
         enWti = settings.getBoolean("enWti", true);
         enBrent = settings.getBoolean("enBrent", true);
         enGas = settings.getBoolean("enGas", true);
         enREBCO = settings.getBoolean("enREBCO", true);
         enDubai = settings.getBoolean("enDubai", true);
         enWCS = settings.getBoolean("enWCS", true);
         enOPEC = settings.getBoolean("enOPEC", true);
         enOman = settings.getBoolean("enOman", true);

         PriceDiffDubai = util.tryParseDouble(settings.getString("PriceDiffDubai", ""));
         PrevDiffDubai = util.tryParseDouble(settings.getString("PrevDiffDubai", ""));
         PriceDiffREBCO = util.tryParseDouble(settings.getString("PriceDiffREBCO", ""));
         PrevDiffREBCO = util.tryParseDouble(settings.getString("PrevDiffREBCO", ""));
         PriceDiffOman = util.tryParseDouble(settings.getString("PriceDiffOman", ""));
         PrevDiffOman = util.tryParseDouble(settings.getString("PrevDiffOman", ""));
         PriceDiffWCS = util.tryParseDouble(settings.getString("PriceDiffWCS", ""));
         PrevDiffWCS = util.tryParseDouble(settings.getString("PrevDiffWCS", ""));
         PriceOPEC = util.tryParseDouble(settings.getString("PriceOPEC", ""));
         PrevPriceOPEC = util.tryParseDouble(settings.getString("PrevPriceOPEC", ""));
         String html = settings.getString("lastHtml", null);

         if ( html != null ) {
             try {
                 apiDataResult result = new apiDataResult();
                 result.setHtml(html);

                 // parse yields brent at index 0, wti at 1 and gas at 2, the same mapping
                 // onPostExecute uses.
                 apiDataFormat json[] = result.parse();
                 json_wti = json[1];
                 json_brent = json[0];
                 json_gas = json[2];
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }

         try {
             // Cached prices are used only when all three records parsed; otherwise getLocalData
             // builds rows with names and icons only.
             if ( json_wti != null && json_brent != null && json_gas != null ) {
                 adapter = new EnergyAdapter(getActivity(), getLocalData(json_wti,json_brent,json_gas), R.layout.row_energy, dark_mode);
                 ((MainActivity)getActivity()).consent();
             } else {
                 adapter = new EnergyAdapter(getActivity(), getLocalData(null,null,null), R.layout.row_energy, dark_mode);
             }
         } catch ( Exception e ) { e.printStackTrace(); }

         lvEnergy.setAdapter(adapter);

         try {
             // Empty text means nothing saved, so extractNews is skipped and the ticker stays
             // empty until the first response.
             String jsonArr = settings.getString("newsJson", "");
             if ( !jsonArr.isEmpty() ) {
                 extractNews(jsonArr);
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
     }

     /**
      * Last accepted price records; getLocalData passes them as the previous values next to fresh
      * ones.
      */
     apiDataFormat json_wti;
     apiDataFormat json_brent;
     apiDataFormat json_gas;
     /**
      * The chart currently shown inside an expanded row, removed before a new one replaces it.
      */
     Fragment extraFragment;

     /**
      * Uses its own preferences handle on the same "data" file; an unknown id only applies an
      * empty edit. The list is rebuilt from the stored records, so the hidden row disappears at
      * once without a request.
      */
     public void hideOil(String id){
         Context context = getActivity().getApplicationContext();
         SharedPreferences settings = context.getSharedPreferences("data", Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = settings.edit();
         switch (id){
             case "wti":
                 enWti = false;
                 editor.putBoolean("enWti",false);
                 break;
             case "brent":
                 enBrent = false;
                 editor.putBoolean("enBrent",false);
                 break;
             case "gas":
                 enGas = false;
                 editor.putBoolean("enGas",false);
                 break;
             case "dubai":
                 enDubai = false;
                 editor.putBoolean("enDubai",false);
                 break;
             case "rebco":
                 enREBCO = false;
                 editor.putBoolean("enREBCO",false);
                 break;
             case "wcs":
                 enWCS = false;
                 editor.putBoolean("enWCS",false);
                 break;
             case "opec":
                 enOPEC = false;
                 editor.putBoolean("enOPEC",false);
                 break;
             case "oman":
                 enOman = false;
                 editor.putBoolean("enOman",false);
                 break;
             default:
                 break;
         }
         editor.apply();
         adapter.setData(getLocalData(json_wti, json_brent, json_gas));

     }

    /**
     * The banner slides in from one parent width to the right to its place over 500 ms; hiding
     * clears its text and keeps its space.
     */
    private void showStockClosed(boolean enable) {
        try {
            if (enable) {
                liveMarkedClosed.setVisibility(View.VISIBLE);
                TranslateAnimation a = new TranslateAnimation ( Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

                a.setDuration( 500 );
                a.setInterpolator(new AccelerateInterpolator());
                liveMarkedClosed.setText(getResources().getText( R.string.liveAlertHead) );
                liveMarkedClosed.startAnimation( a );

            } else {
                liveMarkedClosed.setText("");
                liveMarkedClosed.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * doInBackground runs the network call off the UI thread; onPostExecute runs on the UI thread
     * and is the only place that applies fresh prices.
     */
    public class GetFinanceDataYQLAsync extends AsyncTask<String, Void, apiDataResult> {

        @Override
         protected void onPreExecute(){
            super.onPreExecute();
        }

         @Override
         protected apiDataResult doInBackground(String... params) {
            String locale = Locale.getDefault().toString();

            // A full request sends the news flag ("true" unless ShowLiveNews is 1) and true as the
            // last argument; later requests send "false" and false until first is set again.
            if ( first ) {
                return apiData.getBackgroundDataV2(getActivity(), api, locale, ShowLiveNews != 1 ? "true" : "false" , true );
            } else {
                return apiData.getBackgroundDataV2(getActivity(), api, locale, "false" , false );
            }

         }

         @Override
         protected void onPostExecute(apiDataResult r) {
             try {
                 spLiveLoading.setVisibility(View.INVISIBLE);
             } catch (Exception e){
                 System.out.println("Ex onPostExecute sp setVisibility");
             }
             // A failed request sets first so the next tick retries the full request.
             if (r.isFailed()) {
                 System.out.println("wget Error:");
                 first = true;
             } else {
                 try {

                     showStockClosed(r.isStockClosed());

                     /** **NEWS** and DIFFS **/
                     if (r.hasChain()) {
                         setDiffsQuotes( r.getChain() );
                         extractNews(r.getChain());
                     }

              		 // A response without html sets first back to true, so the following request
              		 // asks for the full data again.
              		 if ( r.hasHtml() ) {
                        apiDataFormat[] json = r.parse();

                        // Only exactly three records are accepted; any other count leaves the
                        // list, lastHtml and first as they were.
                        if ( json.length == 3 ) {
                            lastHtml = r.getHtml();
                            // The list is built before the json_* fields are reassigned, so
                            // getLocalData sees the new records and the previous ones together.
                            ArrayList<EnergyData> list = getLocalData(json[1],json[0], json[2]);
                            adapter.setData(list);
                            try {
                                // When a displayed price changed, the adapter's change highlight
                                // is cleared about 2 s later by startResetBackground.
                                if (adapter.WillPriceChange()) {
                                    startResetBackground();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            json_brent = json[0]; json_wti = json[1]; json_gas = json[2];
                            first = false;
                            lastUpdate = new Date().getTime();
                            haveUpdatedData = true;
                            ((MainActivity)getActivity()).consent();
                        }
                    } else {
                        first = true;
                    }

                   // Until a diffs array has been parsed, first stays true even after a good
                   // response.
                   if(!noneLiveIsSet){
                       first = true;
                   }
                 } catch (Exception e) {
                     e.printStackTrace();
                     first = true;
                 }
             }
         }
     }


    /**
     * Cancels any pending reset so rapid updates never stack timers; TimerMethodResetBackground
     * cancels the timer after its first run, so the 2000 ms period acts as a single delay.
     */
    private void startResetBackground(){
        try {
            if (timResetBackground != null) timResetBackground.cancel();
        } catch (Exception e){ e.printStackTrace(); }
        timResetBackground = new Timer();
        timResetBackground.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethodResetBackground();
            }
        },2000, 2000);
    }


    /**
     * Rows come out in a fixed order: wti, brent, gas, wcs, rebco, dubai, oman, opec, each only
     * when its flag is true; with only enGas false the list has 7 rows. wcs is built on wti
     * prices, rebco, dubai and oman on brent prices, each plus its stored diff, and opec from its
     * own flat pair.
     */
    private ArrayList<EnergyData> getLocalData(apiDataFormat json_wti, apiDataFormat json_brent, apiDataFormat json_gas){
        ArrayList<EnergyData> list = new ArrayList<EnergyData>();

        if(enWti) {
            list.add(Shared.getEnergyData(getActivity(),
                    "wti",
                    R.string.NavBarWTI,
                    wti_chain,
                    dark_mode ? R.drawable.wti_rig_white : R.drawable.wti_rig,
                    json_wti,
                    this.json_wti
            ));
        }

        if(enBrent) {
            list.add(Shared.getEnergyData(getActivity(),
                    "brent",
                    R.string.NavBarBrent,
                    brent_chain,
                    dark_mode ?R.drawable.brent_rig_white : R.drawable.brent_rig,
                    json_brent,
                    this.json_brent
            ));
        }

        if(enGas) {
            list.add(Shared.getEnergyData(getActivity(),
                    "gas",
                    R.string.NavBarGas,
                    gas_chain,
                    dark_mode ?R.drawable.gas : R.drawable.gas_dark,
                    json_gas,
                    this.json_gas
            ));
        }

        if(enWCS) {
            list.add(getEnergyDataDiff(
                    "wcs",
                    R.string.NavBarWCS,
                    getActivity().getResources().getString(R.string.WCS),
                    dark_mode ? R.drawable.wcs_rig_white : R.drawable.wcs_rig,
                    json_wti, this.json_wti,
                    this.PriceDiffWCS, this.PrevDiffWCS
            ));
        }

        if(enREBCO) {
            list.add(getEnergyDataDiff(
                    "rebco",
                    R.string.NavBarRebco,
                    getActivity().getResources().getString(R.string.rebco),
                    dark_mode ? R.drawable.rebco_rig_white : R.drawable.rebco_rig,
                    json_brent, this.json_brent,
                    this.PriceDiffREBCO, this.PrevDiffREBCO
            ));
        }

        if(enDubai) {
            list.add(getEnergyDataDiff(
                    "dubai",
                    R.string.NavBarDubai,
                    getActivity().getResources().getString(R.string.platts),
                    dark_mode ? R.drawable.dubai_white : R.drawable.dubai,
                    json_brent, this.json_brent,
                    this.PriceDiffDubai, this.PrevDiffDubai
            ));
        }

        if(enOman) {
            list.add(getEnergyDataDiff(
                    "oman",
                    R.string.NavBarOman,
                    getActivity().getResources().getString(R.string.DBO),
                    dark_mode ? R.drawable.oman_white :R.drawable.oman,
                    json_brent, this.json_brent,
                    this.PriceDiffOman, this.PrevDiffOman
            ));
        }

        if(enOPEC) {
            list.add(getEnergyDataFlatt(
                    "opec",
                    R.string.NavBarOpec,
                    getActivity().getResources().getString(R.string.ORB),
                    dark_mode ? R.drawable.opec_white :R.drawable.opec_black,
                    this.PriceOPEC, this.PrevPriceOPEC
            ));
        }

        return list;
    }

    /**
     * A null current record gives a row with name, label and icon only. Otherwise prices come from
     * json and the previous price from json2, or null when json2 is null, and the diff pair is set
     * in both cases.
     */
    private EnergyData getEnergyDataDiff(String name, int rId, String crudeName, int drawableId, apiDataFormat json, apiDataFormat json2, Double v, Double diffprev){
        EnergyData eData;
        if ( json != null ){
            if ( json2 != null ) {
                eData = new EnergyData(name
                        , getActivity().getResources().getString(rId)
                        , crudeName, drawableId
                        , json.getLastTradePriceOnly()
                        , json.getChange()
                        , json.getDaysRange()
                        , json.getOpen()
                        , json2.getLastTradePriceOnly() );
                eData.setDiff(v, diffprev);
            } else {
                eData = new EnergyData(name
                        , getActivity().getResources().getString(rId)
                        , crudeName, drawableId
                        , json.getLastTradePriceOnly()
                        , json.getChange()
                        , json.getDaysRange()
                        , json.getOpen()
                        , null );
                eData.setDiff(v, diffprev);
            }
            return  eData;
        } else {
            return new EnergyData(name
                                , getActivity().getResources().getString(rId)
                                , crudeName, drawableId);
        }

    }

    /**
     * The flat price is set only when both values exist; otherwise the row carries name, label and
     * icon only.
     */
    private EnergyData getEnergyDataFlatt(String name, int rId, String crudeName, int drawableId, Double v, Double diffprev){
        EnergyData eData;
        if(v != null && diffprev != null) {
            eData = new EnergyData(name
                    , getActivity().getResources().getString(rId)
                    , crudeName, drawableId);
            eData.setFlatt(v, diffprev);
        } else {
            eData = new EnergyData(name
                    , getActivity().getResources().getString(rId)
                    , crudeName, drawableId);
        }
        return eData;
    }

    /**
     * Toggles the chart under the clicked row. extrahas is counted before all visible rows are
     * cleared, so clicking the row that is open closes it and clicking another row moves the chart
     * there.
     */
    private void viewExtra(View v, final int position ){
        RelativeLayout extra = (RelativeLayout) v.findViewById(R.id.relEnergyExtra);
        int extrahas = extra.getChildCount();

        try {
            // getChildAt only covers rows on screen, so positions past them return null and are
            // skipped.
            for (int i = 0; i < lvEnergy.getCount(); i++) {
                View view = lvEnergy.getChildAt(i);
                if (view != null) {
                    RelativeLayout extra1 = (RelativeLayout) view.findViewById(R.id.relEnergyExtra);
                    extra1.removeAllViews();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            EnergyData eData = (EnergyData)adapter.getItem( position );

            // Marks the row in the adapter so it keeps its expanded state when rows are redrawn.
            if (extrahas == 0) {
                adapter.setShowExtra(position);

                // add view space for row clicked
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View v1 = inflater.inflate(R.layout.row_energy_extra,null);

                extra.addView(v1);

                final FragmentTransaction transaction = this.getFragmentManager().beginTransaction();

                // Removing the old chart first leaves at most one ChartFragment attached.
                if ( extraFragment != null ) {
                    transaction.remove(extraFragment);
                }

                // Rows other than wti, brent and gas have no year range and pass "null+btn"
                // instead.
                String year = "null+btn";
                if (eData.getName().equals("wti") ) {
                    year = YearRangeWTI;
                } else if (eData.getName().equals("brent") ) {
                    year = YearRangeBrent;
                } else if (eData.getName().equals("gas") ) {
                    year = YearRangeGas;
                }

                // The colour argument is "0" for dark and "1" for light; 24 and "$" are passed as
                // they stand.
                extraFragment = ChartFragment.newInstance(eData.getName(), "day", dark_mode ? "0" : "1", year, 24, null, "$");
                // The inflated row_energy_extra view's id is used as the container, so the chart
                // lands inside the clicked row.
                transaction.replace(v1.getId(), extraFragment);
                transaction.addToBackStack(null);
                transaction.commit();

                lastExtra = position;

                int lastPosition = lvEnergy.getCount() - 1;

                // Rows near the bottom are scrolled into view after 100 ms so the newly added
                // chart is visible; with 8 rows lastPosition is 7, so positions 5, 6 and 7 scroll.
                if ( position == lastPosition || position == (lastPosition - 1) || position == (lastPosition-2)) {
                    lvEnergy.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lvEnergy.smoothScrollToPosition(position);
                        }
                    }, 100);
                }

            } else {
                // A second click on an open row only clears the adapter mark; the chart view was
                // already removed by the loop above.
                adapter.resetShowExtra();
                lastExtra = -1;
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Each entry's "n" picks the target: rebco, dubai, wcs, oman and opec store "p" as the current
     * and "c" as the previous value, while wti, brent and gas store "ylh". Unknown names are
     * ignored, and noneLiveIsSet is set only when the whole array parses.
     */
    private void setDiffsQuotes(String chain) {
        try  {
            JSONObject obj = new JSONObject(chain);
            JSONArray jArr = obj.getJSONArray("diffs");

            for ( int i=0; i < jArr.length(); i++)
            {
                JSONObject jObj = (JSONObject) jArr.get(i);

                if ( jObj.getString("n").equals("rebco")  ) {
                    PriceDiffREBCO = util.tryParseDouble(jObj.getString("p"));
                    PrevDiffREBCO = util.tryParseDouble(jObj.getString("c"));
                } else if ( jObj.getString("n").equals("dubai")  ) {
                    PriceDiffDubai = util.tryParseDouble(jObj.getString("p"));
                    PrevDiffDubai = util.tryParseDouble(jObj.getString("c"));
                } else if ( jObj.getString("n").equals("wcs") ) {
                    PriceDiffWCS = util.tryParseDouble(jObj.getString("p"));
                    PrevDiffWCS = util.tryParseDouble(jObj.getString("c"));
                } else if ( jObj.getString("n").equals("oman") ) {
                    PriceDiffOman = util.tryParseDouble(jObj.getString("p"));
                    PrevDiffOman = util.tryParseDouble(jObj.getString("c"));
                } else if ( jObj.getString("n").equals("opec") ) {
                    PriceOPEC = util.tryParseDouble(jObj.getString("p"));
                    PrevPriceOPEC = util.tryParseDouble(jObj.getString("c"));
                } else if ( jObj.getString("n").equals("wti") ) {
                    YearRangeWTI = jObj.getString("ylh");
                } else if ( jObj.getString("n").equals("brent") ) {
                    YearRangeBrent = jObj.getString("ylh");
                } else if ( jObj.getString("n").equals("gas") ) {
                    YearRangeGas = jObj.getString("ylh");
                }
            }

            noneLiveIsSet = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts either a bare array from the cache or an object holding "news" from a live response.
     * An empty array keeps the old news, and a new array is drawn at once only when no headline is
     * shown yet.
     */
    private void extractNews(String chain){
        try {
            JSONArray jsonA;
            if (chain.startsWith("[")) {
                jsonA = new JSONArray(chain);
            } else {
                JSONObject obj = new JSONObject(chain);
                jsonA = obj.getJSONArray("news");
            }

            if (jsonA.length()>0){
                news = jsonA;
                if (!newsIsSet){
                    setNews(0,false, false);
                }

            }
            newsTick = 0;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads eight fields of item rowNum; if any is missing or the index is out of range the
     * exception is caught before anything changes, so the previous headline and newsIsSet stay as
     * they were.
     */
    private void setNews(int rowNum, boolean fromRight, boolean fromLeft) {
        if (ShowLiveNews == 1) return;
        try {
            String head = news.getJSONObject(rowNum).getString("head");
            String net = news.getJSONObject(rowNum).getString("net");
            String url = news.getJSONObject(rowNum).getString("url");
            String bgColor = news.getJSONObject(rowNum).getString("bgColor");
            String imgText = news.getJSONObject(rowNum).getString("imgText");
            String imgColor = news.getJSONObject(rowNum).getString("textColor");
            String pub = news.getJSONObject(rowNum).getString("pub");
            String id = news.getJSONObject(rowNum).getString("id");

            Date pubDate = util.formatUTCDateStrToLocalDate(getActivity(), pub, "dd.MM.yyyy HH:mm:ss" );

            Date d = new Date();
            // Age in whole seconds, compared with Config.newsIsNew; an item published 120000 ms
            // ago gives 120.
            long seconds = (d.getTime() - pubDate.getTime()) / 1000;

            boolean isNew;

            if ( seconds > Config.newsIsNew ) {
                txtLiveNewsNew.setVisibility(View.INVISIBLE);
                isNew = false;
            } else {
                txtLiveNewsNew.setVisibility(View.VISIBLE);
                isNew = true;
            }

            // fromRight is used for next and fromLeft for previous; the first display from
            // extractNews passes neither and appears without animation.
            if (fromRight){
                animateInRight(isNew);
            } else if (fromLeft) {
                animateOutLeft(isNew);
            }

            String timestr = util.getTimeString(pubDate) + " " + getActivity().getResources().getString(R.string.ago);

            txtLiveNewsHead.setText(head);
            txtLiveNewsPubAndNet.setText(timestr + " - " + net);
            newsURL = url;
            newsId = id;
            ivLiveNews.setVisibility(View.VISIBLE);
            // Shared.setNewsImg draws the source badge into the TextView from the colour and text
            // fields.
            Shared.setNewsImg(getActivity(), net, bgColor, imgText, imgColor, ivLiveNews);
            if (fromRight) {

                Animation a = util.animateInFromRight(150);
                ivLiveNews.startAnimation(a);
            } else if (fromLeft){

                Animation a = util.animateInFromLeft(150);
                ivLiveNews.startAnimation(a);
            }
            newsIsSet = true;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets the auto-advance countdown, then moves forward with wrap-around: with 5 items at
     * index 4 it goes back to 0.
     */
    private void SetNextNews(){
        try {
            nextNews = Config.newsUpdate;
            if(news != null){
                if ( (news.length()-1) > currentNews ){
                    currentNews++;
                    setNews(currentNews,true, false);
                } else {
                    currentNews = 0;
                    setNews(0,true, false);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Moves back with wrap-around: at index 0 with 5 items it jumps to 4. news is only ever
     * assigned a non-empty array, so the last index is never negative.
     */
    private void SetPrevNews(){
        try {
            nextNews = Config.newsUpdate;
            if(news != null){
                if ( (currentNews > 0) ){
                    currentNews--;
                    setNews(currentNews,false, true);
                } else {
                    currentNews = news.length()-1;
                    setNews(currentNews,false, true);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The text views use the same in-from-left animation the image gets in setNews; the "new"
     * label moves only when it is visible.
     */
    private void animateOutLeft(boolean isNew) {

        Animation a;

        a = util.animateInFromLeft(150);
        txtLiveNewsPubAndNet.startAnimation(a);
        txtLiveNewsHead.startAnimation(a);
        if (isNew) txtLiveNewsNew.startAnimation(a);
    }

    private void animateInRight(boolean isNew) {
        Animation a = util.animateInFromRight(150);
        txtLiveNewsPubAndNet.startAnimation(a);
        txtLiveNewsHead.startAnimation(a);
        if (isNew) txtLiveNewsNew.startAnimation(a);

    }

    /**
     * Opens the current item's link in whatever app handles ACTION_VIEW; when no headline has been
     * shown newsURL is null and a tap does nothing.
     */
    private void ivLiveNews_Click(){
        try{
            if ( newsURL != null ) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData( Uri.parse(newsURL));
                startActivity(i);
            }
        } catch (Exception e){
        }
    }

    /**
     * Runs on the UI thread, where AsyncTask must be started; a task can only execute once, so a
     * fresh instance is made each time.
     */
    private Runnable timUpdate_Tick = new Runnable(){
        @Override
        public void run()
        {
            // start a new data request unless the chart is being touched or a request is still running
            boolean isTouching = false;
            if ( extraFragment != null) {
                try {
                    isTouching = ((ChartFragment)extraFragment).isTouching();
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            try {
                if ( !isTouching && (getFinanceDataYQLAsync == null || getFinanceDataYQLAsync.getStatus() == AsyncTask.Status.FINISHED)) {

                    getFinanceDataYQLAsync = new GetFinanceDataYQLAsync();
                    getFinanceDataYQLAsync.execute();

                }
            } catch (Exception e){ e.printStackTrace(); }


        }
    };

    /**
     * Called on the Timer thread; after the fragment detaches getActivity is null and the
     * exception is caught.
     */
    private void TimerMethod()
    {
        try {
            this.getActivity().runOnUiThread(timUpdate_Tick);
        } catch (Exception e){ e.printStackTrace(); }

    }

    /**
     * Runs once per second on the UI thread: refreshes the age label and drives the news and chain
     * countdowns.
     */
    private Runnable timLastUpdate_Tick = new Runnable(){
        @Override
        public void run() {
            try {
                if (lastUpdate > 0) {
                    txtLiveLastUpdate.setText(util.getTimeString(new Date(lastUpdate)));
                }
                // If Config.newsUpdate were 10, the first automatic advance comes on the 11th tick
                // and later ones every 10 ticks, because SetNextNews resets the count before the
                // decrement below.
                if (nextNews < 1) {
                    SetNextNews();
                }
                nextNews--;

                // Same pattern as the news countdown: on reaching below 1 it resets and sets first
                // so the next request asks for chains and news.
                if (nextGetChains < 1) {
                    nextGetChains = Config.getChainsUpdate;
                    first = true;
                }
                nextGetChains--;
                newsTick++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void TimerLastUpdateMethod() {
        try {
            this.getActivity().runOnUiThread(timLastUpdate_Tick);
        } catch (Exception e){ e.printStackTrace(); }

    }

    /**
     * One-shot timer for clearing price change highlights, created by startResetBackground.
     */
    private Timer timResetBackground;
    private Runnable timResetBackground_Tick = new Runnable(){
        @Override
        public void run()
        {
            try {
                if ( adapter != null ) adapter.resetPriceChange();
            } catch (Exception e){ e.printStackTrace(); }

        }
    };

    /**
     * Posts the reset to the UI thread and then cancels the timer, so only the first scheduled run
     * happens.
     */
    private void TimerMethodResetBackground()
    {
        try {
            this.getActivity().runOnUiThread(timResetBackground_Tick);
        } catch (Exception e){ e.printStackTrace(); }

        try {
            timResetBackground.cancel();
        } catch (Exception e) {
            System.out.println("Ex onStop() timLastUpdate.cancel();");
        }

    }

    /**
     * Position of the expanded row, or -1 when none; written in viewExtra.
     */
    private int lastExtra = -1;
}
