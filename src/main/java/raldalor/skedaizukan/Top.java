/*
 * Launch screen that starts a once-a-day sync of member data and then, one second after showing
 * the splash layout, opens Listmain and finishes. chkSyncDay compares today's date with the last
 * stored sync day. When a sync is due, saveServerData posts to the server and, in the response
 * listener, replaces the member and member-SNS tables. Startup also calls Utility.monthDeleteDB
 * and saveKidoKaisu before the layout is set.
 */
package raldalor.skedaizukan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import raldalor.util.MemberDataDto;
import raldalor.util.MemberSnsDto;
import raldalor.util.ServerDaos;
import raldalor.util.ServerData;
import raldalor.util.Utility;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class Top extends Activity{

	private ServerData serverData;
	private ServerDaos serverDaos;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// メンバー、ＳＮＳテーブル更新の確認
		saveServerData();

		// assetsのmonth.datをデリート
		Utility.monthDeleteDB(this);

		// 起動回数カウント
		saveKidoKaisu();

		// requestWindowFeature has to come before setContentView, or Android throws when it is
		// applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.top);

		Handler hdr = new Handler();
		// The splash stays for 1000 ms, whether or not the background sync has finished; the
		// sync's response listener can still run after this activity finishes.
		hdr.postDelayed(new splashHandler(), 1000);
	}

	private void saveServerData() {
		// テーブル更新チェック
		boolean flg = chkSyncDay();

		// Skips the network request when chkSyncDay reports that today's sync already happened.
		if(!flg) {
			RequestQueue requestQueue = Volley.newRequestQueue(this);
			String url = this.getString(R.string.get_all_data_file_url);
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// パース
							try {
								serverData = Utility.parseServerDbDataJson(response);
							} catch (JSONException e) {
								e.printStackTrace();
								// the tables stay as they are; the sync is tried again at the next launch
								clearSyncDay();
								return;
							}

							// DB格納準備
							// db setting
							serverDaos = Utility.initMDMSDB(context);
							saveMD(serverData);
							saveMS(serverData);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							clearSyncDay();
						}
					}) {
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * テーブルの同期日付チェックを実行します。
	 * @return true 同期完了
	 *         false 同期未完了
	 */
	private boolean chkSyncDay() {
		// 日付フォーマット
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

		//　前回同期日付の取得
		SharedPreferences sp = getSharedPreferences("syncDay", Context.MODE_PRIVATE);
		String db = sp.getString("syncDay", "2000/01/01");

		String now = sdf.format(new Date());

		Date dbSyncDay = null;
		Date nowSyncDay = null;

		try {
			dbSyncDay = sdf.parse(db);
			nowSyncDay = sdf.parse(now);
		} catch(ParseException e) {
			e.printStackTrace();
		}

		if(dbSyncDay.compareTo(nowSyncDay) == -1) {
			// 同期処理をさせる（テーブルデータを取得、db insert）
			SharedPreferences syncDay = getSharedPreferences("syncDay", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = syncDay.edit();
			editor.putString("syncDay", now);
			editor.commit();
			return false;
		}
		return true;
	}

	/**
	 * 同期に失敗した日付を取り消し、次回の起動で同期をやり直す。
	 */
	private void clearSyncDay() {
		getSharedPreferences("syncDay", Context.MODE_PRIVATE).edit().remove("syncDay").commit();
	}

	private void saveMS(ServerData serverData) {
		// Deletes every row before inserting the server's list, so the table ends up as an exact
		// copy of the response.
		serverDaos.getMsDao().deleteAll();

		for(MemberSnsDto dto : serverData.getMs()) {
			serverDaos.getMsDao().insert(dto);
		}
	}

	private void saveMD(ServerData serverData) {
		// Same replace-all order as saveMS, here for the member data table.
		serverDaos.getMdDao().deleteAll();

		for(MemberDataDto dto : serverData.getMd()) {
			serverDaos.getMdDao().insert(dto);
		}
	}


	/**
	 * Reads the "kidoKaisu" count, with 0 when absent, and writes the value back under the same
	 * key.
	 */
	private void saveKidoKaisu() {
		SharedPreferences sp = getSharedPreferences("kidoKaisu", Context.MODE_PRIVATE);
		// 元データ取得
		int kidoKaisu = sp.getInt("kidoKaisu", 0);

		// データ登録
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("kidoKaisu", kidoKaisu);
		editor.commit();
	}


	class splashHandler implements Runnable{
		@Override
		public void run() {
			// Opens the main list and then finishes this activity, so Back from Listmain does not
			// return to the splash.
			Intent intent = new Intent(getApplication(),Listmain.class);
			startActivity(intent);
			Top.this.finish();
		}
	}
}
