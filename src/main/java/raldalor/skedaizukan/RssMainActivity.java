/*
 * Hosts the RSS screens as action-bar tabs, choosing the tab set from the "title" extra of the
 * launching Intent. Each of four title resources adds two tabs, each with a MainTabListener that
 * knows a fragment class and a tag; a title matching none adds no tab. The tag becomes the
 * fragment's "class" argument, which is how one fragment class, such as RssGoogleList, tells its
 * favourite tab from its timeline tab. The options menu is built and handled by CreateMenu.
 */
package raldalor.skedaizukan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import raldalor.util.CreateMenu;

/**
 * お知らせ メイン処理画面
 */
public class RssMainActivity extends AppCompatActivity {
    private String intentData;
    private CreateMenu createMenu=new CreateMenu(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        intentData = intent.getStringExtra("title");

        setContentView(R.layout.rss_main_list);

        //ActionBar を取得し、
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(intentData);
        //ナビゲーションモードをタブモードに設定
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        if (intentData.equals(getString(R.string.news_list))) {
            actionBar.addTab(actionBar.newTab()
                    .setText(getString(R.string.tab_news))
                    .setTabListener(new MainTabListener<RssNewsList>(
                            this, "rssNewsList", RssNewsList.class)));
            actionBar.addTab(actionBar.newTab()
                    .setText(getString(R.string.tab_favorite))
                    .setTabListener(new MainTabListener<RssFavoriteNewsList>(
                            this, "rssFavoriteNewsList", RssFavoriteNewsList.class)));
        } else if (intentData.equals(getString(R.string.blog_list))) {
            // Both blog tabs use RssBlogList and differ only by their tag.
            actionBar.addTab(actionBar.newTab()
                    .setText(getString(R.string.tab_oshimen))
                    .setTabListener(new MainTabListener<RssBlogList>(
                            this, "rssBlogOshimenList", RssBlogList.class)));
            actionBar.addTab(actionBar.newTab()
                    .setText(getString(R.string.tab_timeline))
                    .setTabListener(new MainTabListener<RssBlogList>(
                            this, "rssBlogList", RssBlogList.class)));
        } else if (intentData.equals(getString(R.string.google_plus_list))) {
            actionBar.addTab(actionBar.newTab()
                    .setText(getString(R.string.tab_oshimen))
                    .setTabListener(new MainTabListener<RssGoogleList>(
                            this, "rssGoogleOshimenList", RssGoogleList.class)));
            actionBar.addTab(actionBar.newTab()
                    .setText(getString(R.string.tab_timeline))
                    .setTabListener(new MainTabListener<RssGoogleList>(
                            this, "rssGoogleList", RssGoogleList.class)));
        } else if (intentData.equals(getString(R.string.twitter_list))) {
            actionBar.addTab(actionBar.newTab()
                    .setText(getString(R.string.tab_oshimen))
                    .setTabListener(new MainTabListener<RssTwitterList>(
                            this, "rssTwitterOshimenList", RssTwitterList.class)));
            actionBar.addTab(actionBar.newTab()
                    .setText(getString(R.string.tab_timeline))
                    .setTabListener(new MainTabListener<RssTwitterList>(
                            this, "rssTwitterList", RssTwitterList.class)));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createMenu.addMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Whether the item was handled is decided wholly by CreateMenu.jikkoMenu; super is not
        // consulted.
        return createMenu.jikkoMenu(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;		 //trueを返す
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    /**
     * Keeps one fragment per tab: it is created on first selection (or restored with the
     * activity), then detached and reattached as tabs change.
     */
    public static class MainTabListener<T extends Fragment> implements ActionBar.TabListener {
        private Fragment fragment;
        private final Activity activity;
        private final String tag;
        private final Class<T> cls;

        public MainTabListener(Activity activity, String tag, Class<T> cls) {
            this.activity = activity;
            this.tag = tag;
            this.cls = cls;
            // A fragment restored after the activity is recreated is taken up again, detached
            // like every tab that is not selected yet.
            fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && !fragment.isDetached()) {
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().detach(fragment).commit();
            }
        }

        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Check if the fragment is already initialized
            if (fragment == null) {
                fragment = Fragment.instantiate(activity, cls.getName());
                Bundle bundle = new Bundle();
                // 以後、フラグメント内で以下のように "class" でクラス識別タグを取得することが可能
                bundle.putString("class", tag);
                fragment.setArguments(bundle);
                ft.add(android.R.id.content, fragment, tag);
            } else {
                // Reattaching a detached fragment makes it build its view again, so onCreateView
                // runs each time the tab is selected again, and with it the feed download in the
                // list fragments.
                ft.attach(fragment);
            }
        }

        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (fragment != null) {
                // Detach removes the view but keeps the instance, so fragment stays non-null and
                // the next selection takes the attach branch.
                ft.detach(fragment);
            }
        }

        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            //選択されたときに、再度選択されたときの処理が必要の場合設定する
        }

    }
}
