/*
 * Shows the app's main menu: a column of image buttons over a random background photo, with the
 * layout and first menu chosen by Utility.existsKenkyusei. onCreate counts launches, may ask for a
 * rating, checks the network, loads the background from the local image database or the web, and
 * wires each menu image to onTouch through its String tag. Touching a tag either opens another
 * screen with request code 100 or swaps the images in place between the default and next menus.
 * Leaving the app goes through a confirmation dialog that can first clear both image cache
 * databases.
 */
package raldalor.skedaizukan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import raldalor.resourse.Const;
import raldalor.util.BackImageGetTask;
import raldalor.util.CreateMenu;
import raldalor.util.ImageDBHelper;
import raldalor.util.ImageDaoDto;
import raldalor.util.ImageGetDao;
import raldalor.util.TeamImageDBHelper;
import raldalor.util.TeamImageGetDao;
import raldalor.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * メインメニュー画面.
 *
 */
public class Listmain extends Activity implements View.OnTouchListener {

	/** アクティビティ */
	private Activity activity = this;

	/** ネットワークManager */
    private ConnectivityManager cm;

	/** コンテキスト */
    private Context context;

	/** 縦横判定用  */
    private int orientation;

    /** メニューバーLayout */
    private LinearLayout menuLayout;

    /** メニュー作成クラス */
	private CreateMenu createMenu = new CreateMenu(this);

	/** メインメニュー */
	private Integer[] DEFAULT_MENU;

	/** 切替え用メインメニュー */
	private final Integer[] NEXT_MENU = {
			R.drawable.menu_news, R.drawable.menu_blog, R.drawable.menu_googleplus,
			R.drawable.menu_twitter, R.drawable.moto_menuhe
    };

	/** 研究生存在フラグ */
	private boolean kenkyuseiExists = false;

	List<String> srcNameList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Must be set before checkKidoKaisu, because hyokaDialog reads its preferences through
    	// this context.
    	context = getApplicationContext();

        super.onCreate(savedInstanceState);

        // Runs before any view exists, so the launch counter updates even when the activity
        // finishes for lack of a network.
        checkKidoKaisu();

        // タイトル削除
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The flag is fixed for the activity's life and picks both the layout and which tag array
        // Const.getDefaultMenuTag returns in onCreate and onTouch.
        kenkyuseiExists = Utility.existsKenkyusei(context);

        if (kenkyuseiExists) {
        	setContentView(R.layout.listmain_kenkyusei);
        	DEFAULT_MENU = new Integer[] {
        			R.drawable.menu_teams, R.drawable.menu_teamkii,
        			R.drawable.menu_teame, R.drawable.menu_kenkyusei,
        			R.drawable.menu_sotsugyosei, R.drawable.menu_kensaku,
        			R.drawable.next_menu
            };
        } else {
            setContentView(R.layout.listmain);
        	DEFAULT_MENU = new Integer[] {
        			R.drawable.menu_teams, R.drawable.menu_teamkii,
        			R.drawable.menu_teame,
        			R.drawable.menu_sotsugyosei, R.drawable.menu_kensaku,
        			R.drawable.next_menu
            };
        }

        final View layout = findViewById(R.id.layout);
        layout.setBackgroundColor(Color.WHITE);

        // onTouch reuses this manager; listeners are only attached after this point, so it is
        // never null there.
        cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();

		// With no active network the screen turns cyan and closes. A network that exists but is
		// not connected leaves the background white, attaches no listeners and runs no animation.
		if (ni == null) {
			layout.setBackgroundColor(Color.CYAN);
			Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
			finish();
		} else {
    		if (ni.isConnected()) {
    			getRandomBackImage(layout);

		        menuLayout = (LinearLayout)findViewById(R.id.main_menu);

		        // イメージにイベント追加
		        for (int i = 0; i < menuLayout.getChildCount(); i++) {
					// Each child is assumed to be a ClickableImageView, and the default tag array
					// must have at least as many entries as the layout has children, or the index
					// at i goes out of range.
					ClickableImageView img = (ClickableImageView)menuLayout.getChildAt(i);
					img.setTag(Const.getDefaultMenuTag(kenkyuseiExists)[i]);
					img.setOnTouchListener(this);
			    }
		        doAnim();
    		}
		}
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		String tag = (String)v.getTag();

