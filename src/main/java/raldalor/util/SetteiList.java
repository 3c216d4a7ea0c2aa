/*
 * Shows the settings screen: a list view from the settei_list layout plus an ad, with the action
 * bar titled from the menu_settei string. Tapping a row opens another settings activity chosen
 * only by the row's position. Any position other than 0, 1 or 2 does nothing.
 */
package raldalor.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import raldalor.skedaizukan.R;

public class SetteiList  extends AppCompatActivity {
    /**
     * super.onCreate must run first, and setContentView must come before findViewById, or the list
     * lookup would return null.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settei_list);

        // ActionBarの取得
        getSupportActionBar().setTitle(getString(R.string.menu_settei));

        // AdMobの作成
        Utility.AdMobCreate(this);

        // ListViewオブジェクト取得
        ListView setteilist = (ListView)this.findViewById(R.id.setteilist);

        // OnItemClickListenerを登録
        setteilist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView parent, View view, int position, long id){
                // A single variable is reassigned in each case, and each case starts its own
                // activity, so nothing carries over between taps.
                Intent intent = null;
                // The positions are fixed indexes: 0 opens Google settings, 1 opens cache settings
                // and 2 opens the favourite team list. Reordering the list rows changes which
                // screen each one opens.
                switch(position){
                    case 0:
                        // Google設定をクリックしたとき
                        intent = new Intent(SetteiList.this,GoogleSettei.class);
                        startActivity(intent);
                        break;
                    case 1:
                        // キャッシュ設定をクリックしたとき
                        intent = new Intent(SetteiList.this, CacheSettei.class);
                        startActivity(intent);
                        break;
                    case 2:
                        // お気に入りチームをクリックしたとき
                        intent = new Intent(SetteiList.this, FavoriteTeamList.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Both callbacks have empty bodies, so a change of selection in the list has no effect on
        // this screen.
        setteilist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {


            }
            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });

    }
}
