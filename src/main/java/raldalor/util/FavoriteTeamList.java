/*
 * Lists the search conditions from Const.getKensakuJoken without its first entry, followed by a
 * final delete-all row. Tapping a condition opens FavMemberList with the row text as the "team"
 * extra, and tapping the delete-all row opens FavoriteJanruList. Both activities are started by a
 * class name built from string resources.
 */
package raldalor.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import raldalor.resourse.Const;
import raldalor.skedaizukan.R;

public class FavoriteTeamList extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.favorite_settei_list);

		getSupportActionBar().setTitle(getString(R.string.favorite_settei));

		Utility.AdMobCreate(this);

		// Whether Utility.existsKenkyusei finds trainees decides which condition list is shown.
		boolean isKenkyusei = Utility.existsKenkyusei(this);
		String[] listItems = new String[Const.getKensakuJoken(isKenkyusei).length];
		// The shift keeps the list the same length. With four conditions c0 to c3, i runs from 0
		// to 2, filling c1, c2 and c3, and at i = 2 index 3 gets the delete-all label.
		for (int i = 0; i < Const.getKensakuJoken(isKenkyusei).length - 1; i++) {
			listItems[i] = Const.getKensakuJoken(isKenkyusei)[i + 1];
			if (Const.getKensakuJoken(isKenkyusei).length - 2 == i) {
				listItems[i + 1] = getString(R.string.oshimen_all_delete);
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				FavoriteTeamList.this, R.layout.team_settei_row, listItems);
		ListView lv = (ListView) findViewById(R.id.favorite_team_list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view;
				Intent intent = new Intent();
				// The row is identified by its text, so a condition with the same text as the
				// delete-all label would open FavoriteJanruList.
				if(getString(R.string.oshimen_all_delete).equals(tv.getText())) {
					intent.setClassName(getString(R.string.package_name), getString(R.string.package_name_util) + ".FavoriteJanruList");
				} else {
					intent.setClassName(getString(R.string.package_name), getString(R.string.package_name_util) + ".FavMemberList");
					intent.putExtra("team", tv.getText());
				}
				startActivity(intent);
			}
		});
	}
}
