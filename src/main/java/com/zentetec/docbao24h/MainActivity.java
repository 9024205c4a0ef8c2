/*
 * Shows a news list that pages in articles from a web API, one feed at a time, chosen from the
 * action bar drop-down. Picking a category, swiping down, tapping refresh or scrolling near the
 * end calls getNewsByPage or getNewsByCategory, and startPageRequest starts that request. Gson
 * parses each reply into ChimChimArticle objects, and appendArticles adds them to two parallel
 * lists: arrNew, which the adapter shows, and arrayListArticle, whose ids open the detail screen.
 * The field category remembers which feed later pages and refreshes come from.
 */
package com.zentetec.docbao24h;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentetec.docbao24h.helper.GetStringFromUrl;
import com.zentetec.docbao24h.model.ChimChimArticle;

import java.util.ArrayList;

public class MainActivity extends ActionBarActivity {

    boolean flagLoadingData = false;
    /**
     * Backing list of the adapter; onCreate replaces it before building the adapter, so the
     * adapter and this field share one list.
     */
    ArrayList<News> arrNew = new ArrayList<News>();
    TextView tv;
    Gson gson;
    MyArrayAdapter adapter = null;
    ListView lvNews = null;
    /**
     * Parsed articles, index-matched to arrNew; item clicks read ids from here by list position.
     */
    ArrayList<ChimChimArticle> arrayListArticle = new ArrayList<ChimChimArticle>();

    //mặc định category 0 ở trang chủ là hiện các bài viết trang chủ ~ tin nóng
    int category = 0;
    SwipeRefreshLayout mSwipeRefreshLayout;
    // the page request under way; a new one cancels it
    GetStringFromUrl task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        lvNews = (ListView) findViewById(R.id.lview1);
        arrNew = new ArrayList<>();

        adapter = new MyArrayAdapter(MainActivity.this,R.layout.my_item_layout, arrNew);
        lvNews.setAdapter(adapter);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3B5998")));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        SpinnerAdapter mSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.action_list, android.R.layout.simple_dropdown_item_1line);
        ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {

            // Get the same strings provided for the drop-down's ArrayAdapter
            String[] strings = getResources().getStringArray(R.array.action_list);

            @Override
            public boolean onNavigationItemSelected(int position, long itemId) {
                // strings comes from the same array that fills the drop-down, so position picks
                // the label the user saw, and getListCategory matches on that label.
                String catName = strings[position];

                //dọn sạch data
                arrayListArticle.clear();
                adapter.clear();
                adapter.notifyDataSetChanged();

                getListCategory(catName);

                return false;
            }
        };
        actionBar.setListNavigationCallbacks(mSpinnerAdapter, mOnNavigationListener);

