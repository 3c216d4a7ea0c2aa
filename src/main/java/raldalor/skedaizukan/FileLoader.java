/*
 * Fetches the text at an address on an AsyncTask background thread and hands it to a callback on
 * the UI thread. execute(url) runs getData, which sends a POST with an empty form body and, when
 * the status is below 400, reads the reply line by line. onPostExecute passes the text to the
 * CallBackFile given to setOnCallBack and then drops that reference. As a dialog cancel listener,
 * the task cancels itself when the dialog is cancelled.
 */
package raldalor.skedaizukan;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileLoader extends AsyncTask<String, Integer, String>
                                    implements DialogInterface.OnCancelListener {

	/**
	 * Must be set before the task finishes, because onPostExecute calls it without a null check.
	 * It is cleared after one delivery.
	 */
	private CallBackFile callbackjson;
	/**
	 * Rebuilt as an empty list on every getData call.
	 */
	private ArrayList<NameValuePair> paramList;
	Context context;
	View view;

	public FileLoader(){
		super();
	}

	public FileLoader(Context context){
		this.context = context;
	}

	public FileLoader(Context context, View v){
		this.context = context;
		this.view = v;
	}

	//バックグランドの指定
	@Override
	protected String doInBackground(String... urls) {
		// Only the first argument is used; any extra addresses are ignored.
		return getData( urls[0] );
	}


	//コールバックメソッドのセット
	public void setOnCallBack(CallBackFile _cb)
	{
		callbackjson = _cb;
	}

	//コールバック
	@Override
	protected void onPostExecute(String result)
	{
		// Runs on the UI thread. The result is "" after an IOException, a status of 400 or above,
		// or an empty body, and the callback cannot tell these cases apart.
		callbackjson.CallBack(result);
		callbackjson = null;
	}

	//非同期で行う処理だよ！！
	public String getData(String iURL){
		// Stays "" unless a reply below 400 is fully read.
		String result = "";

		 // DefaultHttpClientのインスタンス生成
		 DefaultHttpClient httpClient = new DefaultHttpClient();

		 //DefaultHttpClientのパラメータ取得
		 HttpParams httpParams = httpClient.getParams();

		 //コネクションタイムアウトを設定
		 HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
		 //レスポンスデータタイムアウトを設定
		 HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);

		 try {
		  // POST メソッドを使用して、HttpPostオブジェクトを作成
		  HttpPost post = new HttpPost(iURL);

		  // 送信パラメータ作成
		  paramList = new ArrayList<NameValuePair>();

		  // The list is empty, so the encoded request body is empty.
		  post.setEntity(new UrlEncodedFormEntity(paramList,"utf-8"));
		  HttpResponse response = httpClient.execute(post);

		  // ステータスコードを取得
		  int sc = response.getStatusLine().getStatusCode();

		  // レスポンスコードが400未満の場合
		  if (sc < 400) {
		   // レスポンスデータを取得
		   InputStream in = response.getEntity().getContent();
		   // No charset is given, so the platform default charset decodes the reply.
		   InputStreamReader inReader = new InputStreamReader(in);
		   BufferedReader bufReader = new BufferedReader(inReader);
		   StringBuilder builder = new StringBuilder();

		   String line = null;
		   // readLine strips line endings, so lines are joined with no separator: a reply of
		   // "a\nb" comes back as "ab".
		   while (( line = bufReader.readLine()) != null) {
		     builder.append(line);
		   }
		   result = builder.toString();
		   in.close();
		  }
		 } catch (IOException e) {
		 } finally {
		  // closes the connection, and with it a reply that was not read to the end
		  httpClient.getConnectionManager().shutdown();
		 }
		 return result;
	}

	public static class CallBackFile{
		/**
		 * Does nothing by default; callers subclass it and override CallBack to receive the text.
		 */
		public void CallBack(String result){ };
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Once the task is cancelled, AsyncTask skips onPostExecute, so the callback is never
		// invoked.
		cancel(true);
	}
}
