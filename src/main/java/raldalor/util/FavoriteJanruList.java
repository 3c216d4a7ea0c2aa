/*
 * Lists the favourite categories from Const.OSHIMEN_JANRU and, after a confirmation dialog,
 * deletes every stored favourite of the chosen category. initDB opens the Google, Twitter and blog
 * favourite databases once in onCreate. The dialog's Yes handler picks the DAO by comparing the
 * tapped row's text with the array entries: index 0 is blog, 1 is Google and 2 is Twitter.
 */
package raldalor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import raldalor.resourse.Const;
import raldalor.skedaizukan.R;

public class FavoriteJanruList extends AppCompatActivity {

	private Context context;

	private GoogleOshimenGetDao googleOshimenGetDao;

	private BlogOshimenGetDao blogOshimenGetDao;

	private TwitterOshimenGetDao twitterOshimenGetDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();
		setContentView(R.layout.favorite_settei_list);

		getSupportActionBar().setTitle(getString(R.string.all_delete));

		Utility.AdMobCreate(this);

		// The entries are copied into a fresh array so the adapter never holds the shared constant
		// array.
		String[] listItems = new String[Const.OSHIMEN_JANRU.length];
		for (int i = 0; Const.OSHIMEN_JANRU.length > i; i++) {
			listItems[i] = Const.OSHIMEN_JANRU[i];
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				FavoriteJanruList.this, R.layout.team_settei_row, listItems);
		ListView lv = (ListView) findViewById(R.id.favorite_team_list);
		lv.setAdapter(adapter);
		// The DAOs must exist before any confirmation can run; the dialog can only open after
		// onCreate returns.
		this.initDB();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view;
				// The row layout's root is cast to TextView, and its text is the category passed
				// on.
				alertConfDisp((String) tv.getText());
			}
		});

	}

	private void alertConfDisp(final String oshimenJanru) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(oshimenJanru
				+ getString(R.string.ohimen_alldelete_dialog));
		// The "Yes" button clears the chosen category's table. Text matching none of the first
		// three entries deletes nothing, but the toast still shows.
		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (oshimenJanru.equals(Const.OSHIMEN_JANRU[0])) {
					blogOshimenGetDao.deleteAll();
				} else if (oshimenJanru.equals(Const.OSHIMEN_JANRU[1])) {
					googleOshimenGetDao.deleteAll();
				} else if (oshimenJanru.equals(Const.OSHIMEN_JANRU[2])) {
					twitterOshimenGetDao.deleteAll();
				}
				Toast.makeText(context,
						context.getString(R.string.oshimen_kaijo),
						Toast.LENGTH_SHORT).show();
			}
		});
		// "No" does nothing beyond closing the dialog.
		builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Each helper opens its database at version 1 and creates the table on first use.
	 */
	private void initDB() {
		SQLiteDatabase dbl = new GoogleOshimenDBHelper(
				getApplicationContext(), null, 1).getWritableDatabase();
		googleOshimenGetDao = new GoogleOshimenGetDao(dbl);
		SQLiteDatabase dbt = new TwitterOshimenDBHelper(
				getApplicationContext(), null, 1).getWritableDatabase();
		twitterOshimenGetDao = new TwitterOshimenGetDao(dbt);
		SQLiteDatabase dbb = new BlogOshimenDBHelper(
				getApplicationContext(), null, 1).getWritableDatabase();
		blogOshimenGetDao = new BlogOshimenGetDao(dbb);
	}
}
