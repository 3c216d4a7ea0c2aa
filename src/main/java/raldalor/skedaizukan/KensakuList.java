/*
 * Member search screen: the user picks a team in a spinner, types a name and touches a search
 * image. The query then runs on a plain thread against the local member database through
 * MemberDataDao. The results reach the UI thread through a Handler, which installs the adapter,
 * closes the progress dialog, shows a count toast and wires item clicks to the member detail
 * screen. The static ProgressDialogTask and ProgressDialog are shared across instances and reset
 * in onCreate and onPause. When the detail screen returns RESULT_OK, this screen also finishes
 * with RESULT_OK.
 */
package raldalor.skedaizukan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import raldalor.resourse.Const;
import raldalor.util.CreateMenu;
import raldalor.util.MemberDataDao;
import raldalor.util.MemberDataDto;
import raldalor.util.Utility;

import java.util.List;

public class KensakuList extends AppCompatActivity implements View.OnTouchListener{
	private Context context;
	private Activity activity;
	/**
	 * Created lazily on the worker thread the first time a search runs, then reused for later
	 * searches.
	 */
	private MemberDataDao mddao;
	/**
	 * Written by the worker thread. The handler and the click listener read it only after
	 * sendMessage, so they see the finished list.
	 */
	private List<MemberDataDto> retList;
	private int listSize;
	private ImageView kensakuBtn;
	private String jokenName;
	private String selectJokenTeam;
	private ListView listview;
	private SearchMemberAdapter rAdapter;
	/**
	 * True only if the database file already existed when onCreate ran. It changes nothing but the
	 * progress message.
	 */
	private boolean dbFlg;
	private CreateMenu createMenu = new CreateMenu( this );
	ConnectivityManager cm;
	/**
	 * Static, so it is shared by every instance of this screen. onCreate, onPause and the end of a
	 * search reset it to null.
	 */
	private static ProgressDialogTask pdTask;
	private static ProgressDialog mProgressDialog;
	Runnable runnable = new Runnable(){

		@Override
		public void run() {
			if(Utility.isNull(mddao)){
				mddao = Utility.initMDDB(context);
			}
			// If the selected team equals the R.string.nothing label, an empty string is passed as
			// the team instead.
			retList = mddao.findByNameAndTeam(jokenName,(selectJokenTeam.equals(getString(R.string.nothing)))?"":selectJokenTeam);

			listSize = retList.size();

			// The view is only looked up here. setAdapter waits for the handler, because views may
			// only be changed on the UI thread.
			listview = (ListView) findViewById(R.id.listView1);
			rAdapter = new SearchMemberAdapter(context, R.layout.search_list, retList);

			Message message = new Message();
			// arg1 is never read; the message only serves to move control to the UI thread.
			message.arg1 = 0;
			handler.sendMessage(message);
		}
	};

