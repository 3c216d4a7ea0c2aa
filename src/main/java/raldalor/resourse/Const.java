/*
 * Holds the app's fixed values: comma-joined lists of background image addresses, label arrays for
 * menus and search conditions, SNS kind labels, the search database file name, and two enums that
 * tie each constant to an address string. Callers read the fields directly. The enums hand back
 * their strings through getStr and getUrl. The two static methods build fresh label arrays whose
 * length depends on whether a 研究生 group exists.
 */
package raldalor.resourse;

/**
 * システムの定数・ユーティリティ関連のクラス
 */
public class Const{
	/**
	 * Ten addresses packed into one comma-separated string, so a reader must split on commas to
	 * pick one. No single address may itself contain a comma.
	 */
	public static final String IMAGE_URL = "http://www.image-host.example/images/back_ground/ske/live1.jpg,http://www.image-host.example/images/back_ground/ske/live2.jpg,http://www.image-host.example/images/back_ground/ske/live3.jpg,http://www.image-host.example/images/back_ground/ske/live4.jpg,http://www.image-host.example/images/back_ground/ske/live5.jpg,http://www.image-host.example/images/back_ground/ske/live6.jpg,http://www.image-host.example/images/back_ground/ske/live7.jpg,http://www.image-host.example/images/back_ground/ske/live8.jpg,http://www.image-host.example/images/back_ground/ske/live9.jpg,http://www.image-host.example/images/back_ground/ske/live10.jpg";
	/**
	 * Same format as IMAGE_URL but with eleven entries, so code that indexes both lists must not
	 * assume they are the same length.
	 */
	public static final String LAND_IMAGE_URL = "http://www.image-host.example/images/back_ground/ske/land/live1.jpg,http://www.image-host.example/images/back_ground/ske/land/live2.jpg,http://www.image-host.example/images/back_ground/ske/land/live3.jpg,http://www.image-host.example/images/back_ground/ske/land/live4.jpg,http://www.image-host.example/images/back_ground/ske/land/live5.jpg,http://www.image-host.example/images/back_ground/ske/land/live6.jpg,http://www.image-host.example/images/back_ground/ske/land/live7.jpg,http://www.image-host.example/images/back_ground/ske/land/live8.jpg,http://www.image-host.example/images/back_ground/ske/land/live9.jpg,http://www.image-host.example/images/back_ground/ske/land/live10.jpg,http://www.image-host.example/images/back_ground/ske/land/live11.jpg";
	/**
	 * Labels for the second menu page. The last entry leads back to the first page, whose last
	 * entry (see getDefaultMenuTag) leads here.
	 */
	public static final String[] NEXT_MENU_TAG = {"SKEニュース","SKE ブログ","SKE Google+","SKE Twitter","元のメニューへ"};
	/**
	 * Fragments separated by commas. One entry is a single space, so splitting on commas without
	 * trimming keeps that space as an entry of its own.
	 */
	public static final String REMOVE_STRING_BLOGTITLE = "(,\u30fb,\u03c9,),`,*, ,\uffe3\u5de5\uffe3,\u2200,\u00af\ufe40\u00af";
	public static final int googlePhpBunkatsuSu = 2;
	public static int[] GOOGLE_ID = {24,45};
	public static final String HYOKA_DIALOG_KEY = "hyoka_dialog2";
	/**
	 * Option menu ids 1 to 4 are all distinct, so any new entry needs a value not already used
	 * here.
	 */
	public static final int MenuSettei = 1;
	public static final int MenuGooglePlay = 2;
	public static final int MenuKoshikiSite = 3;
	public static final int MenuFinish = 4;
	/**
	 * Same labels and order as SNS_KIND_BLOG, SNS_KIND_GOOGLE and SNS_KIND_TWITTER, but written as
	 * separate literals, so renaming one means renaming both.
	 */
	public static final String[] OSHIMEN_JANRU = {"ブログ","Google+","Twitter"};

	public static final String SNS_KIND_BLOG = "ブログ";
	public static final String SNS_KIND_GOOGLE = "Google+";
	public static final String SNS_KIND_TWITTER = "Twitter";
	public static final String SNS_KIND_INSTAGRAM = "Instagram";
	public static final String SNS_KIND_755 = "755";

	/** 検索データベースのファイル名の定数 */
	public static final String KENSAKU_DB_NAME = "search_member_ske.db";

