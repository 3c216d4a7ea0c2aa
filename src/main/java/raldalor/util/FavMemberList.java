/*
 * Lists the members of the team named in the launching intent, one table row each with an icon, a
 * name and a star showing favourite status across Google, Twitter and blog tables. Tapping a row
 * opens the per-member settings screen for a result, and its return rebuilds the whole layout
 * through init. Tapping the star adds the member to every applicable table, or removes the member
 * from all of them once every applicable table already holds the member. Icons come from the image
 * database or, when absent, are fetched in the background.
 */
package raldalor.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import raldalor.resourse.Const;
import raldalor.skedaizukan.R;

import java.util.List;

public class FavMemberList extends AppCompatActivity {
	private Context context;
	private ImageGetDao iconDao;
	private GoogleOshimenGetDao googleOshimenGetDao;
	private TwitterOshimenGetDao twitterOshimenGetDao;
	private BlogOshimenGetDao blogOshimenGetDao;
	/**
	 * Loaded once per activity instance; later init calls reuse it.
	 */
	private List<MemberAllDataDto> allDtoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}
	
	private void init(){
		context = getApplicationContext();
		// Each init inflates the layout again before any rows are added to it.
		setContentView(R.layout.settei_member_list);
		Intent intent = getIntent();
		String team = intent.getStringExtra("team");
		if(Utility.isNull(allDtoList)){
			allDtoList = Utility.initMDDB(context).getAllDataFromTeam(team);
		}
		getSupportActionBar().setTitle(getString(R.string.favorite_settei) + getString(R.string.colon_zenkaku) + team);
		Utility.AdMobCreate(this);

		createTeamMemList(team);

		TableLayout table = (TableLayout)findViewById(R.id.tablelayout);
		// Runs after createTeamMemList, so the member rows added there get listeners too.
		for(int i = 0; i < table.getChildCount(); i++){
			View row = table.getChildAt(i);
			row.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					int action = event.getAction();

					switch(action){
						case MotionEvent.ACTION_DOWN:
							break;
						// The row's tag holds the member's romanized name set in createTable; the
						// result comes back with request code 100, which onActivityResult handles.
						case MotionEvent.ACTION_UP:
							Intent intent = new Intent();
							intent.setClassName(getString(R.string.package_name), getString(R.string.package_name_util) + ".FavMemberSettei");
							intent.putExtra("member", v.getTag().toString());
							startActivityForResult(intent, 100);
							break;
					}
					// Returning true for ACTION_DOWN is what makes the later ACTION_UP of the same
					// touch reach this listener.
					return true;
				}

			});
		}
	}

	private void createTeamMemList(String tmName){
		initDB();
		int loopNum = 0;
		for(MemberAllDataDto mdd : allDtoList){
			createTable(mdd, loopNum);
			loopNum++;
		}

	}

	private void initDB() {
		ImageDBHelper dbHelper = new ImageDBHelper(context, null, 1);
		// The icon database is only read here, while the three favourite databases open writable
		// because the star toggle inserts and deletes rows.
		SQLiteDatabase imageDb = dbHelper.getReadableDatabase();
		iconDao = new ImageGetDao(imageDb);

		GoogleOshimenDBHelper googleDbHelper = new GoogleOshimenDBHelper(context, null, 1);
		SQLiteDatabase googleDb= googleDbHelper.getWritableDatabase();
		googleOshimenGetDao = new GoogleOshimenGetDao(googleDb);

		TwitterOshimenDBHelper twitterDbHelper = new TwitterOshimenDBHelper(context, null, 1);
		SQLiteDatabase twitterDb = twitterDbHelper.getWritableDatabase();
		twitterOshimenGetDao = new TwitterOshimenGetDao(twitterDb);

		BlogOshimenDBHelper blogDbHelper = new BlogOshimenDBHelper(context, null, 1);
		SQLiteDatabase blogDb = blogDbHelper.getWritableDatabase();
		blogOshimenGetDao = new BlogOshimenGetDao(blogDb);
	}

	private void createTable(MemberAllDataDto mdd, int num){
		String roman = mdd.getEiji_name();
		String name = mdd.getKanji_name();
		String twitter = mdd.getTwitter_id();
		String blogKey = mdd.getKanji_name();

		TableLayout tablelayout = (TableLayout)findViewById(R.id.tablelayout);
		TableRow tablerow = (TableRow)getLayoutInflater().inflate(R.layout.settei_member_row, null);
		tablelayout.addView(tablerow);
		// The row's id is its index in the list, and the lookups below use that id to find the
		// row's child views.
		tablerow.setId(num);
		tablerow.setTag(roman);

		ImageView imageView = (ImageView)findViewById(tablerow.getId()).findViewById(R.id.image);
		getIconImage(roman, imageView);

		TextView textView = (TextView)findViewById(tablerow.getId()).findViewById(R.id.name);
		textView.setText(name);

		ImageView starImageView = (ImageView)findViewById(tablerow.getId()).findViewById(R.id.star);
		// A service the member has no id for counts as registered, so the star is lit when every
		// service the member does have is registered.
		boolean google = true;
		boolean twitt =  true;
		boolean blog = true;

		int chkGoogle = 0;
		int chkTwitter = 0;
		int chkBlog = 0;

		if(!Utility.isNull(mdd.getGoogle_id())) {
			google = chkGoogleOshimen(name);
			chkGoogle = 1;
		}
		if(!Utility.isNull(twitter)) {
			twitt = chkTwitterOshimen(roman);
			chkTwitter = 1;
		}
		if(!Utility.isNull(mdd.getBlog_id())) {
			// Blog entries are matched by the blog title when one exists, otherwise by the kanji
			// name.
			blog = chkBlogOshimen(Utility.isNull(mdd.getBlog_title()) ? blogKey : mdd.getBlog_title(), blogKey);
			chkBlog = 1;
		}
		// With none of the three ids the star is hidden.
		if(chkGoogle == 0 && chkTwitter == 0 && chkBlog == 0) {
			starImageView.setVisibility(View.INVISIBLE);
		}

		boolean allOshimen = false;
		if (google && twitt && blog) {
			allOshimen = true;
		}

		Resources resources = context.getResources();
		//押された時に変わる画像を設定する。
		starImageView.setImageDrawable(resources.getDrawable(allOshimen ? R.drawable.star : R.drawable.star_off));

		// Google favourites are keyed by the kanji name, Twitter by the romanized name and blog by
		// the title; an empty key marks a service the member lacks.
		final String googleKey = Utility.isNull(mdd.getGoogle_id()) ? "" : blogKey;
		final String twitterKey =  Utility.isNull(twitter) ? "" : roman;
		final String blogTitle = Utility.isNull(mdd.getBlog_title()) ? mdd.getKanji_name() : mdd.getBlog_title();

		starImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView image = (ImageView)v.findViewById(R.id.star);
				int action = event.getAction();
				if(action== MotionEvent.ACTION_DOWN) {
					// an empty key (no such SNS) counts as registered, as in createTable
					if ((Utility.isNull(googleKey) || chkGoogleOshimen(googleKey)) && (Utility.isNull(twitterKey) || chkTwitterOshimen(twitterKey)) && chkBlogOshimen(blogTitle, blogKey)) {
						Toast toast = Toast.makeText(context, getString(R.string.oshimen_kaijo), Toast.LENGTH_SHORT);
						toast.show();
						oshimenDeleteAll(googleKey, twitterKey, blogTitle);
						image.setImageResource(R.drawable.star_off);
					} else {
						Toast toast = Toast.makeText(context, getString(R.string.oshimen_toroku), Toast.LENGTH_SHORT);
						toast.show();
						// Insertion skips empty keys, while deletion passes them to each DAO
						// unchanged.
						oshimenInsertAll(googleKey, twitterKey, blogTitle);
						image.setImageResource(R.drawable.star);
					}
				}
				return true;
			}

			private void oshimenDeleteAll(String google, String twitter, String blog){
				googleOshimenGetDao.delete(google);
				twitterOshimenGetDao.delete(twitter);
				blogOshimenGetDao.delete(blog);
			}

			private void oshimenInsertAll(String google, String twitter, String blog){
				if(!Utility.isNull(google)) {
					googleOshimenGetDao.insert(new GoogleOshimenDaoDto(google));
				}
				if(!Utility.isNull(twitter)) {
					twitterOshimenGetDao.insert(new TwitterOshimenDaoDto(twitter));
				}
				if(!Utility.isNull(blog)) {
					blogOshimenGetDao.insert(new BlogOshimenDaoDto(blog));
				}
			}

		});
	}

	private boolean chkBlogOshimen(String blogTitle, String blogKey) {
		// the kanji name, the whole title as stored, or one of its comma-separated titles
		if(!Utility.isNull(blogOshimenGetDao.findByName(blogKey)) || !Utility.isNull(blogOshimenGetDao.findByName(blogTitle))){
			return true;
		}
		// After the exact lookups fail, a title such as A,B is tried as A and then as B, so a name
		// saved under any single listed title also matches.
		String[] titles = blogTitle.split(",");
		for(String title : titles){
			if(!Utility.isNull(blogOshimenGetDao.findByName(title))){
				return true;
			}
		}
		return false;
	}

	private boolean chkTwitterOshimen(String roman){
		if(!Utility.isNull(twitterOshimenGetDao.findByName(roman))){
			return true;
		}
		return false;
	}

	private boolean chkGoogleOshimen(String googleKey) {
		if(!Utility.isNull(googleOshimenGetDao.findByName(googleKey))){
			return true;
		}
		return false;
	}

	/**
	 * 画像を取得する
	 * @param memName 　　ダウンロードするメンバーの英字
	 * @param imageView　　storageから取得した画像を設定するview
	 */
	private void getIconImage(String memName, ImageView imageView){
		// Icons are stored in the image database under the romanized name followed by _icon.
		ImageDaoDto dto = iconDao.findByName(memName + "_icon");
		if(!Utility.isNull(dto)){
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(dto.getImage(), 0, dto.getImage().length));
		}else{
			Resources resources = context.getResources();
			// A loading placeholder shows until WebImageShutoku, given the view and the same _icon
			// key, completes; the URL is the name placed between two Const parts.
			imageView.setImageDrawable(resources.getDrawable(R.drawable.nowloading));
			WebImageShutoku task = new WebImageShutoku(imageView, getApplicationContext(), memName + "_icon");
			String[] value = {Const.ALL_URL.URL_HEAD_BIG.getStr() + memName + Const.ALL_URL.URL_KAKUCHOSHI.getStr()};
			task.execute(value);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 100:
			//ロード
			init();
			break;
		default:
		}
	}
}
