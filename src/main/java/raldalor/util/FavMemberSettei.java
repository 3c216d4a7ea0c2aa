/*
 * Shows one member's profile image and name, then a table of up to three star rows that mark the
 * member as a favourite for Google, blog and Twitter, each backed by its own SQLite table. init
 * reads the member's English name from the "member" intent extra, loads that member's record and
 * decides which sources apply. createOshimenSetteiList then opens one DAO per applicable source
 * and builds a row for it. Each row keeps its source code (1 Google, 2 blog, 3 Twitter) in its
 * tag, and touching a row flips the stored entry and the star image.
 */
package raldalor.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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

import raldalor.skedaizukan.R;

public class FavMemberSettei extends AppCompatActivity {

	private Context context;

	private String eijiName;

	private String kanjiName;

	private boolean googleFlg;

	private String blogId;

	private String twitterId;

	private MemberAllDataDto allDto;

	private GoogleOshimenGetDao googleOshimenGetDao;

	private BlogOshimenGetDao blogOshimenGetDao;

	private TwitterOshimenGetDao twitterOshimenGetDao;

	private int torokuKubun;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init();
	}

	/**
	 * The order matters here: allDto must be loaded before the name and id fields are derived from
	 * it, and the layout must be set before createProfileView and createOshimenSetteiList look up
	 * their views.
	 */
	private void init() {
		context = getApplicationContext();
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.progress_loading));
		progressDialog.setCancelable(true);
		eijiName = getIntent().getStringExtra("member");
		allDto = Utility.initMDDB(context).getAllDataFromEijiName(eijiName);
		kanjiName = allDto.getKanji_name();
		// A Google row appears only when the record has a Google id.
		googleFlg = !Utility.isNull(allDto.getGoogle_id());
		blogId = allDto.getBlog_id();
		// With no blog id the kanji name is used as the blog key, so a blog row still appears.
		if (Utility.isNull(blogId)) {
			blogId = kanjiName;
		}
		// A team name starting with this prefix removes the blog row, even when the fallback above
		// supplied a key.
		if (allDto.getTeam().startsWith("卒業生")) {
			blogId = null;
		}
		twitterId = allDto.getTwitter_id();
		setContentView(R.layout.member_oshimen_settei);

		getSupportActionBar().setTitle(
				kanjiName + getString(R.string.colon_zenkaku)
						+ getString(R.string.oshimen_settei));

		Utility.AdMobCreate(this);

		this.createProfileView();
		this.createOshimenSetteiList();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void createOshimenSetteiList() {
		TableLayout setteiList = (TableLayout) findViewById(R.id.oshimen_settei_list);
		// Each source is stored under a different key: Google under the kanji name, Twitter under
		// the English name, and the blog under its title, or the kanji name when there is no
		// title.
		String googleKey = allDto.getKanji_name();
		String twitterKey = eijiName;
		String blogText = (!Utility.isNull(allDto.getBlog_title())) ? allDto
				.getBlog_title() : allDto.getKanji_name();
		// torokuKubun is set just before each createSetteiRow call because that method reads the
		// field to label and tag the row; once every row is built, the field holds the last source
		// added.
		if (googleFlg) {
			torokuKubun = 1;
			googleOshimenGetDao = new GoogleOshimenGetDao(
					new GoogleOshimenDBHelper(context, null, 1)
							.getWritableDatabase());
			setteiList.addView(createSetteiRow(setteiList, null, googleKey));
		}
		if (!Utility.isNull(blogId)) {
			torokuKubun = 2;
			blogOshimenGetDao = new BlogOshimenGetDao(
					new BlogOshimenDBHelper(context, null, 1)
							.getWritableDatabase());
			setteiList
					.addView(createSetteiRow(setteiList, null, blogText));
		}
		if (!Utility.isNull(twitterId)) {
			torokuKubun = 3;
			twitterOshimenGetDao = new TwitterOshimenGetDao(
					new TwitterOshimenDBHelper(context, null, 1)
							.getWritableDatabase());
			setteiList
					.addView(createSetteiRow(setteiList, null, twitterKey));
		}
		// These are the same three conditions as above, so the message appears only when no row
		// was added.
		if (!googleFlg && Utility.isNull(blogId) && Utility.isNull(twitterId)) {
			TextView noText = new TextView(this);
			noText.setText(getString(R.string.no_ohimen_settei_text));
			noText.setTextSize(15.0f);
			setteiList.addView(noText);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	private TableRow createSetteiRow(TableLayout setteiList, TableRow row,
			final String dbKey) {
		// The inflated layout is a TableRow whose child 0 is the star and child 1 is the label.
		final View innerRow = getLayoutInflater().inflate(
				R.layout.settei_oshimen_row, null);
		TextView text = (TextView) ((TableRow) innerRow).getChildAt(1);
		setText(text);
		((TableRow) innerRow).setTag(Integer.valueOf(torokuKubun));
		final ImageView star = (ImageView) ((TableRow) innerRow).getChildAt(0);
		star.setImageDrawable(context.getResources().getDrawable(
				isDao(dbKey, Integer.valueOf(torokuKubun)) ? R.drawable.star
						: R.drawable.star_off));
		innerRow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Integer kb = (Integer) innerRow.getTag();
				// Only ACTION_DOWN flips the state, and the stored entry is checked again on each
				// touch rather than trusting the star image. Returning true consumes the whole
				// gesture.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!isDao(dbKey, kb)) {
						Toast.makeText(context,
								context.getString(R.string.oshimen_toroku),
								Toast.LENGTH_SHORT).show();
						oshimenToroku(dbKey, kb);
						star.setImageResource(R.drawable.star);
					} else {
						Toast.makeText(context,
								context.getString(R.string.oshimen_kaijo),
								Toast.LENGTH_SHORT).show();
						oshimenSakujo(dbKey, kb);
						star.setImageResource(R.drawable.star_off);
					}
				}
				return true;
			}

			// An entry is inserted only after isDao has reported none for this key.
			private void oshimenToroku(String key, int kb) {
				switch (kb) {
				case 1:
					googleOshimenGetDao.insert(new GoogleOshimenDaoDto(key));
					break;
				case 2:
					blogOshimenGetDao.insert(new BlogOshimenDaoDto(key));
					break;
				case 3:
					twitterOshimenGetDao
							.insert(new TwitterOshimenDaoDto(key));
					break;
				default:
					break;
				}
			}

			// This deletes every stored row whose name equals the key exactly.
			private void oshimenSakujo(String key, Integer kb) {
				switch (kb) {
				case 1:
					googleOshimenGetDao.delete(key);
					break;
				case 2:
					blogOshimenGetDao.delete(key);
					break;
				case 3:
					twitterOshimenGetDao
							.delete(key);
					break;
				default:
					break;
				}
			}
		});
		return (TableRow) innerRow;
	}

	/**
	 * The label follows torokuKubun as it is when the row is built; any other value leaves the
	 * text unset but still applies the padding and size.
	 */
	private void setText(TextView text) {
		switch (torokuKubun) {
		case 1:
			text.setText(getString(R.string.google_oshimen_text));
			break;
		case 2:
			text.setText(getString(R.string.blog_oshimen_text));
			break;
		case 3:
			text.setText(getString(R.string.twitter_oshimen_text));
			break;
		default:
			break;
		}
		text.setPadding(0, 15, 0, 15);
		text.setTextSize(15.0f);
	}

	/**
	 * Presence is tested by whether findByName returns null, which it does when no row matches. A
	 * kb outside 1 to 3 gives false.
	 */
	private boolean isDao(String dbKey, Integer kb) {
		boolean isOshimen = false;
		switch (kb) {
		case 1:
			if (!Utility.isNull(googleOshimenGetDao.findByName(dbKey))) {
				isOshimen = true;
			}
			break;
		case 2:
			// the blog key as stored, or one of its comma-separated titles
			if (!Utility.isNull(blogOshimenGetDao.findByName(dbKey))) {
				isOshimen = true;
				break;
			}
			// For a key such as "A,B", the exact "A,B" is tried first, then "A" and then "B"; a
			// match on any of them counts as a favourite.
			String[] titles = dbKey.split(",");
			for (String title : titles) {
				if (!Utility.isNull(blogOshimenGetDao.findByName(title))) {
					isOshimen = true;
					break;
				}
			}
			break;
		case 3:
			if (!Utility.isNull(twitterOshimenGetDao.findByName(dbKey))) {
				isOshimen = true;
			}
			break;
		default:
			break;
		}
		return isOshimen;
	}

	/**
	 * The image is taken from image.db by English name. The database is closed right after the
	 * lookup, because the dto already holds the bytes.
	 */
	private void createProfileView() {

		final ImageView img = (ImageView) findViewById(R.id.img);
		ImageDBHelper dbHelper = new ImageDBHelper(getApplicationContext(),
				null, 1);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ImageGetDao dao = new ImageGetDao(db);
		ImageDaoDto daoDto = dao.findByName(eijiName);
		db.close();
		// On a miss, WebImageShutoku gets the ImageView and the URL from
		// Utility.searchMemberProfImageUrl and runs as an AsyncTask-style execute call.
		if (Utility.isNull(daoDto)) {
			WebImageShutoku web = new WebImageShutoku(img,
					getApplicationContext(), eijiName);
			web.execute(Utility.searchMemberProfImageUrl(eijiName));
		} else {
			Bitmap bitmap = BitmapFactory.decodeByteArray(daoDto.getImage(), 0,
					daoDto.getImage().length);
			img.setImageBitmap(bitmap);
		}
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);

		TextView name = (TextView) findViewById(R.id.name);
		name.setText(kanjiName);
		name.setTextSize(17.0f);
	}
}
