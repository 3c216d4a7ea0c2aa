/*
 * Lets the user choose how Google links open, saved as a radio button's tag string under the key
 * "gRadio" in the "gRadio" preferences file. onCreate restores the check from that string, falling
 * back to webview_browser when it is absent. The listener then writes each newly checked button's
 * tag back with a synchronous commit.
 */
package raldalor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import raldalor.skedaizukan.R;

public class GoogleSettei extends AppCompatActivity {

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		setContentView(R.layout.google_settei);

		getSupportActionBar().setTitle(getString(R.string.google_settei_title));

		Utility.AdMobCreate(this);

		RadioGroup rg = (RadioGroup) findViewById(R.id.radiogroup);
		
		SharedPreferences pref = context.getSharedPreferences("gRadio", Context.MODE_PRIVATE);
		String radioTag = pref.getString("gRadio", null);
		
		// "hyojun_browser" and "webview_browser" map to their buttons; any other stored value
		// checks conf_always.
		if(Utility.isNull(radioTag)) {
			rg.check(R.id.webview_browser);
		} else if (radioTag.equals("hyojun_browser")) {
			rg.check(R.id.hyojun_browser);
		} else if (radioTag.equals("webview_browser")) {
			rg.check(R.id.webview_browser);
		} else {
			rg.check(R.id.conf_always);
		}
		
		// The listener is registered after the restore, so restoring the check writes nothing
		// back.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton gRadio = (RadioButton) findViewById(checkedId);
				SharedPreferences pref = context.getSharedPreferences("gRadio", Context.MODE_PRIVATE);
				SharedPreferences.Editor e = pref.edit();
				// The tag comes from the layout and must match the strings tested above for the
				// choice to be restored.
				e.putString("gRadio", gRadio.getTag().toString());
				e.commit();
			}
		});
	}

	/**
	 * The key serves as both the preferences file name and the entry name.
	 */
	public void saveCheckwithKey(Context context, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean(key, value);
		e.commit();
	}

}