	/**
	 * Created with the no-argument constructor while the activity is being built, so handleMessage
	 * runs on the UI thread.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {

			//リストビューに表示するものはここに。
			listview.setAdapter(rAdapter);

			// pdTask can already be null if onPause ran while the search was in progress.
			if(!Utility.isNull(pdTask)){
				pdTask.dismissDialog();
			}
			// The search is over, so the next one shows its own dialog.
			pdTask = null;

			String endMsg = "";
			if(listSize == 0){
				endMsg = getString(R.string.kensaku_end_msg_nothing);
			}else{
				// For example, three results produce "3" followed by the kensaku_end_msg text.
				endMsg = (listSize) + getString(R.string.kensaku_end_msg);
			}
			Toast.makeText(context, endMsg, Toast.LENGTH_SHORT).show();

			// Set again after every search. The listener reads the retList field at click time, so
			// it always indexes the latest results.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// MemberDetailActionBarに渡す処理だよ！！
					Intent intent = new Intent();
					// The target class name is the package_name resource followed by
					// ".MemberDetailActionBar".
					intent.setClassName(getString(R.string.package_name),getString(R.string.package_name)+".MemberDetailActionBar");
					intent.putExtra("member",(Uri.parse(retList.get(position).eiji_name)).toString());
					intent.putExtra("team",(Uri.parse(retList.get(position).team)).toString());
					// Request code 100 is the case that onActivityResult handles.
					startActivityForResult(intent,100);

				}
			});
		}
	};

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		context = getApplicationContext();
		activity = this;

		// Clears any task left behind by an earlier instance, because the field is static.
		pdTask = null;

		setContentView(R.layout.kensaku_main_list);
        Utility.AdMobCreate(this);

        // The spinner items depend on whether a 研究生 group exists, which changes their count and
        // order.
        String[] jokenItem = Const.getKensakuJoken(Utility.existsKenkyusei(this));

        //Spinnerのインスタンス
        Spinner spinner = (Spinner)findViewById(R.id.team_sentaku);
        //ArrayAdapterのインスタンス
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,jokenItem);
        //android.R.layout.simple_spinner_item・・・レイアウトファイルの指定「simple_spinner_item」と「simple_spinner_dropdown_item」があるらしい。

        spinner.setAdapter(adapter);

        //Spinnerにリスナーをセット
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	Spinner spinner = (Spinner) parent;
            	//選択されたItemを取得
            	String item = (String) spinner.getSelectedItem();
            	// This is the only place selectJokenTeam is assigned, and onTouch calls equals on
            	// it.
            	selectJokenTeam = item;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(KensakuList.this, "onNothingSelected", Toast.LENGTH_SHORT).show();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(this.getString(R.string.kensaku));

        cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        kensakuBtn = (ImageView)findViewById(R.id.kensaku_btn);
        kensakuBtn.setOnTouchListener(this);

        dbFlg = false;
        if(context.getDatabasePath(Const.KENSAKU_DB_NAME).exists()){
        	dbFlg = true;
        }

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
	    switch(event.getAction()){
		    case MotionEvent.ACTION_DOWN:
		       // ボタンを押した時の処理
		    	kensakuBtn.setImageResource(R.drawable.search_on);
		        // Returning true claims the gesture, so the matching ACTION_UP is also delivered
		        // here.
		        return true;

		    case MotionEvent.ACTION_UP:
		       // ボタンを離した時の処理
		    	//ボタン変更
		        kensakuBtn.setImageResource(R.drawable.search);
		    	EditText editText = (EditText)findViewById(R.id.edittext);
		        jokenName = editText.getText().toString();

		        // When neither a team nor a name is given, only a toast is shown and no search
		        // starts.
		        if(selectJokenTeam.equals(getString(R.string.nothing)) && Utility.isNull(jokenName)){
		        	Toast.makeText(context, getString(R.string.joken_nashi_msg), Toast.LENGTH_SHORT).show();
		        }else{
		        	// Only one search runs at a time: a touch while pdTask is set (a search is
		        	// running) starts nothing.
		        	if(pdTask == null){
		    	    	pdTask = new ProgressDialogTask();
		    	    	pdTask.execute();
		    	    	// 検索処理開始
		    	    	new Thread(runnable).start();
		    	    }

		        }

		        return true;

		    default:
		        break;
	    }
	    return false;
	}

	public void onPause(){
		super.onPause();
		//マルチスレッドの終了処理などをここに。

		if((!Utility.isNull(mProgressDialog)) && mProgressDialog.isShowing() ){
			if( !Utility.isNull(pdTask) ){
            	pdTask.dismissDialog();
            }
		}
		// Cleared even when no dialog was showing, so the next search always creates a fresh
		// dialog task.
		pdTask = null;
	}

	/* 返却値処理 */
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 便利なswitch文で返却判定が行える
		switch (requestCode) {

		// サブ画面からの返却
		case 100:
			// Only RESULT_OK is passed upward. Any other result leaves this screen open.
			if (resultCode == RESULT_OK) {
				final Intent i = new Intent();
				setResult(RESULT_OK, i);
				finish();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		createMenu.addMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		return createMenu.jikkoMenu(item);
	}

	private class ProgressDialogTask extends AsyncTask<Void, Integer, Boolean>{

		private void showDialog(){
		    // Called from onPreExecute, which runs on the UI thread, so building the dialog here
		    // is allowed.
		    mProgressDialog = new ProgressDialog(KensakuList.this);
		    if(dbFlg){
		    	mProgressDialog.setMessage(getString(R.string.kensaku_jikko_msg));
		    	}else{
		    		mProgressDialog.setMessage(getString(R.string.kensaku_jikko_msg) + getString(R.string.kensaku_jikko_shokai_msg));
		    	}
		    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // プログレスダイアログのスタイルを決定
		    // Cancelling only hides the dialog. The search thread keeps going, and the handler
		    // still runs and calls dismiss again.
		    mProgressDialog.setCancelable(true); // プログレスダイアログのキャンセルができるように
		    mProgressDialog.show();
		}

		private void dismissDialog(){
			if((!Utility.isNull(mProgressDialog))){
				mProgressDialog.dismiss();
			}
		}

		@Override
        protected void onPreExecute() {
            showDialog();
        }

		@Override
		protected Boolean doInBackground(Void... params) {

			// Does no work. The task exists only so that onPreExecute shows the dialog, and the
			// dialog is closed by the handler or onPause, not by onPostExecute.
			return true;
		}
	}

}