		Intent intent;
		// Only ACTION_DOWN is handled; all other actions fall through to return false.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// ネットワークがOFFの場合
			if (cm.getActiveNetworkInfo() == null) {
				Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
	    		return false;
			}
			else {
			if (tag.equals(getString(R.string.kensaku))) {
				intent = new Intent(this, KensakuList.class);
			} else if (tag.equals(getString(R.string.next_menu))
					|| tag.equals(getString(R.string.moto_menu))) {
				String[] old;
				String[] current;
				Integer[] menu;

				if (tag.equals(getString(R.string.next_menu))) {
					old = Const.getDefaultMenuTag(kenkyuseiExists);
					current = Const.NEXT_MENU_TAG;
					menu = NEXT_MENU;
				} else {
					old = Const.NEXT_MENU_TAG;
					current = Const.getDefaultMenuTag(kenkyuseiExists);
					menu = DEFAULT_MENU;
				}

				int idx = 0;
				for (int i = 0; i < menuLayout.getChildCount(); i++) {
					// The first (old.length - current.length) children are hidden and the rest
					// receive menu[0], menu[1] and so on. For example, with 7 old tags and 5 new
					// ones, children 0 and 1 are hidden and children 2 to 6 get menu[0] to
					// menu[4]. Going back, the difference is -2, so all seven children are shown.
					// The layout must therefore hold as many children as the longer tag array.
					if (old.length - current.length <= i) {
						((ClickableImageView)menuLayout.getChildAt(i)).setImageResource(menu[idx]);
						((ClickableImageView)menuLayout.getChildAt(i)).setTag(current[idx]);
						((ClickableImageView)menuLayout.getChildAt(i)).setVisibility(View.VISIBLE);
						idx++;
			    	} else {
			    		((ClickableImageView)menuLayout.getChildAt(i)).setVisibility(View.GONE);
			    	}
			    }
				doAnim();
	    		// Returns true only here, where the screen is switched in place and no activity is
	    		// started.
	    		return true;
			}
			else if (tag.equals(getString(R.string.news_list))
					|| tag.equals(getString(R.string.blog_list))
					|| tag.equals(getString(R.string.google_plus_list))
					|| tag.equals(getString(R.string.twitter_list))) {
				intent = new Intent(this, RssMainActivity.class);
				// The tag string is the only thing that tells RssMainActivity which feed to show.
				intent.putExtra("title", tag);
			}
			else {
				if (tag.equals(getString(R.string.sotsugyosei))) {
					intent = new Intent(this, TeamPageTabMain.class);
					intent.putExtra("team", tag);
				} else {
					intent = new Intent(this, TeamPage.class);
					intent.putExtra("team", tag);
				}
			}

				// Request code 100 is matched in onActivityResult, which closes this screen when
				// the child reports RESULT_OK.
				startActivityForResult(intent, 100);
        	}
		}
		return false;
	}

	private void getRandomBackImage(View layout) {
		// Portrait picks from 10 images and landscape from 11. Any other orientation value loads
		// nothing and leaves the white background.
		orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			shutokuWebImage(("http://www.bgimages.example/images/back_ground/ske/live1.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/live2.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/live3.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/live4.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/live5.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/live6.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/live7.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/live8.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/live9.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/live10.jpg")
				.split(","), layout, true);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			shutokuWebImage(("http://www.bgimages.example/images/back_ground/ske/land/live1.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/land/live2.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/land/live3.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/land/live4.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/land/live5.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/land/live6.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/land/live7.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/land/live8.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/land/live9.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/land/live10.jpg,"
					+ "http://www.bgimages.example/images/back_ground/ske/land/live11.jpg")
				.split(","), layout, false);
		}

	}


	/**
	 * The URLs arrive as one comma-joined literal split into an array. The index is uniform in [0,
	 * url.length), so each image is equally likely.
	 */
	private void shutokuWebImage(String[] url, View layout, boolean portrait) {
		Random rnd = new Random();
	    int n = rnd.nextInt(url.length);

	    getBackImage(n, url, layout, portrait);
	}

	/**
	 * The loop only acts at i == n, so this works like a direct access to url[n].
	 */
	private void getBackImage(int n, String[] url, View layout, boolean portrait) {
		for (int i = 0; i < url.length; i++) {
			if (n == i) {
				String imgName = "";
				if (portrait) {
					// The cache key is the last path segment cut at its first dot. For example,
					// .../live3.jpg gives live3, and the landscape branch turns .../land/live3.jpg
					// into land-live3, so both orientations can share one table.
					imgName = url[i].split("/")[url[i].split("/").length -1].split("\\.")[0];
				} else {
					imgName = "land-" + url[i].split("/")[url[i].split("/").length -1].split("\\.")[0];
				}

			    // DBから画像取得
        		ImageDBHelper helper = new ImageDBHelper(this, null, 1);
        		SQLiteDatabase db = helper.getReadableDatabase();

        		ImageGetDao imgD = new ImageGetDao(db);
        		ImageDaoDto data = imgD.findByName(imgName);
        		db.close();

        	    // DBに無ければWebから取得
        	    if (Utility.isNull(data)) {
        	    	try {
        	    		// BackImageGetTask takes the key along with the URL; the catch only covers
        	    		// failures while starting the task, not the later download.
        	    		new BackImageGetTask(layout, getApplicationContext(), this.getResources(), imgName).execute(url[i]);

        	    	} catch (Exception e) {
        	    		layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.noimage));
        	    	}
        	    } else {
        	    	byte[] byteArray = data.getImage();
        	    	Bitmap dbImg = BitmapFactory.decodeByteArray(
        	    			byteArray, 0, byteArray.length);
        	    	// View.setBackground exists only from API 16 on, so older devices use
        	    	// setBackgroundDrawable.
        	    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        	    		Drawable bg = new BitmapDrawable(this.getResources(), dbImg);
        	    		layout.setBackgroundDrawable(bg);
        	        }else {
                        BitmapDrawable bg = new BitmapDrawable(this.getResources(), dbImg);
                        layout.setBackground(bg);
        	        }
        	    }
			}
		}
	}

	/**
	 * The stored count is read before it is incremented, so the dialog appears when the stored
	 * value is 5, 10, 15 and so on. That is on the 6th, 11th and 16th launch, while the very first
	 * launch (stored 0) never shows it.
	 */
	private void checkKidoKaisu() {
		SharedPreferences pref = getSharedPreferences("kidoKaisu", Activity.MODE_PRIVATE);
		int kaisu = pref.getInt("kidoKaisu", 0);

		if(kaisu != 0 && kaisu % 5 == 0) {
			hyokaDialog();
		}

		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("kidoKaisu", ++kaisu);
		editor.commit();
	}

	/**
	 * The rating prompt stays suppressed for good once the positive button sets hyoka_dialog2. The
	 * negative button sends the user to Google Play and the neutral one just closes the dialog, so
	 * both allow it to return on a later multiple of five.
	 */
	private void hyokaDialog() {
		final SharedPreferences pref = context.getSharedPreferences(Const.HYOKA_DIALOG_KEY, Activity.MODE_PRIVATE);
		boolean after = pref.getBoolean(Const.HYOKA_DIALOG_KEY, false);

		if (!after) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(getString(R.string.app_name) + getString(R.string.hyoka_dialog));
			alertDialog.setNegativeButton(getString(R.string.hyoka_dialog_yes_msg),
					new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	Utility.moveGooglePlay(activity);
	                   }
	                }
                );
			alertDialog.setNeutralButton(getString(R.string.hyoka_dialog_no_msg),
					new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                   }
	                }
                );
			alertDialog.setPositiveButton(context.getString(R.string.msg_after_no_disp),
					new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	            			SharedPreferences.Editor editor = pref.edit();
	            			editor.putBoolean(Const.HYOKA_DIALOG_KEY, true);
	            			editor.commit();
	                   }
	                }
                );
			alertDialog.setCancelable(true);
			alertDialog.create().show();
		}
	}

    /**
     * One AnimationSet instance is shared by every child, so all menu images slide and fade in
     * together.
     */
    private void doAnim() {
    	AnimationSet anim = getAnim();
    	for (int i = 0; i < menuLayout.getChildCount(); i++) {
			((ClickableImageView)menuLayout.getChildAt(i)).startAnimation(anim);
	    }
    }

    private AnimationSet getAnim() {
    	AlphaAnimation alpha = new AlphaAnimation(0, 1);
    	alpha.setDuration(300L);
    	// Each image starts three of its own widths to the right and slides back to its place over
    	// 700 ms, while the alpha fades it in over 300 ms.
    	TranslateAnimation translate = new TranslateAnimation(
    			TranslateAnimation.RELATIVE_TO_SELF, 3,
    			TranslateAnimation.RELATIVE_TO_SELF, 0,
    			TranslateAnimation.RELATIVE_TO_SELF, 0,
    			TranslateAnimation.RELATIVE_TO_SELF, 0);

    	// X軸の移動
    	translate.setDuration(700L);

    	// 複数のﾌﾟﾛﾊﾟﾃｨをｾｯﾄ
    	AnimationSet set = new AnimationSet(false);
    	set.addAnimation(alpha);
    	set.addAnimation(translate);
    	set.setFillEnabled(true);
    	// Fill-after keeps the images at their end state (fully visible, in place) after the
    	// animation stops.
    	set.setFillAfter(true);

    	return set;
    }

    /**
     * Blocks the calling thread on this activity's monitor for up to millis. It returns early on
     * notify, and an interrupt is swallowed without restoring the interrupt flag.
     */
    public synchronized void sleep(long millis) {
    	try {
    		wait(millis);
    	} catch (InterruptedException e) {}
    }

    /**
     * オプションメニューを顕示させる.
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// CreateMenu builds the items here and also handles them in onOptionsItemSelected, so the
		// two stay in step.
		createMenu.addMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * オプション項目が選択された際の処理を実行.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return createMenu.jikkoMenu(item);
	}

	/**
	 * オプションメニュー準備.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Always returns true, so the options menu is shown whatever the superclass returns.
		return true;
	}

	/**
	 * オプションメニュー選択終了.
	 */
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity only finishes through the dialog's OK
        // button.
        finishConf(this.context);
    }

    private void finishConf(Context context) {
        new AlertDialog.Builder(this).setTitle(
			getString(R.string.end_conf_title))
        	.setMessage(getString(R.string.end_conf_msg))
        	.setCancelable(false)
        	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        		// OK ボタンをクリックしたときの処理
        		public void onClick(DialogInterface dialog, int whichButton) {
        			finishCacheDelete();
        		}
            })
            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            	// CANCEL ボタンをクリックしたときの処理
            	public void onClick(DialogInterface dialog, int whichButton)
            	{}
            }).show();
    }

    /**
     * Both databases are cleared only when the imageCacheCheckbox preference is true. The activity
     * finishes in either case, so leaving always goes through this method.
     */
    public void finishCacheDelete() {
		SharedPreferences pref
			= this.context.getSharedPreferences("imageCacheCheckbox", Activity.MODE_PRIVATE);

		if (pref.getBoolean("imageCacheCheckbox", false)) {
	        ImageDBHelper imgDB = new ImageDBHelper(this.context, null, 1);
			SQLiteDatabase sdb = imgDB.getWritableDatabase();
			ImageGetDao imgD = new ImageGetDao(sdb);

			// 閉じる前にすべてDB削除
       		imgD.deleteAll();
       		sdb.close();

	        TeamImageDBHelper teamImgDB = new TeamImageDBHelper(this.context, null, 1);
			SQLiteDatabase teamSdb = teamImgDB.getWritableDatabase();
			TeamImageGetDao teamImgD = new TeamImageGetDao(teamSdb);

			// 閉じる前にすべてDB削除
       		teamImgD.deleteAll();
       		teamSdb.close();
		}
		finish();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When a screen opened with code 100 returns RESULT_OK, this screen also returns RESULT_OK
		// and finishes, passing the close further down the back stack.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}


}