        //admod here
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);

        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), SecondActivity.class);
                // This needs an entry in arrayListArticle for every list position. Both lists are
                // filled together, in the same order, in appendArticles.
                intent.putExtra("message", "http://news-api.example/api/get_noi_dung_tin?arcid=" + arrayListArticle.get(position).id);
                startActivity(intent);
            }
        });

        final Button backtotop = (Button) findViewById(R.id.btnBackToTop);
        backtotop.setVisibility(View.INVISIBLE);
        // EndlessScrollListener decides when to load more and which page number to ask for;
        // category then picks the feed, 0 for the popular feed and 1 to 12 for a category feed.
        lvNews.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.d("page num:", "" + page);

                if(category > 0) {
                    getNewsByCategory(category, page);
                } else {
                    getNewsByPage(page);
                }

                // The back-to-top button appears once a further page has been requested and hides
                // again after it is tapped.
                backtotop.setVisibility(View.VISIBLE);
            }
        });

        //sự kiện click lên top
        backtotop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvNews.smoothScrollToPosition(0);
                backtotop.setVisibility(View.INVISIBLE);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The reload starts 2500 ms after the swipe, and the spinner stops right after the
                // new request is started, not when its data arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();

                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 2500);
            }
        });
    }

    /**
     * Maps a drop-down label to a category id, 0 for the popular feed and 1 to 12 for the rest,
     * requests page 1 and stores the id for later pages and refreshes. For example "Kinh Tế" calls
     * getNewsByCategory(4, 1) and sets category to 4. A label with no case leaves the list empty
     * and category unchanged.
     */
    private void getListCategory(String catName) {
        int pagination = 1;
        // Both lists are emptied together so positions stay aligned before page 1 arrives;
        // adapter.clear() also empties arrNew, the list the adapter wraps.
        arrayListArticle.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();
        switch (catName) {
            case "Tin Nóng":
                getNewsByPage(1);
                category = 0;
                break;
            case "Thế Giới":
                getNewsByCategory(1, pagination);
                category = 1;
                break;

            case "Xã Hội":
                getNewsByCategory(2, pagination);
                category = 2;
                break;
            case "Văn Hóa":
                getNewsByCategory(3, pagination);
                category = 3;
                break;
            case "Kinh Tế":
                getNewsByCategory(4, pagination);
                category = 4;
                break;
            case "Khoa Học Công Nghệ":
                getNewsByCategory(5, pagination);
                category = 5;
                break;
            case "Thể Thao":
                getNewsByCategory(6, pagination);
                category = 6;
                break;
            case "Giải Trí":
                getNewsByCategory(7, pagination);
                category = 7;
                break;
            case "Pháp Luật":
                getNewsByCategory(8, pagination);
                category = 8;
                break;
            case "Giáo Dục":
                getNewsByCategory(9, pagination);
                category = 9;
                break;
            case "Sức Khỏe":
                getNewsByCategory(10, pagination);
                category = 10;
                break;
            case "Nhà Đất":
                getNewsByCategory(11, pagination);
                category = 11;
                break;
            case "Ôtô Xê Máy":
                getNewsByCategory(12, pagination);
                category = 12;
                break;
        }
    }

    /**
     * Requests one page of the popular feed, the home category 0. A reply that is not a JSON array
     * of articles throws JsonSyntaxException, which is handled like a failed download: only a
     * toast shows and the list stays as it was.
     */
    private void getNewsByPage(int pagination) {
        gson = new Gson();
        GetStringFromUrl request = new GetStringFromUrl("http://news-api.example/api/get_popular_arc?page=" + pagination);
        request.setDataDownloadListener(new GetStringFromUrl.DataDownloadListener() {
            @Override
            public void dataDownloadedSuccessfully(Object data) {
                Log.d("download from url page 3",data.toString());
                try {
                    ChimChimArticle[] resultArcs = gson.fromJson(data.toString(), ChimChimArticle[].class);

                    //them listview
                    appendArticles(resultArcs);
                } catch (JsonSyntaxException e) {
                    dataDownloadFailed();
                }
            }

            @Override
            public void dataDownloadFailed() {
                Log.d("getNewsByPage", "Failed, dis nhau");
                Toast.makeText(MainActivity.this, "Không load được dữ liệu !!!", Toast.LENGTH_SHORT).show();

            }
        });
        startPageRequest(request);
    }

    /**
     * Works like getNewsByPage but calls the category feed, with catid from 1 to 12 and a page
     * counted from 1, e.g. catid=4&page=2 for the second page of Kinh Tế.
     */
    private void getNewsByCategory(int catid, int pagination) {
        gson = new Gson();
        GetStringFromUrl request = new GetStringFromUrl("http://news-api.example/api/get_arc_by_catid?catid=" + catid + "&page=" + pagination);
        request.setDataDownloadListener(new GetStringFromUrl.DataDownloadListener() {
            @Override
            public void dataDownloadedSuccessfully(Object data) {
                try {
                    ChimChimArticle[] resultArcs = gson.fromJson(data.toString(), ChimChimArticle[].class);

                    //them listview
                    appendArticles(resultArcs);
                } catch (JsonSyntaxException e) {
                    dataDownloadFailed();
                }
            }

            @Override
            public void dataDownloadFailed() {
                Log.d("getNewsByCategory", "Failed, dis nhau");
                Toast.makeText(MainActivity.this, "Không load được dữ liệu !!!", Toast.LENGTH_SHORT).show();
            }
        });
        startPageRequest(request);
    }

    /**
     * Keeps one request as the current one: an earlier request is sent cancel(false) before the
     * new one is stored in task and started.
     */
    private void startPageRequest(GetStringFromUrl request) {
        if (task != null) {
            task.cancel(false);
        }
        task = request;
        request.execute();
    }

    /**
     * Builds one News per article for the list and adds the article itself to arrayListArticle, so
     * position i in the list matches article i.
     */
    private void appendArticles(ChimChimArticle[] arrArticle) {
        for (int i = 0; i < arrArticle.length; i++) {
            News news = new News();
            news.image = arrArticle[i].thumb;
            news.title = arrArticle[i].title;
            // The row's summary line shows the article's source.
            news.summary = arrArticle[i].source;

            // News does not override equals, so contains compares identity and a freshly built
            // News is never found; each article is therefore added, which keeps both lists the
            // same length.
            if (arrNew.contains(news) == false) {
                arrNew.add(news);
            }

            arrayListArticle.add(arrArticle[i]);
        }
        // A single notify after the loop redraws the list with the whole page.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads page 1 of the current feed after emptying both lists; the refresh menu item calls it
     * at once and the swipe calls it after a delay.
     */
    private void refresh() {
        Log.d("cat num", ""+category);
        //xóa toàn bộ bài viết, load lại các bài viết từ đầu, page 1
        arrayListArticle.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();

        //nếu là trang chủ, load lại bài viết từ trang chủ
        if(category == 0){
            getNewsByPage(1);
        } else {
            getNewsByCategory(category,1);
        }
    }

    /**
     * Starts a new instance of this activity and finishes the current one, so the new one begins
     * with category 0 and empty lists.
     */
    private void getHome() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch(item.getItemId()){
            case R.id.action_home:
                getHome();
                return true;
            case R.id.action_refresh:
                refresh();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