	/**
	 * Several values are fragments rather than whole addresses, such as an extension like ".png"
	 * or a path ending in "/" or ":". They only become usable once joined with other text.
	 */
	public static enum ALL_URL{
		URL_HEAD_BIG ("http://www.image-host.example/icon_image/ske/200/"),
		URL_KAKUCHOSHI (".png"),
		IMAGE_URL_HEAD("http://www.image-host.example/images/"),
		IMAGE_URL_BACK("/img_001.jpg"),
		PHOTO_IMAGE_URL_HEAD("http://www.image-host.example/html/ske/"),
		PHOTO_IMAGE_URL_BACK(".html"),
		TWITTER_URL_HEAD("https://mobile.twitter.com/"),
		TWITTER_RSS_URL_HEAD("http://queryfeed.net/tw?q=%40"),
		BLOG_URL_RSS_HEAD("http://www.ske48.co.jp/rss/blog_"),
		BLOG_RSS_BACK(".xml"),
		BLOG_URL_HEAD("http://www2.ske48.co.jp/blog/member/writer:"),
		GOOGLE_URL_HEAD("https://plus.google.com/app/basic/"),
		GOOGLE_URL_BACK("/posts?cbp=5wlgxyb9hzi1&sview=25&cid=5&soc-app=115&soc-platform=1"),
		GOOGLE_RSS_URL_HEAD("http://rss2lj.net/g+/"),
		NANAGOGO_URL_HEAD("http://7gogo.jp/"),
		NANAGOGO_MARKET_URL("https://market.android.com/details?id=jp.nanagogo"),
		PROFILE_URL_HEAD("http://data-host.example/web/profile_html/ske/html/"),
		PROFILE_URL_BACK(".html"),
		INSTAGRAM_URL_HEAD ("https://www.instagram.com/"),
		TEAM_S_PAGE_URL ("http://data-host.example/web/member_html/SKE/teamS.html"),
		TEAM_KII_PAGE_URL("http://data-host.example/web/member_html/SKE/teamKII.html"),
		TEAM_E_PAGE_URL ("http://data-host.example/web/member_html/SKE/teamE.html"),
		KENKYUSEI_PAGE_URL("http://data-host.example/web/member_html/SKE/kenkyusei.html"),
		/**
		 * Ends with no separator or extension, so whatever the caller appends is joined directly
		 * to the last path segment.
		 */
		SOTSUGYOSEI_PAGE_URL_HEAD("http://data-host.example/web/member_html/SKE/sotsugyosei");

		/**
		 * Set once by the constructor and never changed, so each constant always returns the
		 * string given in its declaration.
		 */
		private final String url;

		/**
		 * コンストラクタ
		 * @param url 定数に設定する値
		 */
		private ALL_URL (String url){
			this.url = url;
		}

		/**
		 * String型の値を返すメソッド。
		 * @return String型の値
		 */
		public String getStr (){
			return url;
		}
	}

	/** RSS情報を取得する時のURL */
	public enum GET_RSS_URL{
		/**
		 * Four text-file list addresses and one script address; each is read through getUrl.
		 */
		RSS_NEWS("http://data-host.example/php/SKE/FILE/news_list.txt"),
		RSS_BLOG("http://data-host.example/php/SKE/FILE/blog_list.txt"),
		RSS_TWITTER("http://data-host.example/php/SKE/FILE/twitter_list.txt"),
		RSS_GOOGLE("http://data-host.example/php/SKE/FILE/google_list.txt"),
		RSS_GET_ADD_DATA("http://data-host.example/php/SKE/RSS/getAddData.php");

		private final String url;
		private GET_RSS_URL(String url){
			this.url = url;
		}

		/** RSS取得先のURLを取得する
		 * @return url RSS取得先URL
		 */
		public String getUrl(){
			return url;
		}
	}

	/**
	 * Builds a new array on every call, so callers may change it freely. With true the array has 7
	 * entries and "研究生" at index 3. With false it has 6 entries and everything after "チームE" shifts
	 * left by one, so menu positions must not be hard-coded.
	 */
	public static String[] getDefaultMenuTag( boolean existsKenkyusei){
		if(existsKenkyusei){
			return new String[]{"チームS","チームKII","チームE","研究生","卒業生","検索","次のメニューへ"};
		}else{
			return new String[]{"チームS","チームKII","チームE","卒業生","検索","次のメニューへ"};
		}

	}

	/**
	 * Index 0 is always the "no selection" label. With true there are 6 entries; with false "研究生"
	 * is left out and there are 5.
	 */
	public static String[] getKensakuJoken( boolean existsKenkyusei){
		if(existsKenkyusei){
			return new String[]{"選択しない","チームS","チームKII","チームE","研究生","卒業生"};
		}else{
			return new String[]{"選択しない","チームS","チームKII","チームE","卒業生"};
		}

	}
}
