/*
 * Shows a paged list of Twitter timeline entries fetched from the app's server, either for
 * everyone or only for the user's favourite members (oshimen), depending on the "class" argument.
 * In the favourites mode, onCreateView first turns the favourite names stored in a local SQLite
 * table into Twitter IDs. If that set is empty, it stops with a message and sends no request.
 * Otherwise initTimeLine starts timelineRun, which builds the adapter and sends the first POST
 * through createTimeLine. The scroll listener then calls getTimeline for each further page.
 * makeParam builds the POST body for both requests from the shared fields tblName, addCnt and
 * oshimenSet.
 */
package raldalor.skedaizukan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import raldalor.resourse.Const;
import raldalor.util.MemberDataDao;
import raldalor.util.ParseUtility;
import raldalor.util.TwitterOshimenDBHelper;
import raldalor.util.TwitterOshimenDaoDto;
import raldalor.util.TwitterOshimenGetDao;
import raldalor.util.Utility;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class RssTwitterList extends Fragment{

    /**
     * Backing list for the adapter and the click handler; createTimeLine fills it with the first
     * page and tapped positions index into it.
     */
    private List<RssData> rssArray;
    private List<TwitterOshimenDaoDto> oshimenList;
    /**
     * Twitter IDs of favourite members; a set, so two favourites that map to the same ID are sent
     * once.
     */
    private Set<String> oshimenSet;
    private ListView listView;
    private View view;
    private Context context;
    private String rootClassName;
    private MemberDataDao mddao;
    private rssTwitterAdapter rAdapter;
    private String tblName = "twitter";
    /**
     * Number of extra pages requested so far for the current list; the first request always
     * sends 0, each scroll-triggered load increments this before sending, and initTimeLine sets
     * it back to 0.
     */
    private Integer addCnt = 0;
    /**
     * Guards against starting a second page load while one is pending; it is cleared when
     * getTimeline's request ends, in its success or error listener, unless the page came back
     * empty: then the last page is in, and it stays set so that no further page is asked for
     * until initTimeLine starts the list afresh.
     */
    boolean isLoading = false;
    private static final String OSHIMEN_CLASS_NAME = "rssTwitterOshimenList";
    private View mFooter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created empty here so the isEmpty check below works even when the favourites branch is
        // skipped.
        oshimenSet = new HashSet<String>();
        view = inflater.inflate(R.layout.rss_main_list, container, false);
        context = container.getContext();
        // 呼び出し元の画面を取得
        rootClassName = getArguments().getString("class");

        TextView noFavorite = (TextView) view.findViewById(R.id.noFavorite);
        noFavorite.setVisibility(View.GONE);

        // In favourites mode the ID set must be built before any request, because makeParam reads
        // it; with no favourites the method returns early and no request is sent.
        if(rootClassName.equals(OSHIMEN_CLASS_NAME)) {
            initialOshimenTwitterList(view);
            if(oshimenSet.isEmpty()){
                return view;
            }
        }

        rssArray = new ArrayList<>();
        initTimeLine();
        return view;
    }

    Runnable timelineRun = new Runnable() {
        @Override
        public void run() {
            // Runs on a separate thread started by initTimeLine; it wires the list, the adapter
            // and the first request.
            listView = (ListView) view.findViewById(R.id.listView1);
            // アダプターの作成
            rAdapter = new rssTwitterAdapter(context, R.layout.rss_news_list, rssArray);
            // Called once per page load, here for the first page and again in the scroll listener
            // after each further request.
            rAdapter.makeNativeAdRow(getActivity(), tblName);

            // Volleyで一覧を取得
            String url = Const.GET_RSS_URL.RSS_GET_ADD_DATA.getUrl();
            createTimeLine(url);
            // 項目タップでリンク先を表示
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the tapped entry's link in whatever app handles ACTION_VIEW, using the
                    // position as an index into rssArray.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rssArray.get(position).link));
                    context.startActivity(intent);
                }
            });
        }
    };

    private void createTimeLine(final String url) {
        final RequestQueue requestQueue = Volley.newRequestQueue(context);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                try {
                    // parse
                    List<RssData> memberSnses = ParseUtility.parseServerDbDataJson(response, tblName);
                    // On a JSON parse error nothing is added, so the list stays empty and the
                    // no-entries message is shown below.
                    rssArray.addAll(memberSnses);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(rssArray.isEmpty()){
                    listInvisibleMsgVisible();
                } else {
                    // The adapter, footer and scroll listener are attached only after the first
                    // page arrives with data, so an empty result never enables paging.
                    listView.setAdapter(rAdapter);
                    listView.addFooterView(getFooter(), null, false);
                    // 末尾に近づいたら追加読み込み
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView listView, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {
                            if(isLoading){
                                return;
                            }

                            // Fires once five rows or fewer remain below the visible window; for
                            // example, with 30 items and 10 visible, it triggers when the first
                            // visible row reaches 15.
                            if((totalItemCount-5-visibleItemCount) <= firstVisibleItem) {
                                isLoading = true;

                                // Incremented before the request is queued, so getParams in
                                // getTimeline sends the new page number, e.g. 1 for the first
                                // extra page.
                                addCnt++;
                                getTimeline(url);

                                rAdapter.makeNativeAdRow(getActivity(), tblName);
                            }
                        }
                    });
                    rAdapter.notifyDataSetChanged();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(context, context.getString(R.string.search_err_msg), Toast.LENGTH_SHORT).show();
            }
        };

        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // First-page request: the page count is fixed at 0 here, regardless of addCnt.
                return makeParam(0);
            }
        };

        // Five-second socket timeout with Volley's default retry count and backoff; the same
        // policy is used for later pages.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 送信パラメータを作成する
     *
     * @param addCnt 追加読み込み回数
     * @return Map
     */
    private Map<String, String> makeParam(Integer addCnt){
        Map<String, String> params = new HashMap<String, String>();
        params.put("addCnt", addCnt.toString());
        params.put("tblName", tblName);

        // 推しメン一覧の場合は推しメンのIDを追加
        if(rootClassName.equals(OSHIMEN_CLASS_NAME)) {
            params.put("oshimen", Utility.join(oshimenSet));
        }
        return params;
    }

    /**
     * 推しメンのTwitter IDを取得する
     * @param view
     * @return null
     */
    private View initialOshimenTwitterList(View view) {
        SharedPreferences sp = context.getSharedPreferences("twitterOshimenList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("twitterOshimenList", true);
        editor.commit();

        TwitterOshimenDBHelper helper = new TwitterOshimenDBHelper(context, null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        TwitterOshimenGetDao tdao = new TwitterOshimenGetDao(db);

        oshimenList = tdao.findAll();
        db.close();
        oshimenSet = new HashSet<String>();
        for(TwitterOshimenDaoDto dto : oshimenList) {
            if(Utility.isNull(mddao)) {
                mddao = Utility.initMDDB(context);
            }
            String memberId = mddao.getSnsIdByEName(dto.getName(), Const.SNS_KIND_TWITTER);
            // Each looked-up ID is added as returned, without checking it.
            oshimenSet.add(memberId);
        }

        if(oshimenSet.isEmpty()){
            ListView listV = (ListView) view.findViewById(R.id.listView1);
            listV.setVisibility(View.GONE);
            TextView noFavorite = (TextView) view.findViewById(R.id.noFavorite);
            noFavorite.setVisibility(View.VISIBLE);
            noFavorite.setText(R.string.no_oshimen);

            Utility.alartHyoji(context);
        } else {
            TextView noFavorite = (TextView) view.findViewById(R.id.noFavorite);
            noFavorite.setVisibility(View.GONE);
        }
        return null;
    }

    /**
     * リストを隠してメッセージを表示
     */
    private void listInvisibleMsgVisible() {
        ListView listV = (ListView) view.findViewById(R.id.listView1);
        listV.setVisibility(View.GONE);
        TextView noFavorite = (TextView) view.findViewById(R.id.noFavorite);
        noFavorite.setVisibility(View.VISIBLE);
        noFavorite.setText(R.string.no_oshimen);
    }

    /**
     * リストを表示してメッセージを隠す
     */
    private void listVisibleMsgInvisible() {
        ListView listV = (ListView) view.findViewById(R.id.listView1);
        listV.setVisibility(View.VISIBLE);
        TextView noFavorite = (TextView) view.findViewById(R.id.noFavorite);
        noFavorite.setVisibility(View.GONE);
    }

    private void initTimeLine() {
        // Replaces the list, starts its paging afresh and removes any footer from an earlier load
        // before a fresh first-page request is started.
        rssArray = new ArrayList<>();
        addCnt = 0;
        isLoading = false;
        if(!Utility.isNull(listView)) {
            listView.removeFooterView(mFooter);
        }
        new Thread(timelineRun).start();
    }

    /**
     * footerを取得する
     * @return footer
     */
    private View getFooter() {
        if(mFooter == null) {
            mFooter = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
        }
        return mFooter;
    }

    private void getTimeline(final String url) {
        // Fetches one more page with the current addCnt and appends the parsed entries to the
        // adapter. isLoading is reset only when the request ends, so the next scroll trigger is
        // allowed only after this page loads with entries or fails.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<RssData> rsslist = new ArrayList<>();
                try {
                    rsslist = ParseUtility.parseServerDbDataJson(response, tblName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for(RssData data : rsslist) {
                    rAdapter.add(data);
                }
                // Redraws the visible rows after the appended entries so new items and the footer
                // position update.
                listView.invalidateViews();
                isLoading = rsslist.isEmpty();
                requestQueue.stop();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, context.getString(R.string.search_err_msg), Toast.LENGTH_SHORT).show();
                // the same page is asked for again on the next scroll
                addCnt--;
                isLoading = false;
                requestQueue.stop();
            }
        };

        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return makeParam(addCnt);
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
