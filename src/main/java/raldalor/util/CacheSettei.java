/*
 * Settings screen with three checkboxes whose states persist in SharedPreferences. Each box is
 * restored when the screen opens and saved on every click through saveCheckwithKey. That method
 * uses one preferences file per key, named the same as the key stored in it. The third box's label
 * also shows the last delete day from the delete_day preferences, when one is stored.
 */
package raldalor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;

import raldalor.skedaizukan.R;

public class CacheSettei extends AppCompatActivity {
	
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setContentView(R.layout.cache_settei);
		getSupportActionBar().setTitle(getString(R.string.cache_settei));
		Utility.AdMobCreate(this);
		final CheckBox chkbox = (CheckBox)findViewById(R.id.cache_checkbox);
		SharedPreferences savedata = context.getSharedPreferences("cacheCheckbox", MODE_PRIVATE);
		// A state that was never saved counts as unchecked for the first two boxes.
		boolean checked = savedata.getBoolean("cacheCheckbox", false);
		if(checked){
			chkbox.setChecked(true);
		}
		
		chkbox.setOnClickListener(new View.OnClickListener() {
			
			String key = "cacheCheckbox";
			@Override
			public void onClick(View v) {
				saveCheckwithKey(context, key, chkbox.isChecked());				
			}
		});
		
		final CheckBox chkboxImg = (CheckBox)findViewById(R.id.imgae_cache_checkbox);
		savedata = context.getSharedPreferences("imageCacheCheckbox", MODE_PRIVATE);
		checked = savedata.getBoolean("imageCacheCheckbox", false);
		if(checked){
			chkboxImg.setChecked(true);
		}
		
		chkboxImg.setOnClickListener(new View.OnClickListener() {
			
			String key = "imageCacheCheckbox";
			@Override
			public void onClick(View v) {
				saveCheckwithKey(context, key, chkboxImg.isChecked());				
			}
		});

		final CheckBox chkboxImgMonth = (CheckBox)findViewById(R.id.imgae_month_cache_checkbox);
		savedata = context.getSharedPreferences("imageMonthDelCheckbox", MODE_PRIVATE);
		// Unlike the other two, this box defaults to checked when nothing has been saved.
		checked = savedata.getBoolean("imageMonthDelCheckbox", true);
		if(checked){
			chkboxImgMonth.setChecked(true);
		}

		SharedPreferences prefs = context.getSharedPreferences("delete_day", MODE_PRIVATE);
		String day = prefs.getString("delete_day", null);
		StringBuilder text = new StringBuilder(getString(R.string.image_month_cache_delete));

		// With no stored day the label is the plain caption; otherwise the previous-delete-day
		// text and the formatted day are appended between the bracket strings.
		if(!Utility.isNull(day)){
			text.append(getString(R.string.kakko_mae));
			text.append(getString(R.string.zenkai_sakujobi));
			text.append(getString(R.string.colon));
			text.append(setNengetsu(day));
			text.append(getString(R.string.kakko_ato));
		}
		chkboxImgMonth.setText(text);

		chkboxImgMonth.setOnClickListener(new View.OnClickListener() {

			String key = "imageMonthDelCheckbox";
			@Override
			public void onClick(View v) {
				saveCheckwithKey(context, key, chkboxImgMonth.isChecked());
			}
		});

	}
	public void saveCheckwithKey(Context context ,String key, boolean check){
    	SharedPreferences prefs = context.getSharedPreferences(key, MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean(key, check);
    	// commit writes synchronously, so the value is saved before the click handler returns.
    	editor.commit();
	}

	private String setNengetsu(String date){
		// Expects at least six characters and splits them four, two and the rest; for example
		// 12345678 becomes 1234/56/78, while a shorter string throws
		// StringIndexOutOfBoundsException.
		return date.substring(0,4) + "/" + date.substring(4,6) + "/" + date.substring(6);
	}

}
